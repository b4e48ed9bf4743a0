// Stand-in for the pay plugin's trade-status client (a query to the plugin vendor's trade server).
// The stand-in server knows an order as paid only when BramelioPlugin recorded it so (a test asked
// for a paid payment); it then reports the order to the app's backend (<HOST>/payment/notify) once
// and answers A001. Any other order answers A003 (cancelled); a paid order whose notice fails gets
// no answer (null). A test may set the status the next query answers (setNextStatus).
package com.bramelio.plugin.core;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

import org.json.JSONObject;

public class DevPlatTradeClient {
    /** mhtOrderNo of each order paid but not yet queried -> the backend's notify URL. */
    private static final Map<String, String> paidOrders = new HashMap<String, String>();
    private static String nextStatus;

    /** For tests only: the next query answers this transStatus, e.g. one the trade server sends while it is still processing. */
    public static synchronized void setNextStatus(String transStatus) {
        nextStatus = transStatus;
    }

    public static synchronized void recordPaid(String mhtOrderNo, String notifyUrl) {
        paidOrders.put(mhtOrderNo, notifyUrl);
    }

    public static HashMap queryTradeStatus(String appId, String mhtOrderNo) {
        String notifyUrl, status;
        synchronized (DevPlatTradeClient.class) {
            notifyUrl = paidOrders.remove(mhtOrderNo);
            status = nextStatus;
            nextStatus = null;
        }
        HashMap<String, String> answer = new HashMap<String, String>();
        answer.put("mhtOrderNo", mhtOrderNo);
        if (status != null) {
            answer.put("transStatus", status);
        } else if (notifyUrl == null) {
            answer.put("transStatus", "A003");
        } else if (notifyPaid(notifyUrl, mhtOrderNo)) {
            answer.put("transStatus", "A001");
        } else {
            return null;
        }
        return answer;
    }

    /** POSTs orderNo to the notify URL; true when the backend answers code 200. */
    private static boolean notifyPaid(String notifyUrl, String orderNo) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(notifyUrl).openConnection();
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            c.getOutputStream().write(("orderNo=" + URLEncoder.encode(orderNo, "UTF-8")).getBytes("UTF-8"));
            Scanner body = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A");
            boolean ok = new JSONObject(body.hasNext() ? body.next() : "{}").optInt("code", 200) == 200;
            c.disconnect();
            return ok;
        } catch (Exception e) {
            return false;
        }
    }
}
