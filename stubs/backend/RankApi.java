// Stands in for the backend's /rank/* and /wrank/* endpoints: rankings by exp, by commission and
// by exp gained per natural week, and the caller's commission summary, computed from Store.
package backend;

import java.util.*;

import static backend.Server.*;
import static backend.Store.*;

class RankApi {

    static void register() {
        route("/rank/yrank", r -> {
            List<User> l = new ArrayList<>(users.values());
            l.sort((a, b) -> Integer.compare(b.exp, a.exp));
            List<Object> out = new ArrayList<>();
            for (User u : l)
                out.add(m("uid", u.id, "nickname", u.nickname, "headpic", u.headpic, "level", level(u), "exp", u.exp,
                        "signature", u.signature, "vip", u.vip));
            return page(out, r);
        });
        route("/rank/commissionlistp", r -> {
            List<User> l = new ArrayList<>();
            for (User u : users.values()) if (earned(u.id) > 0) l.add(u);
            l.sort((a, b) -> Double.compare(earned(b.id), earned(a.id)));
            List<Object> out = new ArrayList<>();
            for (User u : l)
                out.add(m("uid", u.id, "nickname", u.nickname, "headpic", u.headpic, "signature", u.signature,
                        "sum", String.format("%.2f", earned(u.id)), "vip", u.vip));
            return page(out, r);
        });
        route("/rank/mycommission", r -> {
            User u = r.user();
            List<String> days = new ArrayList<>(), amounts = new ArrayList<>();
            long now = System.currentTimeMillis();
            for (int i = 0; i < 3; i++) {
                String d = day(now - i * 86400000L);
                double s = 0;
                for (Comm c : comms) if (c.uid == u.id && day(c.time).equals(d)) s += c.amount;
                days.add(d.substring(5));
                amounts.add(String.format("%.2f", s));
            }
            return m("earnamount", earned(u.id), "leftamount", left(u.id), "day", days, "amount", amounts);
        });
        route("/rank/mycommissiontimes", r -> m("times", "" + UserApi.withdrawsLeft(r.user())));
        route("/wrank/list", r -> {
            int week = r.p.containsKey("week") ? r.i("week", week(System.currentTimeMillis())) : week(System.currentTimeMillis());
            List<Object> out = new ArrayList<>();
            int rank = 0;
            for (Map.Entry<Long, Integer> e : weekly(week)) {
                if (++rank > 10) break;
                User u = users.get(e.getKey());
                out.add(m("uid", u.id, "nickname", u.nickname, "headpic", u.headpic, "signature", u.signature,
                        "level", level(u), "exp", e.getValue(), "date", weekDates(week), "week", week, "rank", rank));
            }
            return out;
        });
        route("/wrank/gethistoryListp", r -> {
            int cur = week(System.currentTimeMillis());
            TreeSet<Integer> weeks = new TreeSet<>(Comparator.reverseOrder());
            for (ExpLog e : expLogs) if (week(e.time) < cur) weeks.add(week(e.time));
            List<Integer> page = page(new ArrayList<>(weeks), r);
            List<Object> dates = new ArrayList<>(), winners = new ArrayList<>();
            for (int w : page) {
                User u = users.get(weekly(w).get(0).getKey());
                dates.add(weekDates(w));
                winners.add(m("uid", "" + u.id, "nickname", u.nickname, "headpic", u.headpic));
            }
            return m("dates", dates, "weeks", page, "winners", winners);
        });
    }

    /** Exp gained per user in a week, most first. */
    static List<Map.Entry<Long, Integer>> weekly(int week) {
        Map<Long, Integer> sum = new HashMap<>();
        for (ExpLog e : expLogs) if (week(e.time) == week) sum.merge(e.uid, e.exp, Integer::sum);
        List<Map.Entry<Long, Integer>> l = new ArrayList<>(sum.entrySet());
        l.sort((a, b) -> b.getValue() != a.getValue().intValue() ? b.getValue() - a.getValue() : Long.compare(a.getKey(), b.getKey()));
        return l;
    }
}
