package backend;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

/**
 * Routes the app's calls to WeChat's OAuth host (api.weixin.qq.com), which can't be had here, to the backend
 * replacement that stands in for it. Other https hosts get no network, as on this closed machine.
 */
public final class WeixinRoute {
    private static boolean installed;

    public static synchronized void install() {
        // The JVM accepts a URL stream handler factory once and throws on a second set, so later
        // tests skip it.
        if (installed) return;
        installed = true;
        // Null for every other protocol leaves http and the rest on the JVM's own handlers.
        URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
            @Override
            protected URLConnection openConnection(URL u) throws IOException {
                if (!"api.weixin.qq.com".equals(u.getHost())) throw new IOException("no network to " + u.getHost());
                return new URL(Server.host() + u.getFile()).openConnection();
            }
        });
    }
}
