// Stands in for the backend's /wish/* endpoints (the wish pool and wish wall), computed from Store.
package backend;

import java.util.*;

import static backend.Server.*;
import static backend.Store.*;

class WishApi {

    static void register() {
        route("/wish/add", r -> {
            User u = r.user();
            if (r.s("content").trim().isEmpty()) throw fail("请输入您的愿望");
            Wish w = new Wish();
            w.id = id();
            w.uid = u.id;
            w.title = r.s("title").isEmpty() ? "许愿池" : r.s("title");
            w.content = r.s("content");
            w.imgurl = r.s("imgurl");
            w.time = System.currentTimeMillis();
            wishes.add(w);
            return ok(m("id", w.id), "许愿成功");
        });
        route("/wish/listp", r -> {
            List<Wish> l = new ArrayList<>(wishes);
            l.sort((a, b) -> Long.compare(b.time, a.time));
            List<Object> out = new ArrayList<>();
            for (Wish w : l) {
                User u = users.get(w.uid);
                out.add(m("id", w.id, "uid", w.uid, "nickname", u.nickname, "headpic", u.headpic, "title", w.title,
                        "content", w.content, "imgurl", w.imgurl, "praisedtimes", w.praised));
            }
            return page(out, r);
        });
        route("/wish/praiseit", r -> {
            for (Wish w : wishes)
                if (w.id == r.l("id", -1)) {
                    w.praised++;
                    return m("praisedtimes", w.praised);
                }
            throw fail("该愿望不存在");
        });
    }
}
