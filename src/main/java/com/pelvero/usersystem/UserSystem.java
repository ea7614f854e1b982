/*
 * Connects the native user-system layer to VelvonexSDK for init, login, logout, purchase and extra
 * event calls. Each entry point builds its request, often from a JSON string sent by native code,
 * and calls the SDK with a callback. In that callback the result is reported through
 * UserSystemCallback.nativeCallback as an action, a status code and a result string. mActivity and
 * isDebugMode are inherited from UserSystemBase. Malformed JSON is caught; for login and purchase
 * it becomes a fail result, and for extraAPI it is only printed.
 */
package com.pelvero.usersystem;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.flamingo.jni.usersystem.UserSystemBase;
import com.flamingo.jni.usersystem.UserSystemCallback;
import com.flamingo.jni.usersystem.UserSystemConfig;
import com.pelvero.ConstantDefines;
import com.pelvero.LogUtil;
import com.velvonex.sdk.common.UserInfo;
import com.velvonex.sdk.framework.VelvonexSDK;
import com.velvonex.sdk.framework.business.bean.User;
import com.velvonex.sdk.iapi.callback.ApiCallBack;
import com.velvonex.sdk.iapi.callback.InitResult;
import com.velvonex.sdk.iapi.callback.LoginResult;
import com.velvonex.sdk.iapi.callback.PayResult;
import com.velvonex.sdk.utils.Constants;
import com.velvonex.sdk.utils.Log;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bridges native user-system calls to VelvonexSDK. Results go back through
 * UserSystemCallback.nativeCallback as an action, a status and a JSON string.
 */
public class UserSystem extends UserSystemBase {
    /*
     * 初始化SDK
     */
    @Override
    public void initSDK() {
        // Neither outcome calls nativeCallback: success is only logged, and any status other than
        // INIT_SUCCESS or INIT_FAIL matches no case and does nothing.
        VelvonexSDK.newInstance().init(mActivity, new ApiCallBack<InitResult>() {
            @Override
            public void onFinished(int statusCode, InitResult initResult) {
                LogUtil.showLog("initSdk retCode = " + statusCode);
                switch (statusCode) {
                    case Constants.StatusCode.INIT_SUCCESS: {
                        LogUtil.showLog("sdk初始化成功");
                        // SDK初始化成功
                    }
                    break;

                    case Constants.StatusCode.INIT_FAIL: {
                        // SDK初始化失败，请退出游戏再试几次
                        LogUtil.showLog("sdk初始化失败");
                        // On failure the player gets a single-button dialog whose confirm handler
                        // shuts the game down.
                        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                        builder.setTitle("提示");
                        builder.setMessage("初始化失敗，請退出遊戲再次嘗試。");
                        builder.setPositiveButton("確認", new DialogInterface.OnClickListener(){
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // finish() is skipped when the activity is already closing, but
                                // killProcess runs either way, so the app ends in both cases.
                                if(!mActivity.isFinishing()) {
                                    mActivity.finish();
                                }
                                android.os.Process.killProcess(android.os.Process.myPid());
                            }
                        });
                        builder.create().show();
                    }
                    break;
                }
            }
        });
    }

    /*
     * 登陆
     */
    @Override
    public void login() {
        super.login();

        // The result arrives asynchronously, and each outcome below ends in a kActionLogin
        // callback, with either the token JSON or an empty string.
        VelvonexSDK.newInstance().login(new ApiCallBack<LoginResult>() {
            @Override
            public void onFinished(int retCode, LoginResult data) {
                LogUtil.showLog("login retCode = " + retCode + ", data = " + data);
                // retCode 0 reaches native code as a success. Any other result, or an exception
                // below, reaches it as a failure.
                switch (retCode) {
                    case Constants.StatusCode.LOGIN_SUCCESS: {
                        try {
                            // If data, its user info or the temp token is null, the
                            // NullPointerException from these calls or from URLEncoder.encode is
                            // caught below and reported as a failure.
                            UserInfo userInfo = data.getUserInfo();
                            LogUtil.showLog("登录成功,返回用户信息：" + userInfo);
                            String sessionId = userInfo.getTempToken();
                            JSONObject json = new JSONObject();
                            json.put("us_type", "velvonex_hw");
                            // The temp token is URL-encoded as UTF-8 before native code sees it;
                            // for example a+b/c= becomes a%2Bb%2Fc%3D. us_type is a fixed tag.
                            json.put("tokenKey", URLEncoder.encode(sessionId, "UTF-8"));
                            UserSystemCallback.getInstance().nativeCallback(
                                    UserSystemConfig.USAction.kActionLogin,
                                    UserSystemConfig.USStatusCode.kStatusSuccess,
                                    json.toString());

                        } catch (Exception ex) {
                            LogUtil.showLog("json异常,登陆失败!!");
                            ex.printStackTrace();
                            UserSystemCallback.getInstance().nativeCallback(
                                    UserSystemConfig.USAction.kActionLogin,
                                    UserSystemConfig.USStatusCode.kStatusFail,
                                    "");
                        }
                    }
                    break;
                    default:
                        UserSystemCallback.getInstance().nativeCallback(
                                UserSystemConfig.USAction.kActionLogin,
                                UserSystemConfig.USStatusCode.kStatusFail,
                                "");
                        break;
                }
            }
        });
    }

    /*
     * 注销
     */
    @Override
    public void logout() {
        // Reports success at once without calling VelvonexSDK.
        UserSystemCallback.getInstance().nativeCallback(
                UserSystemConfig.USAction.kActionLogout,
                UserSystemConfig.USStatusCode.kStatusSuccess,
                "");
    }

    /*
     * 调用SDK自定义的一些方法
     * @param flag
     * @param msg json字符串
     */
    @Override
    public void extraAPI(int flag, String msg) {
        LogUtil.showLog(String.format("flag: %d, msg:%s", flag, msg));
        // Only flags 100, 101 and 103 have cases; any other flag, such as SDK_RECORD_LEVEL_UPDATE
        // or SDK_RECORD_PAY, is only logged above.
        switch (flag) {
            case ConstantDefines.SDK_RECORD_CREATE_ROLE:
            case ConstantDefines.SDK_RECORD_ENTER_SERVER:
                try {
                    // All five keys must be present, because getString throws JSONException on a
                    // missing key. The catch only prints the trace, so nothing is uploaded and
                    // native code gets no reply.
                    JSONObject json = new JSONObject(msg);
                    String userId = json.getString("userId");
                    String roleId = json.getString("roleId");
                    String roleName = json.getString("roleName");
                    String serverId = json.getString("uServerId");
                    String roleLevel = json.getString("roleLevel");
                    Bundle bundle = new Bundle();
                    // Key names are changed for the SDK: uServerId becomes server_id and roleLevel
                    // becomes role_rank, which is carried as a string here but as an int in
                    // purchase.
                    bundle.putString("user_id", userId);
                    bundle.putString("role_id", roleId);
                    bundle.putString("role_name", roleName);
                    bundle.putString("server_id", serverId);
                    bundle.putString("role_rank", roleLevel);
                    // Only the two shared cases above reach this point, so one of the branches
                    // always sets action to the matching event code.
                    if (flag == ConstantDefines.SDK_RECORD_ENTER_SERVER) {
                        bundle.putInt("action", Constants.EventCode.ON_ENTER_SERVER);
                    } else if (flag == ConstantDefines.SDK_RECORD_CREATE_ROLE) {
                        bundle.putInt("action", Constants.EventCode.ON_ROLE_CREATE);
                    }
                    VelvonexSDK.newInstance().uploadUserData(bundle);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;

            case ConstantDefines.SDK_LOGIN_VERIFICATION:
                try {
                    // A missing uid, name or sessionId skips onLoginRsp, and the exception is only
                    // printed.
                    JSONObject json = new JSONObject(msg);
                    String uid = json.getString("uid");
                    String name = json.getString("name");
                    String sessionId = json.getString("sessionId");

                    User user = new User();
                    user.setUid(uid);
                    user.setName(name);
                    user.setSessionId(sessionId);
                    VelvonexSDK.newInstance().onLoginRsp(user);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /*
     * @param productInfo 支付参数
     * @param handle 支付句柄
     */
    @Override
    public void purchase(String productInfo, int handle) {
        // A null productInfo is only logged, and no purchase result is sent to native code for it.
        if (null == productInfo) {
            LogUtil.showLog("productInfo expected!");
        } else {
            try {
                // All eleven keys below are read before any SDK call, so a single missing or
                // mistyped key stops the purchase before pay is reached.
                JSONObject json = new JSONObject(productInfo);

                String roleID = json.getString("roleId");
                String roleName = json.getString("roleName");
                String serverID = json.getString("uServerId");
                String orderID = json.getString("orderId");
                String productID = json.getString("productId");
                String productName = json.getString("productName");
                String productDesc = json.getString("productDesc");
                // The decimal price is scaled to hundredths. For example, 0.29*100 is
                // 28.999999999999996 in double arithmetic; Math.round brings it to 29, where a
                // plain cast would give 28.
                int payMoney = (int) Math.round(json.getDouble("payMoney")*100);
                String notifyURL = json.getString("notifyURL");
                String token = json.getString("tokenKey");
                int roleLevel = json.getInt("roleLevel");
                // With isDebugMode set, the amount sent to the SDK is fixed at 10, whatever
                // payMoney held.
                if (isDebugMode) {
                    payMoney = 10;
                }
                LogUtil.showLog(String.format("支付参数: %s\n%s\n%s\n%s\n%s\n%s\n%s\n%s\n%s\n", orderID, roleID, roleName, serverID, productName, productID, productDesc, payMoney, notifyURL));

                Bundle bundle = new Bundle();
                bundle.putString("access_token", token);
                bundle.putString("role_id", roleID);
                bundle.putString("role_name", roleName);
                bundle.putInt("role_rank", roleLevel);
                bundle.putString("product_describe", productDesc);
                bundle.putString("product_id", productID);
                // The same productID is sent under both product_id and velvonex_product_id.
                // Currency and exchange_rate below are fixed, and amount is the hundredths value
                // computed above.
                bundle.putString("velvonex_product_id", productID);
                bundle.putString("product_name", productName);
                bundle.putString("cp_trade_no", orderID);
                bundle.putInt("exchange_rate", 10);
                bundle.putString("notify_url", notifyURL);
                bundle.putString("server_id", serverID);
                bundle.putInt("amount", payMoney);
                bundle.putString("currency_code", "USD");

                // The pay callback maps success, failure and cancel to the matching status with
                // result 1, -1 and -2. Any other retCode is only logged, and native code gets no
                // purchase callback for it.
                VelvonexSDK.newInstance().pay(bundle, new ApiCallBack<PayResult>() {
                    @Override
                    public void onFinished(int retCode, PayResult data) {
                        Log.d("startPay retCode = " + retCode + ", data = " + data);
                        switch (retCode) {
                            case Constants.StatusCode.PAY_SUCCESS: {
                                LogUtil.showLog("支付成功,返回支付信息：" + data);
                                UserSystemCallback.getInstance().nativeCallback(
                                        UserSystemConfig.USAction.kActionPurchase,
                                        UserSystemConfig.USStatusCode.kStatusSuccess,
                                        "{result:1}");
                            }
                            break;

                            case Constants.StatusCode.PAY_FAIL: {
                                LogUtil.showLog("支付失败, 失败原因：" + data);
                                UserSystemCallback.getInstance().nativeCallback(
                                        UserSystemConfig.USAction.kActionPurchase,
                                        UserSystemConfig.USStatusCode.kStatusFail,
                                        "{result:-1}");
                            }
                            break;
                            case Constants.StatusCode.PAY_CANCEL: {
                                LogUtil.showLog("支付取消");
                                UserSystemCallback.getInstance().nativeCallback(
                                        UserSystemConfig.USAction.kActionPurchase,
                                        UserSystemConfig.USStatusCode.kStatusCancel,
                                        "{result:-2}");
                            }
                            break;
                        }
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
                // Product info that lacks a key, or holds a wrong type, ends the purchase as a failure.
                UserSystemCallback.getInstance().nativeCallback(
                        UserSystemConfig.USAction.kActionPurchase,
                        UserSystemConfig.USStatusCode.kStatusFail,
                        "{result:-1}");
            }
        }
    }
}
