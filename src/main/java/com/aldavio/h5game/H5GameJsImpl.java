/*
 * Turns calls from the game page's script into SIM SDK calls. Each call runs on the UI thread of
 * the Activity that owns mWebView, so setWebView must be given a WebView whose context is an
 * Activity before the page calls in. login picks either a first SDK login or an account change,
 * using isLogin. It stores the returned login_token and reports back by running on_login_success
 * in the page. pay and uploadUserData parse a JSON string from the page into an MPayInfo order or
 * a role map, and pay attaches the stored token.
 */
package com.aldavio.h5game;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.aldavio.h5game.utils.LogUtil;
import com.aldavio.sdk.msdk.SIMGameSDK;
import com.aldavio.sdk.msdk.api.callback.SIMResultListener;
import com.aldavio.sdk.msdk.model.pay.MPayInfo;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class H5GameJsImpl extends H5GameJsInterface {

    /**
     * Starts false and becomes true after the first successful login or account change. Nothing
     * here sets it back, so every later login() call goes to changeAccount.
     */
    private boolean isLogin = false;

    /**
     * Holds the login_token from the latest successful login or account change. Until then it
     * stays empty, and pay sends the empty string as the access token.
     */
    private String token = "";

    /**
     * Builds JSON object text from the SDK result Bundle, to be pasted as a literal argument into
     * a javascript: URL. A key missing from the Bundle yields null, which JSONObject.put drops, so
     * the page does not see that key. Example: token t1, appid a1 and cchid c1 give
     * {"token":"t1","appid":"a1","cchid":"c1"}.
     */
    private String makeCallbackParams(Bundle data) {

        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("token", data.getString("login_token"));
            jsonObject.put("appid", data.getString("appid"));
            jsonObject.put("cchid", data.getString("cchid"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject.toString();
    }

    @Override
    @JavascriptInterface
    public void login() {
        LogUtil.d("h5 login start");
        ((Activity) mWebView.getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (isLogin) {
                    SIMGameSDK.getInstance().changeAccount(mWebView.getContext(), new SIMResultListener() {
                        @Override
                        public void onSuccess(Bundle data) {
                            LogUtil.d("h5 changeAccount 成功");
                            isLogin = true;
                            token = data.getString("login_token");
                            // Sim 成功回调，执行h5 回调函数

                            mWebView.post(new Runnable() {
                                @Override
                                public void run() {
                                    LogUtil.d("js callback params = " + makeCallbackParams(data));
                                    mWebView.loadUrl("javascript:on_login_success(" + makeCallbackParams(data) + ")");
                                }
                            });
                        }

                        @Override
                        public void onFail(int code, String errMsg) {
                            // A failed change only shows the SDK message as a toast. The page gets
                            // no callback, and isLogin and token keep their old values.
                            Toast.makeText(mWebView.getContext(), errMsg, Toast.LENGTH_SHORT).show();
                        }
                    });
                } else {

                    SIMGameSDK.getInstance().login(mWebView.getContext(), new SIMResultListener() {
                        @Override
                        public void onSuccess(Bundle data) {
                            LogUtil.d("h5 login 成功");
                            isLogin = true;
                            token = data.getString("login_token");
                            // Sim 成功回调，执行h5 回调函数

                            mWebView.post(new Runnable() {
                                @Override
                                public void run() {
                                    LogUtil.d("js callback params = " + makeCallbackParams(data));
                                    mWebView.loadUrl("javascript:on_login_success(" + makeCallbackParams(data) + ")");

                                }
                            });

                        }

                        /**
                         * doc : 登录失败(回调)
                         *
                         * @param code:错误码
                         * @param errMsg:错误信息
                         */
                        @Override
                        public void onFail(int code, String errMsg) {
                            // Toast only; isLogin stays false, so the next call tries login again.
                            Toast.makeText(mWebView.getContext(), errMsg, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
    }

    @Override
    @JavascriptInterface
    public void pay(final String jsParams) {
        LogUtil.d("h5 buy Params = " + jsParams);
        ((Activity) mWebView.getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject jsonObject = new JSONObject(jsParams);
                    MPayInfo info = new MPayInfo();
                    info.setDmoney(Float.parseFloat(jsonObject.optString("money")));
                    info.setDoid(jsonObject.optString("order_id"));
                    info.setDrid(jsonObject.optString("role_id"));
                    info.setDrname(jsonObject.optString("role_name"));
                    // optInt yields 0 when role_level is absent or not a number, and absent
                    // optString fields yield "".
                    info.setDrlevel(jsonObject.optInt("role_level"));
                    info.setDsid(jsonObject.optString("server_id"));
                    info.setDsname(jsonObject.optString("server_name"));
                    info.setProductName(jsonObject.optString("product_name"));
                    info.setPartyName(jsonObject.optString("party_name"));
                    info.setProductId(jsonObject.optString("product_id"));
                    info.setProductDesc(jsonObject.optString("product_desc"));
                    info.setDext(jsonObject.optString("dext"));
                    // role
                    info.setRoleType("无");
                    info.setRoleGender("无");
                    // party
                    info.setPartyId("0");
                    info.setPartyRank("0");
                    // product
                    info.setProductNum(1);
                    info.setAccess_token(token);

                    // Both result callbacks are empty, so the page is not told how the payment
                    // ended.
                    SIMGameSDK.getInstance().pay(mWebView.getContext(), info, new SIMResultListener() {

                        @Override
                        public void onSuccess(Bundle data) {
                        }

                        @Override
                        public void onFail(int code, String errMsg) {

                        }
                    });
                } catch (JSONException | NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    @JavascriptInterface
    public void uploadUserData(final String jsParams) {
        LogUtil.d("h5 uploadUserData Params = "+ jsParams);
        ((Activity) mWebView.getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject jsonObject = new JSONObject(jsParams);
                    HashMap<String, String> roleInfo = new HashMap<>();

                    roleInfo.put("roleId", jsonObject.optString("role_id"));
                    roleInfo.put("roleName", jsonObject.optString("role_name"));
                    // role_level passes through optInt and back to text, so a missing or
                    // non-numeric level is sent as "0".
                    roleInfo.put("roleLevel", jsonObject.optInt("role_level") + "");
                    roleInfo.put("serverId", jsonObject.optString("server_id"));
                    roleInfo.put("serverName", jsonObject.optString("server_name"));
                    // Balance and VIP are always sent as "0", whatever the page's JSON holds.
                    roleInfo.put("balance", "0");
                    roleInfo.put("vip", "0");
                    roleInfo.put("partyName", jsonObject.optString("party_name"));
                    roleInfo.put("extra", jsonObject.optString("extra"));
                    roleInfo.put("timeCreate", jsonObject.optString("create_time"));
                    roleInfo.put("timeLevelUp", jsonObject.optString("level_up_time"));

                    // 1 calls enterGameInfo, 2 createRoleInfo and 3 upgradeRoleInfo. Any other
                    // value, including a missing action that optInt turns into 0, builds the map
                    // but sends nothing.
                    switch (jsonObject.optInt("action")) {
                        case 1:
                            SIMGameSDK.getInstance().enterGameInfo(roleInfo);
                            break;
                        case 2:
                            SIMGameSDK.getInstance().createRoleInfo(roleInfo);
                            break;
                        case 3:
                            SIMGameSDK.getInstance().upgradeRoleInfo(roleInfo);
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
