// Stands in for the backend's /redenvelop/* endpoints: a user's red packets (usable, used or
// expired), redeem codes, level gifts and the invite reward, computed from Store.
package backend;

import com.google.gson.JsonArray;

import java.util.*;

import static backend.Server.*;
import static backend.Store.*;

class RedEnvelopApi {

    static void register() {
        route("/redenvelop/usable", r -> {
            User u = r.user();
            int amount = r.i("amount", 0);
            List<Object> l = new ArrayList<>();
            for (Packet p : mine(u)) if (status(p) == 1 && p.minprice <= amount) l.add(json(p));
            return l;
        });
        route("/redenvelop/allp", r -> page(list(r), r));
        route("/redenvelop/all", RedEnvelopApi::list);
        route("/redenvelop/exchange", r -> {
            User u = r.user();
            String code = r.s("code").trim();
            for (Code c : codes)
                if (c.code.equalsIgnoreCase(code)) {
                    if (c.usedBy != 0) throw fail("该兑换码已经被使用");
                    c.usedBy = u.id;
                    grant(u, c.title, c.desc, c.discount, c.minprice, c.days, "code:" + c.code);
                    return ok(null, "兑换成功");
                }
            throw fail("兑换码不存在");
        });
        route("/redenvelop/levelup", r -> {
            User u = r.user();
            int lv = r.i("level", 0);
            JsonArray levels = cfg().getAsJsonArray("levels");
            if (lv < 1 || lv > levels.size()) throw fail("等级错误");
            if (level(u) < lv) throw fail("您的等级还没有达到LV" + lv);
            if (u.levelGifts.contains(lv)) throw fail("该等级礼包已经领取过了");
            int gift = levels.get(lv - 1).getAsJsonArray().get(1).getAsInt();
            u.levelGifts.add(lv);
            grant(u, "LV" + lv + "等级红包", "满" + gift * 2 + "零钱币可用", gift, gift * 2, 30, "level");
            return ok(null, "领取成功");
        });
        route("/redenvelop/levels", r -> {
            User u = r.user();
            JsonArray levels = cfg().getAsJsonArray("levels");
            List<Object> l = new ArrayList<>();
            for (int i = 0; i < levels.size(); i++) {
                JsonArray a = levels.get(i).getAsJsonArray();
                int lv = i + 1;
                l.add(m("level", lv, "giftamount", a.get(1).getAsInt() + "元红包", "exp", "" + a.get(0).getAsInt(),
                        "giftstatus", u.levelGifts.contains(lv) ? 2 : level(u) >= lv ? 1 : 0));
            }
            return l;
        });
        route("/redenvelop/tg", r -> {
            User u = r.user(), f = users.get(r.l("fid", -1));
            if (f == null || f.master != u.id) throw fail("该用户不是您的徒弟");
            if (u.tgClaimed.contains(f.id)) throw fail("该红包已经领取过了");
            if (!tgReady(u, f)) throw fail("好友充值任意金额1小时后才能领取");
            u.tgClaimed.add(f.id);
            grant(u, "邀请好友红包", "满10零钱币可用", 2, 10, 30, "invite:" + f.id);
            return ok(null, "领取成功");
        });
    }

    /** The invite reward is ready once the apprentice's first paid recharge is an hour old. */
    static boolean tgReady(User me, User f) {
        if (f.master != me.id || me.tgClaimed.contains(f.id)) return false;
        for (Charge c : charges)
            if (c.uid == f.id && c.status == 1 && System.currentTimeMillis() - c.time >= 3600000L) return true;
        return false;
    }

    static List<Packet> mine(User u) {
        List<Packet> l = new ArrayList<>();
        for (int i = packets.size() - 1; i >= 0; i--) if (packets.get(i).uid == u.id) l.add(packets.get(i));
        return l;
    }

    /** 1 usable, 2 used, 3 expired. */
    static int status(Packet p) {
        return p.status == 2 ? 2 : p.end < System.currentTimeMillis() ? 3 : 1;
    }

    static List<Object> list(Req r) {
        boolean usable = !"used".equals(r.s("type"));
        List<Object> l = new ArrayList<>();
        for (Packet p : mine(r.user())) if ((status(p) == 1) == usable) l.add(json(p));
        return l;
    }

    static Map<String, Object> json(Packet p) {
        return m("id", p.id, "title", p.title, "desc", p.desc, "discount", p.discount, "minprice", p.minprice,
                "start", fmt(p.start), "end", fmt(p.end), "imgurl", p.imgurl, "status", status(p));
    }
}
