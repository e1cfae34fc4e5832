package com.wellebex.jsnative;

import static com.wellebex.jsnative.WeexPages.currentPage;
import static com.wellebex.jsnative.WeexPages.idleUntil;
import static com.wellebex.jsnative.WeexPages.instance;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;

import com.taobao.weex.WXSDKInstance;
import com.wellebex.frameworkgmu.GMUActivity;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** An http bundle's page listens to its host's dev server (port 8082) and reloads on its word. */
@RunWith(RobolectricTestRunner.class)
public class HotRefreshTest {

    @Test
    public void devServerMessageReloadsThePageAndAMissingOneIsReported() throws Exception {
        // The startPage points at the http bundle site, so the page tries to reach its host's dev
        // server; on this first open nothing listens yet.
        String url = "gmu://jsnative?startPage=" + WeexPages.bundleSite() + "/weex/index.js";
        GMUActivity main = Robolectric.buildActivity(GMUActivity.class).setup().get();
        WeexPages.openPage(main, url);
        // The failed connect is reported asynchronously, so the looper is idled until some toast
        // exists before its text is compared.
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("hot refresh connect error!", ShadowToast.getTextOfLatestToast());

        // started is released by onStart on the server thread, connected by onOpen once the page's
        // socket is accepted.
        final CountDownLatch started = new CountDownLatch(1);
        final CountDownLatch connected = new CountDownLatch(1);
        WebSocketServer dev = new WebSocketServer(new InetSocketAddress("127.0.0.1", 8082)) {
            @Override
            public void onStart() {
                started.countDown();
            }

            @Override
            public void onOpen(WebSocket conn, ClientHandshake handshake) {
                connected.countDown();
            }

            @Override
            public void onClose(WebSocket conn, int code, String reason, boolean remote) {
            }

            @Override
            public void onMessage(WebSocket conn, String message) {
            }

            @Override
            public void onError(WebSocket conn, Exception ex) {
            }
        };
        // Lets the bind succeed while an earlier socket on port 8082 still lingers.
        dev.setReuseAddr(true);
        dev.start();
        try {
            // Waits up to five seconds for the bind, so the page opened next finds a listener.
            started.await(5, TimeUnit.SECONDS);
            WeexPages.openPage(main, url);
            final CommonJsNativeFragment page = currentPage();
            // Both the first render and the socket connection must be complete, or the refresh
            // below would reach no client or race the first render.
            idleUntil(() -> instance(page).getTemplate() != null && connected.getCount() == 0);
            final WXSDKInstance first = instance(page);
            assertNotNull(first.getTemplate());

            dev.broadcast("refresh");
            // The reload runs asynchronously; a different instance object that already holds a
            // template marks it as finished.
            idleUntil(() -> instance(page) != first && instance(page).getTemplate() != null);
            assertNotSame(first, instance(page));
            // An equal template shows the reload rendered the same bundle again.
            assertEquals(first.getTemplate(), instance(page).getTemplate());
        } finally {
            // Stopping in finally releases port 8082 even when an assertion above fails.
            dev.stop();
        }
    }
}
