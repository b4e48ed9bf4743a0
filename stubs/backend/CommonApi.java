// Stands in for the backend's /common/*, /menu/*, /search/* and /hotshare/* endpoints (CMS content,
// online config, share posts) and the points-mall page /duiba/login, computed from Store.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.util.*;

import static backend.Server.*;
import static backend.Store.*;

class CommonApi {

    static void register() {
        route("/common/startPic", r -> m("pic", cms.get("startPic").getAsString()));
        route("/common/olconfig", r -> cms.get("olconfig"));
        route("/common/mixedicons", r -> m("icons", cms.get("icons"), "banners", cms.get("banners")));
        route("/common/marquees", r -> {
            List<Object> l = new ArrayList<>();
            for (Period p : GoodsApi.drawn()) {
                if (l.size() >= 10) break;
                l.add(m("content", "恭喜<font color='#ff3300'>" + users.get(p.winner).nickname + "</font>获得"
                        + goodsOf(p).title + "(第" + p.issue + "期)", "type", 1, "data", "" + p.id));
            }
            for (JsonElement e : cms.getAsJsonArray("marquees")) l.add(e);
            return l;
        });
        route("/common/hotwords", r -> m("hotwords", cms.get("hotwords").getAsString()));
        route("/common/chargechannels", r -> {
            JsonArray l = cms.getAsJsonArray("pays").deepCopy();
            // a web channel's cashier page is served here: its path becomes a full url
            for (JsonElement e : l)
                if (e.getAsJsonObject().get("url").getAsString().startsWith("/"))
                    e.getAsJsonObject().addProperty("url", host() + e.getAsJsonObject().get("url").getAsString());
            return m("pays", l);
        });
        route("/common/sharelist", r -> shares(r, r.l("uid", 0), r.l("gid", 0), false));
        route("/common/myshares", r -> shares(r, r.user().id, 0, false));
        route("/hotshare/listp", r -> shares(r, 0, 0, true));
        route("/common/shareinfo", CommonApi::shareinfo);
        route("/common/praiseit", r -> {
            for (Post p : posts)
                if (p.id == r.l("id", -1)) {
                    p.praised++;
                    return m("praisedtimes", p.praised);
                }
            throw fail("该晒单不存在");
        });
        route("/menu/list", r -> {
            JsonArray l = cms.getAsJsonArray("menus").deepCopy();
            for (JsonElement e : l)
                for (String k : new String[]{"share_content", "share_icon", "share_title", "share_url"})
                    if (!e.getAsJsonObject().has(k)) e.getAsJsonObject().addProperty(k, "");
            return l;
        });
        route("/search/infos", r -> m("menus", cms.get("categories"), "icons", cms.get("searchIcons")));
    }

    static Object shares(Req r, long uid, long gid, boolean hotOnly) {
        List<Object> l = new ArrayList<>();
        for (int i = posts.size() - 1; i >= 0; i--) {
            Post s = posts.get(i);
            if ((uid != 0 && s.uid != uid) || (gid != 0 && s.gid != gid) || (hotOnly && s.hot != 1)) continue;
            l.add(post(s));
        }
        l.sort((a, b) -> ((String) ((Map<?, ?>) b).get("created_at")).compareTo((String) ((Map<?, ?>) a).get("created_at")));
        return page(l, r);
    }

    static Map<String, Object> post(Post s) {
        User u = users.get(s.uid);
        Period p = periods.get(s.ghid);
        return m("id", s.id, "uid", s.uid, "gid", s.gid, "nickname", u.nickname, "headpic", u.headpic,
                "created_at", fmt(s.time), "issue", p.issue, "goodstitle", goodsOf(p).title, "title", s.title,
                "text", s.text, "imgs", s.imgs, "ip", s.ip, "addr", s.addr, "praisedtimes", s.praised,
                "sharedtimes", s.shared, "hotstatus", s.hot);
    }

    static Object shareinfo(Req r) {
        for (Post s : posts)
            if (s.id == r.l("id", -1)) {
                Period p = periods.get(s.ghid);
                User u = users.get(s.uid);
                Goods g = goodsOf(p);
                return m("goodsimg", g.img, "headpic", u.headpic, "ghid", "" + p.id, "price", p.total,
                        "opened_at", fmt(opensAt(p)), "joinintimes", "" + timesOf(p.id, u.id), "luckyno", "" + p.luckyno,
                        "issue", "" + p.issue, "goodstitle", g.title, "text", s.text, "title", s.title,
                        "nickname", u.nickname, "uid", u.id, "imgs", s.imgs, "created_at", fmt(s.time),
                        "praisedtimes", s.praised);
            }
        throw fail("该晒单不存在");
    }

    /** The points mall (a web page): shows the caller's points, the balance here. */
    static String duiba(User u) {
        String who = u == null ? "请先登录后再进入积分商城" : u.nickname + "，您的零钱币：" + u.balance;
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>积分商城</title></head><body>"
                + "<h3>积分商城</h3><p>" + who.replace("<", "&lt;") + "</p></body></html>";
    }
}
