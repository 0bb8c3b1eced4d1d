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

    private boolean isLogin = false;

    private String token = "";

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
                    JSONObject m_jsonObject = new JSONObject(jsParams);
                    MPayInfo info = new MPayInfo();
                    info.setDmoney(Float.parseFloat(m_jsonObject.optString("money")));
                    info.setDoid(m_jsonObject.optString("order_id"));
                    info.setDrid(m_jsonObject.optString("role_id"));
                    info.setDrname(m_jsonObject.optString("role_name"));
                    info.setDrlevel(m_jsonObject.optInt("role_level"));
                    info.setDsid(m_jsonObject.optString("server_id"));
                    info.setDsname(m_jsonObject.optString("server_name"));
                    info.setProductName(m_jsonObject.optString("product_name"));
                    info.setPartyName(m_jsonObject.optString("party_name"));
                    info.setProductId(m_jsonObject.optString("product_id"));
                    info.setProductDesc(m_jsonObject.optString("product_desc"));
                    info.setDext(m_jsonObject.optString("dext"));
                    // role
                    info.setRoleType("无");
                    info.setRoleGender("无");
                    // party
                    info.setPartyId("0");
                    info.setPartyRank("0");
                    // product
                    info.setProductNum(1);
                    info.setAccess_token(token);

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
                    JSONObject m_jsonObject = new JSONObject(jsParams);
                    HashMap<String, String> roleInfo = new HashMap<>();

                    roleInfo.put("roleId", m_jsonObject.optString("role_id"));
                    roleInfo.put("roleName", m_jsonObject.optString("role_name"));
                    roleInfo.put("roleLevel", m_jsonObject.optInt("role_level") + "");
                    roleInfo.put("serverId", m_jsonObject.optString("server_id"));
                    roleInfo.put("serverName", m_jsonObject.optString("server_name"));
                    roleInfo.put("balance", "0");
                    roleInfo.put("vip", "0");
                    roleInfo.put("partyName", m_jsonObject.optString("party_name"));
                    roleInfo.put("extra", m_jsonObject.optString("extra"));
                    roleInfo.put("timeCreate", m_jsonObject.optString("create_time"));
                    roleInfo.put("timeLevelUp", m_jsonObject.optString("level_up_time"));

                    switch (m_jsonObject.optInt("action")) {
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
