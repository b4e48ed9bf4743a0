/*
 * Builds a GET JsonObjectRequest with three parameters, including a non-ASCII value. It checks
 * that building the request adds a sign entry to the same params map and puts every parameter,
 * sign included, into the query of the GET URL.
 */
package com.galnera.zeroshop.volleyutils;

import com.galnera.zeroshop.AppRunner;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(AppRunner.class)
public class RequestSignTest {

    @Test
    public void signIsMd5OfSortedParamsAndKeyAndGoesIntoTheGetUrl() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("name", "零");
        params.put("b", "2");
        params.put("a", "1");
        // The constructor alone signs the parameters and builds the URL; the test never sends the
        // request.
        JsonObjectRequest req = new JsonObjectRequest(RuntimeEnvironment.getApplication(), Request.Method.GET,
                "/common/x", params) {
            @Override
            public void onResponse(JSONObject response) {
            }
        };
        // md5("a=1" + "b=2" + "name=零" + md5("zeroshop") + "c0l0rful-k3y"), computed outside the app
        String sign = "a45e019f0666d14b2beed448003f7c79";
        // The map passed to the constructor is changed: the sign is added to it.
        assertEquals(sign, params.get("sign"));
        String url = req.request.getUrl();
        // The relative path is resolved against the app's server address.
        assertTrue(url, url.startsWith("http://localhost:8787/common/x?"));
        assertTrue(url, url.contains("sign=" + sign));
        // Non-ASCII values appear percent-encoded as UTF-8 in the query.
        assertTrue(url, url.contains("name=%E9%9B%B6"));
    }
}
