// Stands in for the backend's /goods/* endpoints (and /common/bannerclick, which answers the same
// period detail): periods on sale, buying with lucky numbers, the draw and its calculation.
package backend;

import java.util.*;

import static backend.Server.*;
import static backend.Store.*;

class GoodsApi {

    static void register() {
        route("/goods/salelist", GoodsApi::salelist);
        route("/goods/titlesearch", r -> {
            String q = r.s("search").trim().toLowerCase();
            List<Object> l = new ArrayList<>();
            for (Period p : onSale("hot", true))
                if (!q.isEmpty() && goodsOf(p).title.toLowerCase().contains(q)) l.add(item(p));
            return page(l, r);
        });
        route("/goods/recommend", r -> {
            List<Object> l = new ArrayList<>();
            for (Period p : onSale("hot", true)) if (l.size() < 4) l.add(item(p));
            return ok(l, l.isEmpty() ? "暂无推荐商品" : "成功");
        });
        route("/goods/detail", r -> {
            Period p = periods.get(r.l("id", -1));
            if (p == null) throw fail("该商品不存在");
            return detail(p, r);
        });
        route("/common/bannerclick", r -> {
            if (!goods.containsKey(r.l("gid", -1))) throw fail("该商品不存在");
            return detail(current(r.l("gid", -1)), r);
        });
        route("/goods/vipmessage", r -> {
            User u = r.user();
            if (u.vip <= 0) throw fail("只有VIP用户才能发送合买喇叭");
            Period p = periods.get(r.l("ghid", -1));
            if (p == null || p.filled > 0) throw fail("该期已经结束");
            Msg m = new Msg();
            m.id = (int) id();
            m.type = "system";
            m.time = System.currentTimeMillis();
            m.title = u.nickname + "邀请您合买" + shortTitle(goodsOf(p));
            m.url = m.title + "(第" + p.issue + "期)，还剩" + (p.total - p.sold) + "人次。";
            m.desc = m.url;
            messages.add(m);
            return ok(null, "发送成功");
        });
        route("/goods/joininlogs", r -> {
            List<Object> l = new ArrayList<>();
            List<Join> js = joinsOf(r.l("ghid", -1), 0);
            for (int i = js.size() - 1; i >= 0; i--) {
                Join j = js.get(i);
                User u = users.get(j.uid);
                l.add(m("uid", u.id, "nickname", u.nickname, "headpic", u.headpic, "joinintimes", "" + j.times,
                        "zerogo_at", fmtMs(j.time), "ip", j.ip, "addr", j.addr, "vip", u.vip, "ghid", j.ghid));
            }
            return page(l, r);
        });
        route("/goods/pastrecords", r -> {
            List<Object> l = new ArrayList<>();
            for (Period p : drawn()) {
                if (p.gid != r.l("gid", -1)) continue;
                User w = users.get(p.winner);
                List<Join> wj = joinsOf(p.id, w.id);
                Join last = wj.get(wj.size() - 1);
                l.add(m("id", "" + p.id, "uid", w.id, "headpic", w.headpic, "nickname", w.nickname, "addr", last.addr,
                        "ip", last.ip, "issue", "" + p.issue, "joinintimes", "" + timesOf(p.id, w.id),
                        "opened_at", fmt(opensAt(p)), "luckyno", "" + p.luckyno));
            }
            return page(l, r);
        });
        route("/goods/openresults", GoodsApi::openresults);
        route("/goods/newrecords", GoodsApi::newrecords);
        route("/goods/multilist", GoodsApi::multilist);
        route("/goods/multiinfo", r -> {
            User u = r.user();
            for (Plan pl : plans)
                if (pl.id == r.l("id", -1) && pl.uid == u.id) {
                    List<Object> l = new ArrayList<>();
                    for (int i = 0; i < pl.ghids.size(); i++) {
                        l.add(m("ghid", pl.ghids.get(i), "issue", periods.get(pl.ghids.get(i)).issue,
                                "zerogo_at", fmt(pl.joinedAt.get(i))));
                    }
                    return l;
                }
            throw fail("没有找到该多期记录");
        });
        route("/goods/multibuy2", GoodsApi::multibuy);
        route("/goods/freebuy", GoodsApi::freebuy);
        route("/goods/mynumbers", GoodsApi::mynumbers);
    }

    /** The periods on sale, sorted as the home tabs ask. */
    static List<Period> onSale(String orderby, boolean desc) {
        List<Period> l = new ArrayList<>();
        for (Goods g : goods.values()) l.add(current(g.id));
        Comparator<Period> c;
        switch (orderby) {
            case "remain":
                c = Comparator.comparingInt(p -> p.total - p.sold);
                break;
            case "newest":
                c = Comparator.comparingLong(p -> p.start);
                break;
            case "total":
                c = Comparator.comparingInt(p -> p.total);
                break;
            default:
                c = Comparator.comparingInt(GoodsApi::hot);
        }
        l.sort(desc ? c.reversed() : c);
        return l;
    }

    /** Popularity: the goods' seed score plus every share ever sold of it. */
    static int hot(Period p) {
        int n = goodsOf(p).hot;
        for (Period q : periods.values()) if (q.gid == p.gid) n += q.sold;
        return n;
    }

    static Object salelist(Req r) {
        String cat = r.s("category");
        List<Object> l = new ArrayList<>();
        for (Period p : onSale(r.s("orderby"), !"asc".equals(r.s("order"))))
            if (cat.isEmpty() || cat.equals("all") || goodsOf(p).channel.equals(cat)) l.add(item(p));
        return page(l, r);
    }

    static Map<String, Object> item(Period p) {
        Goods g = goodsOf(p);
        return m("id", p.id, "title", g.title, "issue", "" + p.issue, "total", p.total, "remain", p.total - p.sold,
                "multi", g.multi, "img", g.img, "isten", g.isten);
    }

    /** Period detail: status 2 on sale, 4 counting down to the draw, 5 drawn; mytimes of uid. */
    static Object detail(Period p, Req r) {
        Goods g = goodsOf(p);
        long uid = r.l("uid", 0);
        User w = users.get(p.winner);
        List<Join> mine = joinsOf(p.id, uid);
        StringBuilder nums = new StringBuilder();
        for (Join j : uid == 0 ? List.<Join>of() : mine)
            for (int n = j.first; n < j.first + j.times; n++) nums.append(nums.length() == 0 ? "" : ",").append(n);
        Join wl = null;
        if (w != null) for (Join j : joinsOf(p.id, w.id)) wl = j;
        long secs = p.filled > 0 && !p.drawn ? Math.max(0, (opensAt(p) - System.currentTimeMillis()) / 1000) : 0;
        return m("id", p.id, "gid", p.gid, "imgs", g.imgs, "thumbimg", g.img, "issue", "" + p.issue, "title", g.title,
                "status", p.drawn ? 5 : p.filled > 0 ? 4 : 2, "multi", g.multi, "url", g.img, "totaltimes", p.total,
                "remaintimes", p.total - p.sold, "mytimes", uid == 0 ? 0 : timesOf(p.id, uid), "mynumbers", nums.toString(),
                "uid", p.drawn ? p.winner : 0, "account", "", "nickname", w == null ? "" : w.nickname,
                "luckyno", p.drawn ? "" + p.luckyno : "", "headpic", w == null ? "" : w.headpic,
                "joinintimes", w == null ? 0 : timesOf(p.id, w.id), "ip", wl == null ? "" : wl.ip,
                "isten", g.isten, "addr", wl == null ? "" : wl.addr, "seconds", secs,
                "opened_at", p.filled > 0 ? fmt(opensAt(p)) : "");
    }

    static List<Period> drawn() {
        List<Period> l = new ArrayList<>();
        for (Period p : periods.values()) if (p.drawn) l.add(p);
        l.sort((a, b) -> Long.compare(b.filled, a.filled));
        return l;
    }

    static Object openresults(Req r) {
        Period p = periods.get(r.l("ghid", -1));
        if (p == null) throw fail("该商品不存在");
        if (p.filled == 0) throw fail("该期还没有满员，暂无计算结果");
        List<Object> items = new ArrayList<>();
        for (long jid : p.itemJoins)
            for (Join j : joins)
                if (j.id == jid) items.add(m("nickname", users.get(j.uid).nickname, "digital", "" + hms(j.time), "time", fmtMs(j.time)));
        if (!p.drawn) {
            // the lottery issue is known, its value not yet
            java.time.LocalDateTime d = java.time.LocalDateTime.ofInstant(java.time.Instant.ofEpochMilli(opensAt(p)), ZONE);
            String no = String.format("%tY%<tm%<td%03d", d, d.getHour() * 6 + d.getMinute() / 10 + 1);
            return m("items", items, "total", p.sumA, "type", 1, "number", no, "val", "#");
        }
        return m("items", items, "total", p.sumA, "type", 1, "number", p.lotteryNo, "val", p.lotteryVal,
                "luckyno", p.luckyno);
    }

    static Object newrecords(Req r) {
        List<Period> l = new ArrayList<>();
        for (Period p : periods.values()) if (p.filled > 0 && !p.drawn) l.add(p);
        l.sort((a, b) -> Long.compare(b.filled, a.filled));
        l.addAll(drawn());
        List<Object> out = new ArrayList<>();
        long now = System.currentTimeMillis();
        for (Period p : l) {
            Goods g = goodsOf(p);
            User w = users.get(p.winner);
            out.add(m("gid", p.gid, "ghid", p.id, "title", g.title, "img", g.img, "uid", p.winner,
                    "nickname", w == null ? "" : w.nickname, "issue", (long) p.issue, "luckyno", p.drawn ? p.luckyno : 0,
                    "status", p.drawn ? 1 : 2, "joinintimes", w == null ? 0 : timesOf(p.id, w.id),
                    "seconds", p.drawn ? 0 : (int) Math.max(0, (opensAt(p) - now) / 1000), "opened_at", fmt(opensAt(p))));
        }
        return page(out, r);
    }

    static Object multilist(Req r) {
        User u = r.user();
        List<Object> l = new ArrayList<>();
        for (int i = plans.size() - 1; i >= 0; i--) {
            Plan pl = plans.get(i);
            if (pl.uid != u.id) continue;
            Goods g = goods.get(pl.gid);
            l.add(m("id", pl.id, "gid", g.id, "title", g.title, "img", g.img, "totaltimes", g.total,
                    "joinintimes", pl.times, "joinissues", pl.ghids.size(), "remainissues", pl.issues - pl.ghids.size(),
                    "zerogo_at", fmt(pl.time)));
        }
        return page(l, r);
    }

    static Object multibuy(Req r) {
        User u = r.user();
        String[] gh = r.s("ghids").split(","), ts = r.s("times").split(","), ms = r.s("multis").split(",");
        if (r.s("ghids").isEmpty() || gh.length != ts.length) throw fail("参数错误");
        List<Period> ps = new ArrayList<>();
        int[] times = new int[gh.length], multis = new int[gh.length];
        int cost = 0;
        for (int i = 0; i < gh.length; i++) {
            Period p;
            try {
                p = periods.get(Long.parseLong(gh[i].trim()));
                times[i] = Integer.parseInt(ts[i].trim());
                multis[i] = i < ms.length && !ms[i].trim().isEmpty() ? Math.max(1, Integer.parseInt(ms[i].trim())) : 1;
            } catch (NumberFormatException e) {
                throw fail("参数错误");
            }
            if (p == null) throw fail("商品不存在");
            if (times[i] < 1) throw fail("购买数量不能为0");
            if (multis[i] > 1 && goodsOf(p).multi <= 1) throw fail(shortTitle(goodsOf(p)) + "不支持多期购买");
            ps.add(p);
            cost += times[i] * multis[i];
        }
        int full = cost;
        Packet pk = null;
        if (r.l("rid", 0) != 0) {
            for (Packet x : packets) if (x.id == r.l("rid", 0) && x.uid == u.id) pk = x;
            long now = System.currentTimeMillis();
            if (pk == null || pk.status != 1 || pk.end < now || pk.start > now) throw fail("该红包不可用");
            if (pk.minprice > cost) throw fail("未达到红包的使用条件");
            cost = Math.max(0, cost - pk.discount);
        }
        if (u.balance < cost) throw fail("余额不足，请先充值");
        long now = System.currentTimeMillis();
        u.balance -= cost;
        if (pk != null) pk.status = 2;
        spend(u, cost, "购买" + shortTitle(goodsOf(ps.get(0))) + (ps.size() > 1 ? "等" + ps.size() + "件商品" : ""), now);
        List<Object> ghs = new ArrayList<>();
        for (int i = 0; i < ps.size(); i++) {
            long plan = 0;
            if (multis[i] > 1) {
                Plan pl = new Plan();
                pl.id = plan = id();
                pl.uid = u.id;
                pl.gid = ps.get(i).gid;
                pl.times = times[i];
                pl.issues = multis[i];
                pl.time = now;
                plans.add(pl);
            }
            List<Join> js = buy(u, ps.get(i), times[i], r.ip, "本地网络", plan, now);
            if (plan != 0) {
                plans.get(plans.size() - 1).ghids.add(js.get(0).ghid);
                plans.get(plans.size() - 1).joinedAt.add(now);
            }
            for (Join j : js) {
                Period p = periods.get(j.ghid);
                ghs.add(m("ghid", p.id, "gtitle", goodsOf(p).title, "times", "" + j.times, "mul", "" + multis[i],
                        "issue", "" + p.issue));
            }
        }
        runPlans(now);
        return m("code", 1, "msg", "支付成功", "data", m("total", ps.size(), "totaltimes", full, "ghs", ghs));
    }

    static Object freebuy(Req r) {
        User u = r.user();
        if (u.freebuyDone) throw fail("您已经领取过新手免费购买了");
        if (u.isfirst != 1) throw fail("新手免费购买仅限新用户");
        Goods g = goods.get(cfg().get("freegid").getAsLong());
        long now = System.currentTimeMillis();
        buy(u, current(g.id), 1, r.ip, "本地网络", 0, now);
        spend(u, 0, "新手免费购买" + shortTitle(g), now);
        u.freebuyDone = true;
        u.isfirst = 0;
        runPlans(now);
        return ok(null, "购买成功");
    }

    static Object mynumbers(Req r) {
        Period p = periods.get(r.l("ghid", -1));
        User u = users.get(r.l("uid", -1));
        if (p == null || u == null) throw fail("没有找到参与记录");
        List<Object> l = new ArrayList<>();
        int times = 0;
        for (Join j : joinsOf(p.id, u.id)) {
            StringBuilder sb = new StringBuilder();
            for (int n = j.first; n < j.first + j.times; n++) sb.append(sb.length() == 0 ? "" : ",").append(n);
            l.add(m("time", fmtMs(j.time), "nums", sb.toString()));
            times += j.times;
        }
        return m("title", goodsOf(p).title, "issue", "" + p.issue, "nickname", u.nickname, "times", times, "list", l);
    }
}
