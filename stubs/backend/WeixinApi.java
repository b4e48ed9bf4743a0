// Stands in for the WeChat OAuth server (api.weixin.qq.com) paths the app calls at WeChat login:
// /sns/oauth2/access_token turns the authorization code ("<user>.<once>", as the WeChat stand-in
// makes it) into an access token (from the whole code) and an openid (from the stable user part
// alone, so one phone's WeChat user is one openid), /sns/userinfo answers that user's profile.
// Errors come in WeChat's {errcode, errmsg} form.
package backend;

import java.util.Map;

import static backend.Server.*;
import static backend.Store.*;

class WeixinApi {

    static Object handle(String path, Map<String, String> p) {
        if (path.equals("/sns/oauth2/access_token")) {
            String code = p.getOrDefault("code", "");
            if (!res("WX_APP_ID").equals(p.get("appid")) || !res("WX_APPSECRET").equals(p.get("secret")))
                return m("errcode", 40125, "errmsg", "invalid appid or secret");
            if (code.isEmpty() || !"authorization_code".equals(p.get("grant_type")))
                return m("errcode", 40029, "errmsg", "invalid code");
            // Unlike WeChat, where a code works only once, this stub accepts the same code again
            // and returns the same token and openid.
            String token = "wxat" + md5("token:" + code), openid = "o" + md5("openid:" + code.split("\\.")[0]).substring(0, 27);
            wxTokens.put(token, openid);
            return m("access_token", token, "expires_in", 7200, "refresh_token", "wxrt" + md5("refresh:" + code),
                    "openid", openid, "scope", "snsapi_userinfo");
        }
        if (path.equals("/sns/userinfo")) {
            String openid = wxTokens.get(p.getOrDefault("access_token", ""));
            if (openid == null || !openid.equals(p.get("openid"))) return m("errcode", 40001, "errmsg", "invalid credential");
            return m("openid", openid, "nickname", "微信用户" + openid.substring(openid.length() - 4), "sex", 1,
                    "province", "", "city", "", "country", "CN", "headimgurl", img("green.png"), "privilege", new String[0]);
        }
        return m("errcode", 40066, "errmsg", "invalid url");
    }
}
