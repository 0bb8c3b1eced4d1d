/*
 * Robolectric tests for the JavaScript bridge that the activity registers on the game's inner
 * WebView. Each test starts a fresh activity, calls the bridge as the page would, and checks
 * either the javascript: URL loaded back into the page or the SDK calls collected by
 * MainActivityTest.sdkLog. Login must run before pay, because pay takes the login token.
 */
package com.aldavio.h5game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.webkit.WebView;

import com.aldavio.sdk.msdk.SIMGameSDK;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class H5GameJsImplTest {
    private WebView page;
    private H5GameJsImpl bridge;

    private void start() {
        // A new activity per test, so earlier tests leave no bridge or page state behind; the
        // bridge is found under the name it was registered with.
        page = MainActivityTest.innerView(Robolectric.buildActivity(MainActivity.class).setup().get());
        bridge = (H5GameJsImpl) shadowOf(page).getJavascriptInterface(H5GameJsInterface.INTERFACE_NAME);
    }

    private String lastUrl() {
        // Runs work queued on the main looper first, so a callback posted there has reached the
        // page before the last URL is read.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(page).getLastLoadedUrl();
    }

    private JSONObject login() throws Exception {
        bridge.login();
        String url = lastUrl();
        assertTrue(url, url.startsWith("javascript:on_login_success(") && url.endsWith(")"));
        // Strips the call prefix and the closing parenthesis, leaving the JSON argument; e.g.
        // "javascript:on_login_success({\"appid\":\"x\"})" gives {"appid":"x"}.
        return new JSONObject(url.substring("javascript:on_login_success(".length(), url.length() - 1));
    }

    @Test
    public void loginAndThenChangeAccountCallThePageBack() throws Exception {
        start();
        JSONObject first = login();
        assertEquals("h5game-local-appkey", first.getString("appid"));
        assertEquals("0", first.getString("cchid"));
        assertTrue(first.getString("token").length() > 0);
        // A first login must not go through changeAccount.
        assertFalse(MainActivityTest.sdkLog().contains("changeAccount"));

        JSONObject second = login();
        // A second login on the same bridge must switch accounts and hand the page a new token.
        assertTrue(MainActivityTest.sdkLog().contains("changeAccount"));
        assertNotEquals(first.getString("token"), second.getString("token"));
    }

    @Test
    public void loginBeforeTheSdkIsInitialisedShowsTheFailure() {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network at start, the SDK is expected to be uninitialised, so login fails
        // with a toast and nothing is loaded into the page.
        shadowOf(manager).setActiveNetworkInfo(null);
        start();
        bridge.login();
        assertEquals("SDK not initialised", ShadowToast.getTextOfLatestToast());
        assertNull(lastUrl());
    }

    @Test
    public void payHandsTheOrderAndTheLoginTokenToTheSdk() throws Exception {
        start();
        String token = login().getString("token");
        bridge.pay("{\"money\":\"6\",\"order_id\":\"o1\",\"role_id\":\"r1\",\"role_level\":12,"
                + "\"product_id\":\"p1\",\"product_name\":\"gems\"}");
        String log = MainActivityTest.sdkLog();
        // Expected mapping: money "6" becomes dmoney 6.0, role_level 12 becomes drlevel 12,
        // productNum is 1 though the JSON gives no count, and access_token is the token from
        // login.
        for (String field : new String[]{"dmoney=6.0", "doid=o1", "drid=r1", "drlevel=12", "productName=gems",
                "productId=p1", "productNum=1", "access_token=" + token}) {
            assertTrue(field, log.contains(field));
        }
    }

    @Test
    public void payWithBadJsonOrNoMoneyReachesNoSdk() {
        start();
        bridge.pay("{not json");
        bridge.pay("{\"order_id\":\"o2\"}");
        // Neither JSON that cannot be parsed nor an order without money may reach the SDK's pay.
        assertFalse(MainActivityTest.sdkLog().contains("pay"));
    }

    private List<String> roleCalls() {
        List<String> calls = new ArrayList<>();
        for (String line : MainActivityTest.sdkLog().split("\n")) {
            // Matches the log lines of enterGameInfo, createRoleInfo and upgradeRoleInfo, each of
            // which ends in "Info ".
            if (line.contains("Info ")) {
                calls.add(line);
            }
        }
        return calls;
    }

    @Test
    public void roleDataGoesToTheSdkCallOfItsAction() {
        start();
        String role = "\"role_id\":\"r1\",\"role_name\":\"hero\",\"role_level\":3,\"server_id\":\"s1\"}";
        bridge.uploadUserData("{\"action\":1," + role);
        bridge.uploadUserData("{\"action\":2," + role);
        bridge.uploadUserData("{\"action\":3," + role);
        List<String> calls = roleCalls();
        // Actions 1, 2 and 3 map in that order to entering the game, creating a role and upgrading
        // it; each call also carries vip=0, which the JSON does not set.
        String[] expected = {"enterGameInfo ", "createRoleInfo ", "upgradeRoleInfo "};
        assertEquals(3, calls.size());
        for (int i = 0; i < 3; i++) {
            assertTrue(calls.get(i), calls.get(i).startsWith(expected[i]));
            for (String entry : new String[]{"roleId=r1", "roleName=hero", "roleLevel=3", "serverId=s1", "vip=0"}) {
                assertTrue(entry, calls.get(i).contains(entry));
            }
        }
    }

    @Test
    public void roleDataOfAnUnknownActionReachesNoSdkCall() {
        start();
        // Action 4 has no SDK call, so no role data may be logged.
        bridge.uploadUserData("{\"action\":4,\"role_id\":\"r1\"}");
        assertTrue(roleCalls().isEmpty());
    }

    @Test
    public void sdkLogoutSendsThePageBackToLogin() {
        start();
        // A logout from the SDK side must send the page back to its login screen.
        SIMGameSDK.getInstance().logout();
        assertEquals("javascript:on_back_to_login()", lastUrl());
    }
}
