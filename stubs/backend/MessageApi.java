// Stands in for the backend's /message/* endpoints: three categories (prize notices per user,
// activities, system notices), computed from Store.
package backend;

import java.util.*;

import static backend.Server.*;
import static backend.Store.*;

class MessageApi {

    static final String[] TYPES = {"prize", "activity", "system"};

    static void register() {
        route("/message/type", r -> {
            List<Object> l = new ArrayList<>();
            for (String t : TYPES) {
                List<Msg> ms = of(t, r.me);
                Msg m = ms.isEmpty() ? null : ms.get(0);
                l.add(m("id", m == null ? 0 : m.id, "type", t, "title", m == null ? "暂无消息" : m.title,
                        "time", m == null ? "" : fmt(m.time)));
            }
            return l;
        });
        route("/message/getmsginfo", r -> {
            String t = r.s("type");
            if (!Arrays.asList(TYPES).contains(t)) throw fail("消息类型错误");
            List<Object> l = new ArrayList<>();
            for (Msg m : of(t, t.equals("prize") ? r.user() : r.me))
                l.add(m("id", m.id, "title", m.title, "desc", m.desc, "url", m.url, "time", fmt(m.time), "pic", m.pic));
            return l;
        });
    }

    /** The messages of a category, newest first; prize notices only for their winner. */
    static List<Msg> of(String type, User u) {
        List<Msg> l = new ArrayList<>();
        for (Msg m : messages) {
            if (!m.type.equals(type)) continue;
            if (type.equals("prize") && (u == null || m.uid != u.id)) continue;
            if (m.time > System.currentTimeMillis()) continue;
            l.add(m);
        }
        l.sort((a, b) -> Long.compare(b.time, a.time));
        return l;
    }
}
