/*
 * Robolectric tests of the game WebView's request interception and crash handling. They call the
 * system WebViewClient that sits on the inner WebView, as the WebView itself would, so the calls
 * go through to the project's client. One test checks that the bundled game page is served only at
 * its listed version; the other that a lost render process blanks the view and asks the app to
 * reload.
 */
package com.aldavio.h5game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.aldavio.sdk.msdk.model.SDKConstant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class H5GameWebViewTest {
    private final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    private final H5GameWebView game = activity.findViewById(R.id.mir_wv_h5);
    private final WebView inner = (WebView) game.getView();
    // the system client that X5 puts on its inner view, handing on to the project's client
    private final WebViewClient client = shadowOf(inner).getWebViewClient();

    /**
     * A main-frame GET with no headers; only the URL varies between calls.
     */
    private static WebResourceRequest request(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return null; }
        };
    }

    private static byte[] bytes(InputStream in) throws Exception {
        // Reads the whole stream and closes it, so two bodies can be compared byte for byte.
        try (InputStream stream = in) {
            return stream.readAllBytes();
        }
    }

    @Test
    public void bundledGamePageIsServedAtItsVersionOnly() throws Exception {
        // The game URL at the bundled version must come from assets/game/index.html as text/html.
        WebResourceResponse page = client.shouldInterceptRequest(inner, request(SDKConstant.GAME_URL));
        assertEquals("text/html", page.getMimeType());
        assertArrayEquals(bytes(activity.getAssets().open("game/index.html")), bytes(page.getData()));

        // Changing ?v=1 to ?v=2 makes the version disagree with the table, so null is expected and
        // the WebView loads the page itself.
        String otherVersion = SDKConstant.GAME_URL.replace("?v=1", "?v=2");
        assertNull(client.shouldInterceptRequest(inner, request(otherVersion)));
    }

    @Test
    public void goneRenderProcessBlanksTheViewAndAsksToReload() {
        Object[] reloaded = new Object[1];
        game.setOnRequireToReloadUrlListener(view -> reloaded[0] = view);
        // Returning true means the crash was handled; with false the platform ends the app.
        assertTrue(client.onRenderProcessGone(inner, new RenderProcessGoneDetail() {
            public boolean didCrash() { return true; }
            public int rendererPriorityAtExit() { return 0; }
        }));
        // The reload listener gets the outer game view, and the inner view is left on about:blank.
        assertSame(game, reloaded[0]);
        assertEquals("about:blank", shadowOf(inner).getLastLoadedUrl());
    }
}
