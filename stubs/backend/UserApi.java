// Stands in for the backend's /user/* endpoints (account, profile, addresses, prizes won, raffle,
// friends, purchase history, commission and sign-in), computed from Store.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.util.*;

import static backend.Server.*;
import static backend.Store.*;

class UserApi {

    static void register() {
        route("/user/login", UserApi::login);
        route("/user/openapi", UserApi::openapi);
        route("/user/getcaptcha", UserApi::getcaptcha);
        route("/user/checkcaptcha", r -> ok(null, checkCaptcha(r, "register", false) ? "验证成功" : ""));
        route("/user/register", UserApi::registerUser);
        route("/user/retrieve", UserApi::retrieve);
        route("/user/myinfo", r -> {
            Map<String, Object> u = u(r.user());
            u.remove("id");
            u.remove("token");
            return u;
        });
        route("/user/logout", r -> {
            if (r.me != null) sessions.remove(r.s("token"));
            return ok(null, "退出成功");
        });
        route("/user/apprentice", UserApi::apprentice);
        route("/user/alterinfo", UserApi::alterinfo);
        route("/user/uploadpic", r -> {
            if (!r.s("headpic").startsWith("http")) throw fail("头像地址错误");
            r.user().headpic = r.s("headpic");
            return ok(null, "头像修改成功");
        });
        route("/user/addrlist1", UserApi::addrlist);
        route("/user/addaddr", r -> editAddr(r, null));
        route("/user/updateaddr", r -> editAddr(r, myAddr(r)));
        route("/user/deladdr", r -> {
            addresses.remove(myAddr(r));
            return ok(null, "删除成功");
        });
        route("/user/myluckylist2", UserApi::myluckylist);
        route("/user/applyprizes1", UserApi::applyprize);
        route("/user/confirmexp", r -> {
            User u = r.user();
            for (Period p : periods.values())
                if (p.drawn && p.winner == u.id && p.expid == r.i("expid", -1) && p.expid != 0) {
                    if (p.step != 2) throw fail("该奖品不能确认收货");
                    p.step = 3;
                    return ok(null, "收货成功");
                }
            throw fail("没有找到该物流信息");
        });
        route("/user/postshare", UserApi::postshare);
        route("/user/raffleIndex", UserApi::raffleIndex);
        route("/user/raffle2", UserApi::raffle);
        route("/user/wallpaper", r -> {
            List<Object> l = new ArrayList<>();
            for (JsonElement e : cms.getAsJsonArray("wallpapers")) {
                JsonArray a = e.getAsJsonArray();
                l.add(m("num", a.get(0).getAsString(), "swurl", a.get(1).getAsString(), "url", a.get(2).getAsString()));
            }
            return l;
        });
        route("/user/friendsp", UserApi::friends);
        route("/user/myzglist", UserApi::myzglist);
        route("/user/otherspage", UserApi::otherspage);
        route("/user/zerogolist", UserApi::zerogolist);
        route("/user/luckylistp", UserApi::luckylist);
        route("/user/commission", UserApi::commission);
        route("/user/commissionZfb", UserApi::commissionZfb);
        route("/user/commissionRecord", UserApi::commissionRecord);
        route("/user/spendlogsn", UserApi::spendlog);
        route("/user/mysignin", r -> signState(r.user()));
        route("/user/signin", r -> signin(r.user(), false));
        route("/user/sharesignin", r -> signin(r.user(), true));
        route("/user/signhb", UserApi::signhb);
    }

    /** The user JSON the app reads after login, register, openapi and myinfo. */
    static Map<String, Object> u(User u) {
        return m("id", u.id, "nickname", u.nickname, "headpic", u.headpic, "balance", u.balance, "tel", u.tel,
                "email", u.email, "signature", u.signature, "token", u.token, "level", level(u), "vip", u.vip,
                "isfirst", u.isfirst, "earnamount", earned(u.id), "alipay", u.alipay, "qq", u.qq, "weixin", u.weixin);
    }

    static User newUser(String tel, String nickname, String headpic) {
        User u = new User();
        u.id = 15600;
        for (long id : users.keySet()) u.id = Math.max(u.id, id);
        u.id++;
        u.tel = tel;
        u.nickname = nickname;
        u.headpic = headpic.isEmpty() ? img("gray.png") : headpic;
        u.isfirst = 1;
        u.created = System.currentTimeMillis();
        users.put(u.id, u);
        return u;
    }

    static Object login(Req r) {
        User u = userByTel(r.s("account"));
        if (u == null) throw fail("该手机号未注册");
        if (!u.pwd.equalsIgnoreCase(rsa(r.s("password")))) throw fail("密码错误");
        newToken(u);
        return ok(u(u), "登录成功");
    }

    static Object openapi(Req r) {
        String openid = rsa(r.s("account")), type = r.s("type");
        if (openid.isEmpty() || !(type.equals("qq") || type.equals("wx"))) throw fail("参数错误");
        User found = null;
        for (User u : users.values()) if (openid.equals(type.equals("qq") ? u.qqOpenid : u.wxOpenid)) found = u;
        if (found == null) {
            String nick = r.s("nickname").isEmpty() ? (type.equals("qq") ? "QQ用户" : "微信用户") : r.s("nickname");
            found = newUser("", nick, r.s("headpic"));
            if (type.equals("qq")) found.qqOpenid = openid;
            else found.wxOpenid = openid;
        }
        newToken(found);
        return ok(u(found), "登录成功");
    }

    static Object getcaptcha(Req r) {
        String tel = r.s("account"), type = r.s("type").isEmpty() ? "register" : r.s("type");
        if (!tel.matches("1\\d{10}")) throw fail("请输入正确的手机号码");
        if (type.equals("register") && userByTel(tel) != null) throw fail("该手机号已注册");
        if (type.equals("retrieve") && userByTel(tel) == null) throw fail("该手机号未注册");
        Captcha c = new Captcha();
        c.code = String.format("%06d", RND.nextInt(1000000));
        c.purpose = type;
        c.time = System.currentTimeMillis();
        captchas.put(tel, c);
        System.out.println("[backend] SMS to " + tel + ": 验证码 " + c.code);
        return ok(null, "验证码已发送");
    }

    /** Checks the phone's code (valid 10 minutes); refuses when wrong. Consumed only on register/retrieve. */
    static boolean checkCaptcha(Req r, String purpose, boolean consume) {
        Captcha c = captchas.get(r.s("account"));
        if (c == null || !c.code.equals(r.s("captcha").trim())) throw fail("验证码错误");
        if (System.currentTimeMillis() - c.time > 600000) throw fail("验证码已过期，请重新获取");
        if (consume) captchas.remove(r.s("account"));
        return true;
    }

    static String newPassword(Req r) {
        String a = rsa(r.s("password1")), b = rsa(r.s("password2"));
        if (!a.equals(b)) throw fail("两次输入的密码不一致");
        if (!a.matches("[0-9a-fA-F]{32}")) throw fail("密码格式错误");
        return a.toLowerCase();
    }

    static Object registerUser(Req r) {
        String tel = r.s("account");
        if (userByTel(tel) != null) throw fail("该手机号已注册");
        checkCaptcha(r, "register", false);
        String pwd = newPassword(r);
        captchas.remove(tel);
        User u = newUser(tel, "用户" + tel.substring(Math.max(0, tel.length() - 4)), "");
        u.pwd = pwd;
        newToken(u);
        return ok(u(u), "注册成功");
    }

    static Object retrieve(Req r) {
        User u = userByTel(r.s("account"));
        if (u == null) throw fail("该手机号未注册");
        checkCaptcha(r, "retrieve", false);
        u.pwd = newPassword(r);
        captchas.remove(r.s("account"));
        sessions.values().removeIf(id -> id == u.id);
        u.token = "";
        return ok(null, "密码修改成功");
    }

    static Object apprentice(Req r) {
        User u = r.user(), m = users.get(r.l("recerid", 0));
        if (m == null) throw fail("该师父不存在");
        if (u.master != 0) throw fail("您已经设置过师父了");
        if (m.id == u.id || m.master == u.id || m.id > u.id) throw fail("不能设置该用户为师父");
        if (System.currentTimeMillis() - u.created > 86400000L) throw fail("只能在注册后1天内设置师父");
        u.master = m.id;
        return ok(null, "确认师父成功");
    }

    static Object alterinfo(Req r) {
        User u = r.user();
        if (r.p.containsKey("nickname")) {
            String n = r.s("nickname").trim();
            if (n.isEmpty() || n.contains(" ")) throw fail("昵称不能为空或包含空格");
            if (n.length() > 24) throw fail("昵称太长");
            u.nickname = n;
        }
        if (r.p.containsKey("tel") && !r.s("tel").isEmpty() && !r.s("tel").matches("1\\d{10}")) throw fail("手机号码格式错误");
        User owner = r.p.containsKey("tel") && !r.s("tel").isEmpty() ? userByTel(r.s("tel")) : null;
        if (owner != null && owner != u) throw fail("该手机号已被其他帐号使用");
        if (r.p.containsKey("tel")) u.tel = r.s("tel");
        if (r.p.containsKey("signature")) u.signature = r.s("signature");
        if (r.p.containsKey("email")) u.email = r.s("email");
        if (r.p.containsKey("alipay")) u.alipay = r.s("alipay");
        if (r.p.containsKey("weixin")) u.weixin = r.s("weixin");
        if (r.p.containsKey("qq")) u.qq = r.s("qq");
        return ok(null, "修改成功");
    }

    // ---- addresses ----

    static Address myAddr(Req r) {
        User u = r.user();
        for (Address a : addresses) if (a.id == r.i("id", -1) && a.uid == u.id) return a;
        throw fail("地址不存在");
    }

    static Object addrlist(Req r) {
        User u = r.user();
        List<Object> real = new ArrayList<>(), virtual = new ArrayList<>(), third = new ArrayList<>();
        for (Address a : addresses) {
            if (a.uid != u.id) continue;
            if (a.type == 1) real.add(m("id", a.id, "name", a.name, "sheng", a.sheng, "shi", a.shi, "qu", a.qu,
                    "detail", a.detail, "tel", a.tel, "postcode", a.postcode));
            else if (a.type == 4) third.add(m("id", a.id, "name", a.name, "alipay", a.alipay, "tel", a.tel));
            else virtual.add(m("id", a.id, "type", a.type, "tel", a.tel));
        }
        return m("real", real, "virtual", virtual, "third", third);
    }

    /** Adds (a == null) or updates an address; an update without a type keeps the stored one. */
    static Object editAddr(Req r, Address a) {
        User u = r.user();
        boolean add = a == null;
        int type = r.i("type", add ? 0 : a.type);
        if (type < 1 || type > 4) throw fail("地址类型错误");
        Address n = new Address();
        n.type = type;
        n.name = pick(r, "name", add ? "" : a.name);
        n.tel = pick(r, "tel", add ? "" : a.tel).trim();
        n.sheng = pick(r, "sheng", add ? "" : a.sheng);
        n.shi = pick(r, "shi", add ? "" : a.shi);
        n.qu = pick(r, "qu", add ? "" : a.qu);
        n.detail = pick(r, "detail", add ? "" : a.detail);
        n.postcode = pick(r, "postcode", add ? "" : a.postcode);
        n.alipay = pick(r, "alipay", add ? "" : a.alipay);
        if (type == 1 && (n.name.isEmpty() || n.detail.isEmpty() || n.sheng.isEmpty())) throw fail("请填写完整的收货地址");
        if ((type == 1 || type == 2) && !n.tel.matches("1\\d{10}")) throw fail("请输入正确的手机号码");
        if (type == 3 && !n.tel.matches("\\d{5,}")) throw fail("请输入正确的QQ号码");
        if (type == 4 && (n.alipay.isEmpty() || n.name.isEmpty())) throw fail("请填写支付宝帐号和姓名");
        if (add) {
            n.id = (int) id();
            n.uid = u.id;
            addresses.add(n);
            return ok(m("id", n.id), "添加成功");
        }
        n.id = a.id;
        n.uid = a.uid;
        addresses.set(addresses.indexOf(a), n);
        return ok(m("id", n.id), "修改成功");
    }

    private static String pick(Req r, String k, String def) {
        return r.p.containsKey(k) ? r.s(k) : def;
    }

    // ---- prizes won ----

    static List<Period> won(long uid) {
        List<Period> l = new ArrayList<>();
        for (Period p : periods.values()) if (p.drawn && p.winner == uid) l.add(p);
        l.sort((a, b) -> Long.compare(b.filled, a.filled));
        return l;
    }

    static Object myluckylist(Req r) {
        User u = r.user();
        int type = r.i("type", 4);
        List<Object> l = new ArrayList<>();
        for (Period p : won(u.id)) {
            if (type >= 1 && type <= 3 && p.step != type) continue;
            Goods g = goodsOf(p);
            l.add(m("ghid", p.id, "gid", p.gid, "title", g.title, "issue", "" + p.issue, "img", g.img,
                    "totaltimes", p.total, "joinintimes", timesOf(p.id, u.id), "openedtime", fmt(opensAt(p)),
                    "step", p.step, "number", p.number, "channel", p.channel, "expid", p.expid, "type", p.type,
                    "name", p.name, "tel", p.tel, "addr", p.addr, "message", p.message, "isassured", p.isassured));
        }
        return page(l, r);
    }

    static Period myPrize(User u, long ghid) {
        Period p = periods.get(ghid);
        if (p == null || !p.drawn || p.winner != u.id) throw fail("您没有获得该奖品");
        return p;
    }

    static Object applyprize(Req r) {
        User u = r.user();
        Period p = myPrize(u, r.l("ghid", 0));
        if (p.step != 1) throw fail("该奖品已经申请过发货了");
        Address a = null;
        for (Address x : addresses) if (x.id == r.i("addrid", -1) && x.uid == u.id) a = x;
        if (a == null) throw fail("请选择收货地址");
        ship(p, a, r.s("message"), System.currentTimeMillis());
        return ok(null, "申请发货成功");
    }

    static Object postshare(Req r) {
        User u = r.user();
        Period p = myPrize(u, r.l("ghid", 0));
        if (p.step == 4) throw fail("该奖品已经晒过单了");
        if (p.step != 3) throw fail("确认收货后才能晒单");
        if (r.s("text").trim().isEmpty()) throw fail("请填写晒单内容");
        Post s = new Post();
        s.id = id();
        s.uid = u.id;
        s.gid = p.gid;
        s.ghid = p.id;
        s.title = r.s("title").isEmpty() ? "晒单" : r.s("title");
        s.text = r.s("text");
        s.imgs = r.s("imgs");
        s.ip = r.ip;
        s.addr = "本地网络";
        s.time = System.currentTimeMillis();
        posts.add(s);
        p.step = 4;
        return ok(m("id", s.id), "晒单成功");
    }

    // ---- raffle ----

    static Object raffleIndex(Req r) {
        StringBuilder sb = new StringBuilder();
        List<RaffleWin> l = new ArrayList<>(raffleWins);
        l.sort((a, b) -> Long.compare(b.time, a.time));
        for (RaffleWin w : l.subList(0, Math.min(10, l.size()))) {
            sb.append("恭喜<font color='#ff3300'>").append(w.nickname).append("</font>抽中").append(w.amount).append("元红包&nbsp;&nbsp;");
        }
        return m("times", r.me == null ? 0 : r.me.raffle, "contents", sb.toString());
    }

    static Object raffle(Req r) {
        User u = r.user();
        if (u.raffle < 1) throw fail("您的抽奖次数已用完");
        u.raffle--;
        int win = 6, roll = RND.nextInt(1000), acc = 0;
        int[] amounts = {888, 100, 10, 2, 1};
        JsonArray weights = cfg().getAsJsonArray("raffleWeights");
        for (int i = 0; i < 5; i++) {
            acc += weights.get(i).getAsInt();
            if (roll < acc) {
                win = i + 1;
                break;
            }
        }
        if (win == 6) return m("win", 6, "msg", "很遗憾，这次没有抽中，明天再来吧");
        int a = amounts[win - 1];
        grant(u, a + "元抽奖红包", "满" + a + "零钱币可用", a, a, 30, "raffle");
        RaffleWin w = new RaffleWin();
        w.nickname = u.nickname;
        w.amount = a;
        w.time = System.currentTimeMillis();
        raffleWins.add(w);
        return m("win", win, "msg", "恭喜您抽中" + a + "元红包，已放入我的红包");
    }

    // ---- friends, history ----

    static Object friends(Req r) {
        User u = r.user();
        List<Object> l = new ArrayList<>();
        User m = users.get(u.master);
        if (m != null) l.add(friend(u, m, 2));
        for (User f : users.values()) if (f.master == u.id) l.add(friend(u, f, 1));
        return page(l, r);
    }

    static Map<String, Object> friend(User me, User f, int type) {
        double yj = 0;
        for (Comm c : comms) if (c.uid == me.id && c.from == f.id) yj += c.amount;
        return m("fid", f.id, "nickname", f.nickname, "headpic", f.headpic, "level", level(f), "signature", f.signature,
                "type", type, "restatus", type == 1 && RedEnvelopApi.tgReady(me, f) ? 1 : 0, "yj", round2(yj));
    }

    /** The periods a user joined, newest purchase first. */
    static List<Period> joined(long uid) {
        LinkedHashSet<Period> s = new LinkedHashSet<>();
        for (int i = joins.size() - 1; i >= 0; i--) if (joins.get(i).uid == uid) s.add(periods.get(joins.get(i).ghid));
        return new ArrayList<>(s);
    }

    static Object myzglist(Req r) {
        User u = r.user();
        boolean sale = !"opened".equals(r.s("type"));
        List<Object> l = new ArrayList<>();
        for (Period p : joined(u.id)) {
            if ((p.filled == 0) != sale) continue;
            Goods g = goodsOf(p);
            Map<String, Object> e = m("ghid", p.id, "img", g.img, "issue", "" + p.issue, "title", g.title,
                    "totaltimes", p.total, "remaintimes", p.total - p.sold, "multi", g.multi, "isten", g.isten,
                    "joinintimes", timesOf(p.id, u.id));
            if (!sale) {
                User w = users.get(p.winner);
                e.putAll(m("luckyno", p.drawn ? "" + p.luckyno : "", "luckyuid", p.winner,
                        "nickname", w == null ? "" : w.nickname, "opened_at", fmt(opensAt(p)), "status", 2));
            }
            l.add(e);
        }
        return page(l, r);
    }

    static Object otherspage(Req r) {
        User u = users.get(r.l("uid", -1));
        if (u == null) throw fail("用户不存在");
        int posted = 0;
        for (Post p : posts) if (p.uid == u.id) posted++;
        String acc = u.tel.length() == 11 ? u.tel.substring(0, 3) + "****" + u.tel.substring(7) : "";
        return m("nickname", u.nickname, "headpic", u.headpic, "sign", u.signature, "account", acc,
                "zerogotimes", joined(u.id).size(), "luckytimes", won(u.id).size(), "sharedtimes", posted,
                "level", level(u), "vip", u.vip);
    }

    static Object zerogolist(Req r) {
        long uid = r.l("uid", -1);
        List<Object> l = new ArrayList<>();
        for (Period p : joined(uid)) {
            Goods g = goodsOf(p);
            User w = users.get(p.winner);
            l.add(m("issue", p.issue, "luckyuid", p.winner, "nickname", w == null ? "" : w.nickname,
                    "opened_at", p.filled == 0 ? "" : fmt(opensAt(p)), "img", g.img, "title", g.title, "ghid", p.id,
                    "totaltimes", p.total, "joinintimes", timesOf(p.id, uid), "remaintimes", p.total - p.sold,
                    "zerogotimes", joinsOf(p.id, uid).size(), "status", p.filled == 0 ? 1 : 2,
                    "luckyno", p.drawn ? "" + p.luckyno : ""));
        }
        return page(l, r);
    }

    static Object luckylist(Req r) {
        long uid = r.l("uid", -1);
        List<Object> l = new ArrayList<>();
        for (Period p : won(uid)) {
            Goods g = goodsOf(p);
            l.add(m("ghid", p.id, "gid", p.gid, "img", g.img, "issue", p.issue, "joinintimes", timesOf(p.id, uid),
                    "luckyno", "" + p.luckyno, "opened_at", fmt(opensAt(p)), "title", g.title, "totaltimes", p.total));
        }
        return page(l, r);
    }

    // ---- money ----

    static Object commission(Req r) {
        User u = r.user();
        int amount = (int) Math.floor(left(u.id));
        if (amount < 1) throw fail("可兑换的佣金不足1元");
        Withdraw w = new Withdraw();
        w.uid = u.id;
        w.amount = amount;
        w.type = 1;
        w.status = 1;
        w.time = System.currentTimeMillis();
        withdraws.add(w);
        u.balance += amount;
        return ok(m("amount", amount), "兑换成功");
    }

    static int withdrawsLeft(User u) {
        String month = day(System.currentTimeMillis()).substring(0, 7);
        int n = cfg().get("withdrawPerMonth").getAsInt();
        for (Withdraw w : withdraws) if (w.uid == u.id && w.type == 2 && day(w.time).startsWith(month)) n--;
        return Math.max(0, n);
    }

    static Object commissionZfb(Req r) {
        User u = r.user();
        if (r.s("account").trim().isEmpty() || r.s("name").trim().isEmpty()) throw fail("请填写支付宝帐号和姓名");
        if (left(u.id) < 100) throw fail("佣金满100元才能提现");
        if (withdrawsLeft(u) < 1) throw fail("本月提现次数已用完");
        Withdraw w = new Withdraw();
        w.uid = u.id;
        w.amount = 100;
        w.type = 2;
        w.account = r.s("account");
        w.name = r.s("name");
        w.time = System.currentTimeMillis();
        withdraws.add(w);
        return ok(null, "兑换成功");
    }

    static Object commissionRecord(Req r) {
        User u = r.user();
        List<Object> l = new ArrayList<>();
        for (int i = withdraws.size() - 1; i >= 0; i--) {
            Withdraw w = withdraws.get(i);
            if (w.uid == u.id) l.add(m("amount", String.format("%.2f", w.amount), "created_at", fmt(w.time),
                    "type", w.type, "status", w.status));
        }
        int size = Math.max(1, r.i("count", PAGE)), from = (r.page() - 1) * size;
        return from >= l.size() ? new ArrayList<>() : l.subList(from, Math.min(l.size(), from + size));
    }

    static Object spendlog(Req r) {
        User u = r.user();
        List<Object> l = new ArrayList<>();
        long total = 0;
        for (int i = spends.size() - 1; i >= 0; i--) {
            Spend s = spends.get(i);
            if (s.uid != u.id) continue;
            total += s.amount;
            l.add(m("amount", s.amount, "channel", s.channel, "time", fmt(s.time)));
        }
        return m("total", "" + total, "list", page(l, r));
    }

    // ---- sign-in ----

    static int signTotal() {
        return cfg().get("signDays").getAsInt();
    }

    /** True when the cycle is broken (a day missed) or complete, so the next sign-in starts anew. */
    static boolean cycleOver(User u) {
        long now = System.currentTimeMillis();
        String today = day(now), yesterday = day(now - 86400000L);
        if (u.lastSign.equals(today)) return false;
        return !u.lastSign.equals(yesterday) || u.signDays >= signTotal();
    }

    static Object signState(User u) {
        boolean broken = cycleOver(u) && u.signDays < signTotal();
        return m("days", broken ? 0 : u.signDays, "totaldays", signTotal(),
                "has_signed", u.lastSign.equals(day(System.currentTimeMillis())) ? 1 : 0,
                "small_gift_fetched", broken ? 0 : u.smallGift, "large_gift_fetched", broken ? 0 : u.largeGift);
    }

    static Object signin(User u, boolean share) {
        String today = day(System.currentTimeMillis());
        if (u.lastSign.equals(today)) throw fail("今天已经签到");
        if (cycleOver(u)) {
            u.signDays = 0;
            u.smallGift = 0;
            u.largeGift = 0;
        }
        u.signDays++;
        u.lastSign = today;
        u.raffle += share ? 2 : 1;
        if (u.signDays >= signTotal() * 2 / 3 && u.smallGift == 0) u.smallGift = 1;
        if (u.signDays >= signTotal() && u.largeGift == 0) u.largeGift = 1;
        return ok(signState(u), "签到成功");
    }

    static Object signhb(Req r) {
        User u = r.user();
        boolean large = "large".equals(r.s("type"));
        if (!large && !"small".equals(r.s("type"))) throw fail("参数错误");
        int state = cycleOver(u) && u.signDays < signTotal() ? 0 : large ? u.largeGift : u.smallGift;
        if (state == 0) throw fail("暂时还不能领取该红包");
        if (state == 2) throw fail("该红包已经领取过了");
        if (large) {
            u.largeGift = 2;
            grant(u, "签到大红包", "满20零钱币可用", 5, 20, 30, "signin");
        } else {
            u.smallGift = 2;
            grant(u, "签到小红包", "满5零钱币可用", 1, 5, 30, "signin");
        }
        return ok(null, "领取成功");
    }
}
