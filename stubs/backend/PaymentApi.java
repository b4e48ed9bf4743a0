// Stands in for the backend's /payment/* endpoints: each charge call records a pending recharge
// order and hands the app the pay vendor's order data carrying its order number; the vendor's
// server-to-server notice (/payment/notify, or /payment/paynownotify) marks it paid and credits the
// balance once (1 yuan = 1 coin).
package backend;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.*;

import static backend.Server.*;
import static backend.Store.*;

class PaymentApi {

    static void register() {
        route("/payment/alicharge", r -> {
            Charge c = charge(r.user(), amount(r.s("amount")), "支付宝", "A");
            String order = "partner=\"2088000000000000\"&seller_id=\"pay@zeroshop.example\"&out_trade_no=\"" + c.orderNo
                    + "\"&subject=\"" + (r.s("subject").isEmpty() ? "支付宝充值" : r.s("subject")) + "\"&body=\"零钱币充值\"&total_fee=\""
                    + c.amount + "\"&notify_url=\"" + host() + "/payment/notify\"&service=\"mobile.securitypay.pay\""
                    + "&payment_type=\"1\"&_input_charset=\"utf-8\"&it_b_pay=\"30m\"";
            return m("preStr", order + "&sign=\"" + md5(order + "merchant-key") + "\"&sign_type=\"MD5\"", "orderNo", c.orderNo);
        });
        route("/payment/wxcharge", r -> {
            Charge c = charge(r.user(), amount(r.s("amount")), "微信支付", "W");
            String appid = res("WX_APP_ID");
            String nonce = Long.toHexString(RND.nextLong()), ts = "" + System.currentTimeMillis() / 1000;
            // The prepay id here is the order number itself, unlike WeChat Pay, where the prepay
            // id is issued by WeChat's own unified-order call.
            String sign = md5("appid=" + appid + "&noncestr=" + nonce + "&package=Sign=WXPay&partnerid=1900000109&prepayid="
                    + c.orderNo + "&timestamp=" + ts + "&key=merchant-key").toUpperCase();
            return m("appid", appid, "partnerid", "1900000109", "prepayid", c.orderNo, "package", "Sign=WXPay",
                    "noncestr", nonce, "timestamp", ts, "sign", sign);
        });
        route("/payment/heepaycharge", r -> {
            Charge c = charge(r.user(), amount(r.s("amount")), "汇付宝", "H");
            return m("token_id", md5(c.orderNo + "heepay"), "agent_id", "1664502", "agent_bill_id", c.orderNo);
        });
        route("/payment/paynowcharge", PaymentApi::paynow);
        route("/payment/notify", PaymentApi::notifyPaid);
        route("/payment/paynownotify", PaymentApi::notifyPaid);
        route("/payment/chargelistn", r -> {
            User u = r.user();
            List<Object> l = new ArrayList<>();
            long total = 0;
            List<Charge> paid = new ArrayList<>();
            for (Charge c : charges) if (c.uid == u.id && c.status == 1) paid.add(c);
            paid.sort((a, b) -> Long.compare(b.time, a.time));
            for (Charge c : paid) {
                total += c.amount;
                l.add(m("time", fmt(c.time), "channel", c.channel, "amount", (long) c.amount));
            }
            return m("total", "" + total, "list", page(l, r));
        });
    }

    static int amount(String s) {
        try {
            double d = Double.parseDouble(s.trim());
            if (d >= 1 && d <= 100000 && d == Math.floor(d)) return (int) d;
        } catch (NumberFormatException ignored) {
        }
        throw fail("充值金额错误");
    }

    static Charge charge(User u, int amount, String channel, String prefix) {
        return newCharge(u, amount, channel, prefix + System.currentTimeMillis() + id());
    }

    static Charge newCharge(User u, int amount, String channel, String orderNo) {
        for (Charge c : charges) if (c.orderNo.equals(orderNo)) throw fail("订单号重复");
        Charge c = new Charge();
        c.orderNo = orderNo;
        c.uid = u.id;
        c.amount = amount;
        c.channel = channel;
        c.time = System.currentTimeMillis();
        charges.add(c);
        return c;
    }

    /** The app signs its own PayNow order (msg, url-encoded k=v&...); the order number is its mhtOrderNo. */
    static Object paynow(Req r) {
        User u = r.user();
        Map<String, String> f = new HashMap<>();
        for (String kv : URLDecoder.decode(r.s("msg"), StandardCharsets.UTF_8).split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) f.put(kv.substring(0, i), kv.substring(i + 1));
        }
        String no = f.getOrDefault("mhtOrderNo", "");
        int fen;
        try {
            fen = Integer.parseInt(f.getOrDefault("mhtOrderAmt", "").trim());
        } catch (NumberFormatException e) {
            throw fail("订单金额错误");
        }
        if (no.isEmpty() || fen < 100 || fen % 100 != 0) throw fail("订单信息错误");
        newCharge(u, fen / 100, "现在支付", no);
        return m("needcheckmsg", "mhtSignType=MD5&mhtSignature=" + md5(r.s("msg") + "&" + md5("merchant-key")));
    }

    /**
     * The web channel's cashier page, opened in the phone's browser with the app's uid and amount: it
     * records a pending order that the bank's notice (/payment/notify) pays.
     */
    static String webcharge(Map<String, String> p) {
        String text;
        try {
            User u = users.get(Long.parseLong(String.valueOf(p.get("uid"))));
            if (u == null) throw fail("用户不存在");
            Charge c = charge(u, amount(String.valueOf(p.get("amount"))), "网银支付", "B");
            text = "订单号：" + c.orderNo + "</p><p>充值金额：" + c.amount + "元（" + u.nickname.replace("<", "&lt;") + "）";
        } catch (NumberFormatException e) {
            text = "用户不存在";
        } catch (Fail f) {
            text = f.getMessage();
        }
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>网银支付</title></head><body>"
                + "<h3>网银支付</h3><p>" + text + "</p></body></html>";
    }

    /** The pay vendor's notice: marks the order paid and credits the balance, once. */
    static Object notifyPaid(Req r) {
        String no = r.s("orderNo").isEmpty() ? r.s("mhtOrderNo") : r.s("orderNo");
        for (Charge c : charges)
            if (c.orderNo.equals(no)) {
                if (c.status == 1) return ok(m("orderNo", no), "该订单已处理");
                c.status = 1;
                c.time = System.currentTimeMillis();
                users.get(c.uid).balance += c.amount;
                return ok(m("orderNo", no), "success");
            }
        throw new Fail(404, "订单不存在");
    }
}
