// Stands in for the backend's database: the whole state of the backend replacement, in memory,
// seeded from stubs/backend/data.json at start (and by reset()). Every field is public so tests in
// the same JVM can read and change it; hold the Store.class lock (or call the static synchronized
// methods) while doing so, as the server does for each request.
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.*;

public class Store {

    public static class User {
        public long id, master, created;
        public String tel = "", pwd = "", token = "", nickname = "", headpic = "", signature = "", email = "",
                alipay = "", qq = "", weixin = "", qqOpenid = "", wxOpenid = "";
        public int balance, exp, vip, isfirst, raffle;
        public boolean freebuyDone;
        /** Sign-in cycle: days signed, last sign date (yyyy-MM-dd), gifts 0 locked / 1 ready / 2 claimed. */
        public int signDays, smallGift, largeGift;
        public String lastSign = "";
        public Set<Integer> levelGifts = new HashSet<>();
        public Set<Long> tgClaimed = new HashSet<>();
        double ago;
    }

    public static class Goods {
        public long id;
        public String title = "", channel = "", img = "", imgs = "";
        public int total, multi, isten, hot;
    }

    /** One period (ghid) of a goods; after the draw it also holds the prize's shipping state. */
    public static class Period {
        public long id, gid, start, filled, winner;
        public int issue, total, sold, luckyno, lotteryVal;
        public boolean drawn;
        public long sumA;
        public String lotteryNo = "";
        public List<Long> itemJoins = new ArrayList<>();
        // prize won: step 1 won, 2 shipping applied (and shipped), 3 received, 4 shared
        public int step, type, isassured, expid;
        public String name = "", tel = "", addr = "", message = "", channel = "", number = "";
    }

    public static class Join {
        public long id, ghid, uid, time, plan;
        public int times, first;
        public String ip = "", addr = "";
    }

    public static class Plan {
        public long id, uid, gid, time;
        public int times, issues;
        public List<Long> ghids = new ArrayList<>();
        public List<Long> joinedAt = new ArrayList<>();
    }

    public static class Packet {
        public long id, uid, start, end;
        public String title = "", desc = "", imgurl = "", source = "";
        public int discount, minprice, status = 1;
        double ago, days;
    }

    public static class Code {
        public String code = "", title = "", desc = "";
        public int discount, minprice, days;
        public long usedBy;
    }

    public static class Address {
        public int id, type;
        public long uid;
        public String name = "", tel = "", sheng = "", shi = "", qu = "", detail = "", postcode = "", alipay = "";
    }

    public static class Post {
        public long id, uid, gid, ghid, time;
        public String title = "晒单", text = "", imgs = "", ip = "", addr = "";
        public int praised, shared, hot;
        int issue;
        double ago;
    }

    public static class Wish {
        public long id, uid, time;
        public String title = "许愿池", content = "", imgurl = "";
        public int praised;
        double ago;
    }

    public static class Msg {
        public int id;
        public long uid, time;
        public String type = "", title = "", desc = "", url = "", pic = "";
        double ago;
    }

    /** A recharge order; status 0 pending, 1 paid. */
    public static class Charge {
        public String orderNo = "", channel = "";
        public long uid, time;
        public int amount, status;
        double ago;
    }

    public static class Spend {
        public long uid, time;
        public int amount;
        public String channel = "";
    }

    /** Commission earned by uid from the spending of user from. */
    public static class Comm {
        public long uid, from, time;
        public double amount;
        double ago;
    }

    /** Commission taken out: type 1 to balance, 2 to Alipay; status 0 applied, 1 done. */
    public static class Withdraw {
        public long uid, time;
        public double amount;
        public int type, status;
        public String account = "", name = "";
        double ago;
    }

    public static class ExpLog {
        public long uid, time;
        public int exp;
    }

    public static class Captcha {
        public String code, purpose;
        public long time;
    }

    public static class RaffleWin {
        public String nickname;
        public int amount;
        public long time;
    }

    // ---- state ----
    public static JsonObject cms, config;
    public static Map<Long, User> users;
    public static Map<String, Long> sessions;
    public static Map<Long, Goods> goods;
    public static Map<Long, Period> periods;
    public static List<Join> joins;
    public static List<Plan> plans;
    public static List<Packet> packets;
    public static List<Code> codes;
    public static List<Address> addresses;
    public static List<Post> posts;
    public static List<Wish> wishes;
    public static List<Msg> messages;
    public static List<Charge> charges;
    public static List<Spend> spends;
    public static List<Comm> comms;
    public static List<Withdraw> withdraws;
    public static List<ExpLog> expLogs;
    public static List<RaffleWin> raffleWins;
    public static Map<String, Captcha> captchas;
    /** WeChat stand-in: access_token -> openid. */
    public static Map<String, String> wxTokens;
    public static long nextId;
    /** Seconds between a period filling and its draw (config drawDelay). */
    public static int drawDelaySeconds;
    public static final SecureRandom RND = new SecureRandom();

    public static final ZoneId ZONE = ZoneId.systemDefault();
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZONE);
    static final DateTimeFormatter TIME_MS = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSS").withZone(ZONE);
    static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd").withZone(ZONE);
    static final DateTimeFormatter HMS = DateTimeFormatter.ofPattern("HHmmssSSS").withZone(ZONE);

    // ---- test accessors ----

    /** The last SMS code issued for a phone (null if none). */
    public static synchronized String lastCaptcha(String phone) {
        Captcha c = captchas.get(phone);
        return c == null ? null : c.code;
    }

    /** Back to the seed state. */
    public static synchronized void reset() {
        try {
            String text = Files.readString(Path.of("stubs/backend/data.json"))
                    .replace("\"/img/", "\"" + Server.host() + "/img/").replace(",/img/", "," + Server.host() + "/img/");
            load(new Gson().fromJson(text, JsonObject.class));
        } catch (java.io.IOException e) {
            throw new RuntimeException("cannot read stubs/backend/data.json (run from the project root)", e);
        }
    }

    // ---- seed ----

    private static <T> List<T> list(JsonObject o, String k, Class<T> c) {
        return new Gson().fromJson(o.get(k), TypeToken.getParameterized(List.class, c).getType());
    }

    private static long ago(double minutes, long now) {
        return now - (long) (minutes * 60000);
    }

    private static void load(JsonObject d) {
        long now = System.currentTimeMillis();
        cms = d.getAsJsonObject("cms");
        config = d.getAsJsonObject("config");
        drawDelaySeconds = config.get("drawDelay").getAsInt();
        nextId = 1000;
        users = new LinkedHashMap<>();
        sessions = new HashMap<>();
        for (User u : list(d, "users", User.class)) {
            u.created = ago(u.ago, now);
            users.put(u.id, u);
            sessions.put(u.token, u.id);
        }
        goods = new LinkedHashMap<>();
        for (Goods g : list(d, "goods", Goods.class)) goods.put(g.id, g);
        periods = new LinkedHashMap<>();
        joins = new ArrayList<>();
        plans = new ArrayList<>();
        packets = new ArrayList<>();
        codes = list(d, "codes", Code.class);
        addresses = new ArrayList<>();
        posts = new ArrayList<>();
        wishes = new ArrayList<>();
        messages = new ArrayList<>();
        charges = new ArrayList<>();
        spends = new ArrayList<>();
        comms = new ArrayList<>();
        withdraws = new ArrayList<>();
        expLogs = new ArrayList<>();
        raffleWins = new ArrayList<>();
        captchas = new HashMap<>();
        wxTokens = new HashMap<>();
        for (Goods g : goods.values()) openPeriod(g, ago(40000, now));
        for (Address a : list(d, "addresses", Address.class)) {
            a.id = (int) id();
            addresses.add(a);
        }
        for (Comm c : list(d, "comms", Comm.class)) {
            c.time = ago(c.ago, now);
            comms.add(c);
        }
        // replay the seeded purchases in time order: periods fill, draw and reopen as they would live;
        // their times count back from today's midnight, so the seeded draws come out the same each day
        // (yesterday's just after midnight, so that the last seeded draw has come out)
        long midnight = LocalDateTime.now(ZONE).minusMinutes(10).toLocalDate().atStartOfDay(ZONE).toInstant().toEpochMilli();
        List<double[]> buys = new Gson().fromJson(d.get("buys"), new TypeToken<List<double[]>>() {}.getType());
        buys.sort((a, b) -> Double.compare(b[0], a[0]));
        int k = 0;
        for (double[] b : buys) {
            long t = ago(b[0], midnight) + (k++ * 7919L) % 59000;
            settle(t);
            User u = users.get((long) b[1]);
            int cost = (int) b[3];
            spend(u, cost, "购买" + shortTitle(goods.get((long) b[2])), t);
            buy(u, current((long) b[2]), cost, "127.0.0.1", "本地网络", 0, t);
        }
        settle(now);
        for (int[] s : new Gson().fromJson(d.get("ships"), int[][].class)) {
            Period p = period(s[0], s[1]);
            if (s[2] >= 2) ship(p, firstAddress(p.winner), "", now);
            p.step = s[2];
        }
        for (Post p : list(d, "posts", Post.class)) {
            Period pd = period(p.gid, p.issue);
            p.id = id();
            p.uid = pd.winner;
            p.ghid = pd.id;
            p.time = ago(p.ago, now);
            p.ip = "127.0.0.1";
            p.addr = "本地网络";
            posts.add(p);
            pd.step = 4;
        }
        for (Packet p : list(d, "packets", Packet.class)) {
            p.id = id();
            p.start = ago(p.ago, now);
            p.end = p.start + (long) (p.days * 86400000L);
            p.imgurl = Server.host() + "/img/red.png";
            packets.add(p);
        }
        for (Wish w : list(d, "wishes", Wish.class)) {
            w.id = id();
            w.time = ago(w.ago, now);
            wishes.add(w);
        }
        for (Msg m : list(d, "messages", Msg.class)) {
            m.id = (int) id();
            m.time = ago(m.ago, now);
            messages.add(m);
        }
        for (Charge c : list(d, "charges", Charge.class)) {
            c.orderNo = "C" + id();
            c.time = ago(c.ago, now);
            c.status = 1;
            charges.add(c);
        }
        for (Withdraw w : list(d, "withdraws", Withdraw.class)) {
            w.time = ago(w.ago, now);
            withdraws.add(w);
        }
        for (JsonElement e : d.getAsJsonArray("raffleWins")) {
            JsonArray a = e.getAsJsonArray();
            RaffleWin w = new RaffleWin();
            w.nickname = a.get(0).getAsString();
            w.amount = a.get(1).getAsInt();
            w.time = ago(a.get(2).getAsDouble(), now);
            raffleWins.add(w);
        }
    }

    // ---- helpers shared by the handlers ----

    public static synchronized long id() {
        return ++nextId;
    }

    public static JsonObject cfg() {
        return config;
    }

    public static String fmt(long t) {
        return t <= 0 ? "" : TIME.format(Instant.ofEpochMilli(t));
    }

    public static String fmtMs(long t) {
        return TIME_MS.format(Instant.ofEpochMilli(t));
    }

    public static String day(long t) {
        return DAY.format(Instant.ofEpochMilli(t));
    }

    public static String shortTitle(Goods g) {
        return g.title.split("-")[0];
    }

    public static User user(long id) {
        return users.get(id);
    }

    public static User userByTel(String tel) {
        for (User u : users.values()) if (u.tel.equals(tel)) return u;
        return null;
    }

    public static String newToken(User u) {
        u.token = Long.toHexString(RND.nextLong()) + Long.toHexString(RND.nextLong());
        sessions.put(u.token, u.id);
        return u.token;
    }

    /** Level 1..12 from exp, by the thresholds in config.levels ([exp, gift] per level 1..12). */
    public static int level(User u) {
        JsonArray lv = cfg().getAsJsonArray("levels");
        int l = 0;
        for (int i = 0; i < lv.size(); i++) if (u.exp >= lv.get(i).getAsJsonArray().get(0).getAsInt()) l = i + 1;
        return l;
    }

    public static double earned(long uid) {
        double s = 0;
        for (Comm c : comms) if (c.uid == uid) s += c.amount;
        return round2(s);
    }

    public static double left(long uid) {
        double s = earned(uid);
        for (Withdraw w : withdraws) if (w.uid == uid) s -= w.amount;
        return round2(s);
    }

    public static double round2(double v) {
        return Math.round(v * 100) / 100.0;
    }

    public static Goods goodsOf(Period p) {
        return goods.get(p.gid);
    }

    /** The period of a goods now on sale (the newest one). */
    public static Period current(long gid) {
        Period last = null;
        for (Period p : periods.values()) if (p.gid == gid && (last == null || p.issue > last.issue)) last = p;
        return last;
    }

    public static Period period(long gid, int issue) {
        for (Period p : periods.values()) if (p.gid == gid && p.issue == issue) return p;
        return null;
    }

    public static Period openPeriod(Goods g, long t) {
        Period old = current(g.id), p = new Period();
        p.id = id();
        p.gid = g.id;
        p.issue = old == null ? 1 : old.issue + 1;
        p.total = g.total;
        p.start = t;
        periods.put(p.id, p);
        return p;
    }

    /** The joins of a user (uid 0: everyone) in a period, oldest first. */
    public static List<Join> joinsOf(long ghid, long uid) {
        List<Join> r = new ArrayList<>();
        for (Join j : joins) if (j.ghid == ghid && (uid == 0 || j.uid == uid)) r.add(j);
        return r;
    }

    public static int timesOf(long ghid, long uid) {
        int n = 0;
        for (Join j : joinsOf(ghid, uid)) n += j.times;
        return n;
    }

    public static void spend(User u, int amount, String channel, long t) {
        Spend s = new Spend();
        s.uid = u.id;
        s.amount = amount;
        s.channel = channel;
        s.time = t;
        spends.add(s);
        User m = users.get(u.master);
        double rate = cfg().get("commissionRate").getAsDouble();
        if (m != null && amount > 0) {
            Comm c = new Comm();
            c.uid = m.id;
            c.from = u.id;
            c.amount = round2(amount * rate);
            c.time = t;
            comms.add(c);
        }
    }

    /**
     * Buys shares for a user starting in period p (or the goods' current period if p is closed),
     * rolling over into the next periods when one fills. Lucky numbers run 10000001.. per period.
     */
    public static List<Join> buy(User u, Period p, int times, String ip, String addr, long plan, long t) {
        List<Join> out = new ArrayList<>();
        if (p.filled > 0) p = current(p.gid);
        while (times > 0) {
            int n = Math.min(times, p.total - p.sold);
            Join j = new Join();
            j.id = id();
            j.ghid = p.id;
            j.uid = u.id;
            j.time = t;
            j.plan = plan;
            j.times = n;
            j.first = 10000001 + p.sold;
            j.ip = ip;
            j.addr = addr;
            joins.add(j);
            out.add(j);
            p.sold += n;
            times -= n;
            u.exp += n;
            ExpLog e = new ExpLog();
            e.uid = u.id;
            e.exp = n;
            e.time = t;
            expLogs.add(e);
            if (p.sold >= p.total) {
                fill(p, t);
                p = openPeriod(goodsOf(p), t);
            }
        }
        return out;
    }

    /** A period filled: fix value A from the last N purchase times site-wide (HHmmssSSS each). */
    static void fill(Period p, long t) {
        p.filled = t;
        int n = cfg().get("lotteryN").getAsInt();
        List<Join> all = new ArrayList<>(joins);
        all.sort(Comparator.comparingLong((Join j) -> j.time).thenComparingLong(j -> j.id));
        p.itemJoins.clear();
        p.sumA = 0;
        for (int i = all.size() - 1; i >= 0 && p.itemJoins.size() < n; i--) {
            p.itemJoins.add(all.get(i).id);
            p.sumA += hms(all.get(i).time);
        }
    }

    public static long hms(long t) {
        return Long.parseLong(HMS.format(Instant.ofEpochMilli(t)));
    }

    /** Draws every period whose countdown has ended by time t; then runs pending multi-period plans. */
    public static synchronized void settle(long t) {
        for (Period p : periods.values()) {
            if (p.filled > 0 && !p.drawn && t >= p.filled + drawDelaySeconds * 1000L) draw(p);
        }
    }

    /** The draw: B is the lottery value of that moment, lucky = (A + B) mod total + 10000001. */
    static void draw(Period p) {
        long at = p.filled + drawDelaySeconds * 1000L;
        Random lottery = new Random(p.id * 1000003L + hms(p.filled));
        p.lotteryVal = lottery.nextInt(100000);
        java.time.LocalDateTime d = java.time.LocalDateTime.ofInstant(Instant.ofEpochMilli(at), ZONE);
        p.lotteryNo = String.format("%tY%<tm%<td%03d", d, d.getHour() * 6 + d.getMinute() / 10 + 1);
        p.luckyno = (int) ((p.sumA + p.lotteryVal) % p.total) + 10000001;
        for (Join j : joinsOf(p.id, 0)) if (p.luckyno >= j.first && p.luckyno < j.first + j.times) p.winner = j.uid;
        p.drawn = true;
        p.step = 1;
        Goods g = goodsOf(p);
        Msg m = new Msg();
        m.id = (int) id();
        m.type = "prize";
        m.uid = p.winner;
        m.time = at;
        m.title = "恭喜您获得" + shortTitle(g);
        m.url = "您参与的" + g.title + "(第" + p.issue + "期)已揭晓，幸运号码" + p.luckyno + "，请尽快申请发货。";
        m.desc = m.url + "可在\"我的奖品\"中填写收货地址并申请发货。";
        m.pic = g.img;
        messages.add(m);
    }

    public static long opensAt(Period p) {
        return p.filled + drawDelaySeconds * 1000L;
    }

    /** Runs the multi-period plans that have issues left into their goods' current period. */
    public static void runPlans(long t) {
        boolean again = true;
        while (again) {
            again = false;
            for (Plan pl : new ArrayList<>(plans)) {
                Period cur = current(pl.gid);
                if (pl.ghids.size() < pl.issues && !pl.ghids.contains(cur.id)) {
                    buy(users.get(pl.uid), cur, pl.times, "127.0.0.1", "本地网络", pl.id, t);
                    pl.ghids.add(cur.id);
                    pl.joinedAt.add(t);
                    again = true;
                }
            }
        }
    }

    public static Address firstAddress(long uid) {
        for (Address a : addresses) if (a.uid == uid) return a;
        return null;
    }

    /** Snapshots the address into the prize and ships it at once (the stand-in for the shop's staff). */
    public static void ship(Period p, Address a, String message, long t) {
        p.type = a == null ? 1 : a.type;
        if (a != null) {
            p.name = a.name;
            p.tel = a.tel;
            p.addr = a.type == 1 ? a.sheng + a.shi + a.qu + a.detail : a.type == 4 ? a.alipay : a.tel;
        }
        p.message = message;
        p.step = 2;
        p.expid = (int) id();
        p.channel = p.type == 1 ? "顺丰速运" : p.type == 4 ? "支付宝转账" : "自动充值";
        p.number = "SF" + (1000000000L + p.expid);
    }

    public static Packet grant(User u, String title, String desc, int discount, int minprice, int days, String source) {
        Packet p = new Packet();
        p.id = id();
        p.uid = u.id;
        p.title = title;
        p.desc = desc;
        p.discount = discount;
        p.minprice = minprice;
        p.start = System.currentTimeMillis();
        p.end = p.start + days * 86400000L;
        p.imgurl = Server.host() + "/img/red.png";
        p.source = source;
        packets.add(p);
        return p;
    }

    /** Week id: weeks since Monday 1970-01-05, in the local zone. */
    public static int week(long t) {
        return (int) Math.floorDiv(LocalDate.ofInstant(Instant.ofEpochMilli(t), ZONE).toEpochDay() - 4, 7);
    }

    public static String weekDates(int w) {
        LocalDate a = LocalDate.ofEpochDay(w * 7L + 4);
        DateTimeFormatter f = DateTimeFormatter.ofPattern("yyyy.MM.dd");
        return f.format(a) + "-" + f.format(a.plusDays(6));
    }
}
