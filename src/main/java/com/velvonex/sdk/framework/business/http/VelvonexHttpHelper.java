/*
 * Sends the SDK's account, payment and activity requests over HTTP and turns each JSON reply into
 * a status code plus a result object, delivered through an ApiCallBack. Each public method picks
 * the test or production host from Constants.DEBUG and builds form parameters from the caller's
 * Bundle or from SdkInfo, DeviceInfo and AccountManager. It posts through the one shared
 * asynchronous client, and its handler treats a ret of "0" as a refusal and any other ret as
 * success. Login-type successes write the account into AccountManager before the callback fires,
 * and regist chains straight into login.
 */
package com.velvonex.sdk.framework.business.http;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;

import com.velvonex.sdk.R;
import com.velvonex.sdk.common.DeviceInfo;
import com.velvonex.sdk.common.SdkInfo;
import com.velvonex.sdk.common.UserInfo;
import com.velvonex.sdk.framework.business.bean.RoleInfo;
import com.velvonex.sdk.framework.business.login.AccountManager;
import com.velvonex.sdk.iapi.callback.ApiCallBack;
import com.velvonex.sdk.iapi.callback.FacebookResult;
import com.velvonex.sdk.iapi.callback.LoginResult;
import com.velvonex.sdk.iapi.callback.PayResult;
import com.velvonex.sdk.utils.Constants;
import com.velvonex.sdk.utils.Log;
import com.velvonex.sdk.utils.StringUtil;
import com.velvonex.sdk.utils.UIUtil;
import com.velvonex.sdk.utils.UrlParmasUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no instance state; every method is static and works through the static fields below.
 * Nothing here is synchronized, so the retry counter is read and written on whichever thread runs
 * the response handlers and the delayed retries.
 */
public class VelvonexHttpHelper {

    /**
     * One client carries every request from every method, so any setting on it (timeouts, headers,
     * pool) applies to all of them. Each post returns at once, and the answer arrives later in the
     * JsonHttpResponseHandler passed with it.
     */
    private static AsyncHttpClient client = new AsyncHttpClient();

    /**
     * Keys shared between the caller's Bundle, the form parameters and reply parsing. USER_NAME
     * and PASSWORD are read from the Bundle and also sent to the server under the same name, so
     * renaming one changes both sides.
     */
    private static final String USER_NAME = "user_name";
    private static final String PASSWORD = "password";
    private static final String TEMP_TOKEN = "tmp_token";
    /**
     * Every reply is parsed as a JSON object whose ret field picks the branch: "0" means refused
     * with a reason in msg, and any other value means success with data under content.
     */
    private static final String RET = "ret";
    private static final String MSG = "msg";
    private static final String CONTENT = "content";
    /**
     * Retry counter for confirmOrderInfo, starting at 1. The first post fails with the counter at
     * 1, so a resubmission is scheduled 2000 ms later and the counter becomes 2. Failures at 2 and
     * at 3 schedule two more. The fourth failure sees 4, fails the <= 3 test, resets to 1 and
     * reports 206. That makes one original request plus three retries, with about 6 s of waiting.
     * Being static, the count is shared by every confirmOrderInfo call in progress at the same
     * time.
     */
    private static int RETRY_COUNT = 1;

    /**
     * @param errorMsgId 错误信息id
     * @param params     替换错误信息中format标志字符串内容参数
     * @return 错误信息
     */
    private static String getErrorMsg(Context context, int errorMsgId, Object... params) {
        // Loads the string resource and fills its format placeholders from params. The
        // network-error string receives the throwable's message, and the order-error strings
        // receive the server's msg text.
        return context.getString(errorMsgId, params);
    }

    /**
     * 登录服务器
     */
    public static void login(final Context context, final Bundle loginBundle, final ApiCallBack<LoginResult> apiCallBack) {
        // Chooses the test host when Constants.DEBUG is set and the production host otherwise;
        // every method below repeats this choice with its own path.
        String url;
        if (Constants.DEBUG) {
            url = "https://account-test.example/oauth/authorize";
        } else {
            url = "https://account.example/oauth/authorize";
        }
        RequestParams params = new RequestParams();
        String password;
        // A true is_md5_password means the Bundle already holds the password in the form the
        // server takes, so it is sent as is. A missing flag reads as false, so by default the raw
        // password goes through StringUtil.generatePassword first. regist sets the flag to false
        // before chaining here.
        if (loginBundle.getBoolean("is_md5_password")) {
            password = loginBundle.getString(PASSWORD);
        } else {
            password = StringUtil.generatePassword(loginBundle.getString(PASSWORD));
        }
        // Only the password is transformed; the user name is sent exactly as the Bundle holds it.
        params.put(USER_NAME, loginBundle.getString(USER_NAME));
        params.put(PASSWORD, password);
        // extra_data carries the device description. This method sends getDeviceInfoNew, while
        // regist, guestLogin, otherPlatformLogin and getOrderInfo send getDeviceInfo instead.
        params.put("extra_data", DeviceInfo.getInstance(context).getDeviceInfoNew());
        // App id and channel come from the caller's Bundle here; some methods below read them from
        // SdkInfo instead.
        params.put("jh_app_id", loginBundle.getString("jh_app_id"));
        params.put("jh_channel", loginBundle.getString("jh_channel"));
        // Every request in this class appends the device language under l.
        params.put("l", StringUtil.getLocalLanguage());
        Log.d("VelvonexHttpHelper invoke login, the user name is " + loginBundle.getString(USER_NAME));
        Log.d("the url is = " + url);
        // The handler captures this value and stores it in the saved UserInfo, so the stored
        // password is the one sent to the server, not the raw input.
        final String finalPassword = password;
        // Form-encoded POST. The handler runs after this method has returned, so the caller learns
        // the outcome only through apiCallBack.
        client.post(url, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Log.d("VelvonexHttpHelper login onSuccess,the statusCode is " + statusCode
                        + ", the response data is " + response.toString());
                try {
                    // getString turns a numeric ret into text, so both 0 and "0" take the failure
                    // branch. A reply with no ret throws JSONException and ends in the
                    // server-error callback below.
                    if (response.getString(RET).equals("0")) {
                        // A refused login is shown to the user as a short toast with the server
                        // text, and the same text is passed back in the result message.
                        UIUtil.showShortToast(context, response.getString(MSG));
                        apiCallBack.onFinished(Constants.StatusCode.LOGIN_FAIL, new LoginResult(new UserInfo(), response.getString(MSG)));
                    } else {
                        // Nick name and user name both come from the request Bundle, and only the
                        // temporary token is read from the reply. A success reply without content
                        // or tmp_token therefore falls into the catch and reports LOGIN_FAIL.
                        UserInfo userInfo = new UserInfo();
                        userInfo.setNickName(loginBundle.getString(USER_NAME));
                        userInfo.setUserName(loginBundle.getString(USER_NAME));
                        userInfo.setTempToken(response.getJSONObject(CONTENT).getString(TEMP_TOKEN));
                        userInfo.setPassword(finalPassword);
                        // user_type comes from the Bundle and reads 0 when absent; regist puts
                        // OFFICIAL here before chaining into this method.
                        userInfo.setUserType(loginBundle.getInt("user_type"));
                        //游客模式不保存
                        if (userInfo.getUserType() != Constants.UserType.GUEST) {
                            AccountManager.newInstance(context).saveUserInfo(userInfo);
                        }
                        // Only this success result carries a filled UserInfo. Every failure path
                        // passes a fresh empty UserInfo, so the status code is the thing to check
                        // before reading the user.
                        apiCallBack.onFinished(Constants.StatusCode.LOGIN_SUCCESS, new LoginResult(userInfo, ""));
                    }
                } catch (JSONException e) {
                    // Any missing or mistyped field in the reply lands here. It reports LOGIN_FAIL
                    // with the generic server-error text and, unlike a refusal, shows no toast.
                    e.printStackTrace();
                    apiCallBack.onFinished(Constants.StatusCode.LOGIN_FAIL, new LoginResult(new UserInfo(),
                            getErrorMsg(context, R.string.velvonex_server_error)));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // Failure path whose body was plain text rather than JSON. The text is only
                // logged, and the throwable's message fills the placeholder in the network-error
                // string.
                Log.e("VelvonexHttpHelper login onFailure,the statusCode is " + statusCode
                        + ",the responseString is " + responseString);
                apiCallBack.onFinished(Constants.StatusCode.LOGIN_FAIL, new LoginResult(new UserInfo(),
                        getErrorMsg(context, R.string.velvonex_net_error, throwable.getMessage())));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // The base implementation is called first. The JSON error body itself is not
                // inspected beyond that, so any message the server put in it does not reach the
                // caller.
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Log.e("VelvonexHttpHelper login onFailure,the statusCode is " + statusCode
                        + ",the error message is " + throwable.getMessage());
                apiCallBack.onFinished(Constants.StatusCode.LOGIN_FAIL, new LoginResult(new UserInfo(),
                        getErrorMsg(context, R.string.velvonex_net_error, throwable.getMessage())));
            }
        });
    }


    /**
     * 服务器注册
     */
    public static void regist(final Context context, final Bundle data, final ApiCallBack<LoginResult> apiCallBack) {
        // Registers an account, stores it locally, reports REGIST_SUCCESS, then at once logs in
        // with the same Bundle. On success apiCallBack therefore fires twice: once for
        // registration and once more with the login outcome.
        String url;
        if (Constants.DEBUG) {
            url = "https://account-test.example/user/userReg";
        } else {
            url = "https://account.example/user/userReg";
        }
        RequestParams params = new RequestParams();
        // 加密密码
        final String password = StringUtil.generatePassword(data.getString(PASSWORD));
        // The Bundle must hold the raw password, since it is transformed above before being sent.
        params.put(USER_NAME, data.getString(USER_NAME));
        params.put(PASSWORD, password);
        params.put("extra_data", DeviceInfo.getInstance(context).getDeviceInfo());
        // time and sign must already be in the Bundle; this method sends them without computing or
        // checking the signature.
        params.put("time", data.getString("time"));
        params.put("jh_app_id", data.getString("jh_app_id"));
        params.put("jh_channel", data.getString("jh_channel"));
        params.put("sign", data.getString("sign"));
        params.put("l", StringUtil.getLocalLanguage());
        Log.d("VelvonexHttpHelper invoke register, the user name is " + data.getString(USER_NAME));
        Log.d("the url is " + url);
        client.post(url, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Log.d("VelvonexHttpHelper register onSuccess,the statusCode is " + statusCode
                        + ", the response data is " + response.toString());
                try {
                    // A refused registration reports REGIST_FAIL with the server text but, unlike
                    // login, shows no toast.
                    if (response.getString(RET).equals("0")) {
                        apiCallBack.onFinished(Constants.StatusCode.REGIST_FAIL, new LoginResult(new UserInfo(),
                                response.getString(MSG)));
                    } else {
                        // The account is built from the request Bundle alone; the registration
                        // reply is read only for ret.
                        UserInfo userInfo = new UserInfo();
                        userInfo.setNickName(data.getString(USER_NAME));
                        userInfo.setUserName(data.getString(USER_NAME));
                        // Saving happens while the object holds the transformed password. The
                        // password is then switched back to the raw input before the callback, so
                        // storage keeps the sent form and the caller's result gets what the user
                        // typed.
                        userInfo.setPassword(password);
                        AccountManager.newInstance(context).saveUserInfo(userInfo);
                        userInfo.setPassword(data.getString(PASSWORD));
                        apiCallBack.onFinished(Constants.StatusCode.REGIST_SUCCESS, new LoginResult(userInfo, ""));
                        Log.d("VelvonexHttpHelper register success, invoke login");
                        // These writes change the caller's own Bundle. login will transform the
                        // raw password again and mark the account OFFICIAL, and its success path
                        // saves the account again, this time with the temporary token.
                        data.putBoolean("is_md5_password", false);
                        data.putInt("user_type", Constants.UserType.OFFICIAL);
                        // login ignores the extra time and sign entries and uses the same
                        // apiCallBack, so its LOGIN_SUCCESS or LOGIN_FAIL follows the
                        // REGIST_SUCCESS already delivered.
                        login(context, data, apiCallBack);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A malformed reply reports REGIST_FAIL and skips the chained login
                    // altogether.
                    apiCallBack.onFinished(Constants.StatusCode.REGIST_FAIL, new LoginResult(new UserInfo(), getErrorMsg(context, R.string.velvonex_server_error)));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.e("VelvonexHttpHelper register onFailure,the statusCode is " + statusCode
                        + ",the responseString is " + responseString);
                // Network failures also end the flow here without attempting login.
                apiCallBack.onFinished(Constants.StatusCode.REGIST_FAIL, new LoginResult(new UserInfo(),
                        getErrorMsg(context, R.string.velvonex_net_error, throwable.getMessage())));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Log.e("VelvonexHttpHelper register onFailure,the statusCode is " + statusCode
                        + ",the error message is " + throwable.getMessage());
                apiCallBack.onFinished(Constants.StatusCode.REGIST_FAIL, new LoginResult(new UserInfo(),
                        getErrorMsg(context, R.string.velvonex_net_error, throwable.getMessage())));
            }
        });
    }

    /**
     * 游客模式登陆
     */
    public static void guestLogin(final Context context, final Bundle data, final ApiCallBack<LoginResult> apiCallBack) {
        // Creates a guest account from device data alone. No user name or password is sent, and
        // the server's reply supplies both.
        String url;
        if (Constants.DEBUG) {
            url = "https://account-test.example/user/quickReg";
        } else {
            url = "https://account.example/user/quickReg";
        }
        RequestParams params = new RequestParams();
        params.put("extra_data", DeviceInfo.getInstance(context).getDeviceInfo());
        params.put("time", data.getString("time"));
        params.put("jh_app_id", data.getString("jh_app_id"));
        params.put("jh_channel", data.getString("jh_channel"));
        params.put("sign", data.getString("sign"));
        params.put("l", StringUtil.getLocalLanguage());
        // The whole parameter set, including the sign, is written to the debug log.
        Log.d("VelvonexHttpHelper invoke guestLogin, the post params is " + params.toString());
        Log.d("the url is " + url);
        client.post(url, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // Unlike most handlers, this success log leaves out the body, which here carries
                // the issued credentials.
                Log.d("VelvonexHttpHelper guestLogin onSuccess,the statusCode is " + statusCode);
                try {
                    // A refused guest login reports LOGIN_FAIL with the server text and no toast.
                    if (response.getString(RET).equals("0")) {
                        apiCallBack.onFinished(Constants.StatusCode.LOGIN_FAIL, new LoginResult(new UserInfo(), response.getString(MSG)));
                    } else {
                        AccountManager accountManager = AccountManager.newInstance(context);
                        UserInfo userInfo = new UserInfo();
                        // The server issues user_name, password and tmp_token under content. A
                        // reply missing any of them throws into the catch before anything is
                        // saved.
                        JSONObject info = response.getJSONObject(CONTENT);
                        userInfo.setNickName(info.getString(USER_NAME));
                        userInfo.setUserName(info.getString(USER_NAME));
                        // The issued password is stored only after StringUtil.generatePassword,
                        // the same transform login applies to raw input.
                        userInfo.setPassword(StringUtil.generatePassword(info.getString(PASSWORD)));
                        userInfo.setTempToken(info.getString(TEMP_TOKEN));
                        userInfo.setUserType(Constants.UserType.GUEST);
                        // Guest credentials go to the separate guest store. bindEmail and
                        // bindOtherPlatform clear that store once the account is upgraded.
                        accountManager.saveGuestInfo(userInfo);
                        //游客模式不保存UserInfo
                        apiCallBack.onFinished(Constants.StatusCode.LOGIN_SUCCESS, new LoginResult(userInfo, ""));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A malformed reply reports LOGIN_FAIL; nothing has been saved at this point,
                    // because saving comes after all fields are read.
                    apiCallBack.onFinished(Constants.StatusCode.LOGIN_FAIL, new LoginResult(new UserInfo(), getErrorMsg(context, R.string.velvonex_server_error)));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.e("VelvonexHttpHelper guestLogin onFailure,the statusCode is " + statusCode
                        + ",the responseString is " + responseString);
                apiCallBack.onFinished(Constants.StatusCode.LOGIN_FAIL, new LoginResult(new UserInfo(),
                        getErrorMsg(context, R.string.velvonex_net_error, throwable.getMessage())));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Log.e("VelvonexHttpHelper guestLogin onFailure,the statusCode is " + statusCode
                        + ",the error message is " + throwable.getMessage());
                apiCallBack.onFinished(Constants.StatusCode.LOGIN_FAIL, new LoginResult(new UserInfo(),
                        getErrorMsg(context, R.string.velvonex_net_error, throwable.getMessage())));
            }
        });
    }

    /**
     * 其他平台登陆
     */
    public static void otherPlatformLogin(final Context context, final Bundle data, final ApiCallBack<LoginResult> apiCallBack) {
        // Signs in with an external identity: open_id and platform go to the server, which answers
        // with the account's user name and temporary token.
        String url;
        if (Constants.DEBUG) {
            url = "https://account-test.example/user/openReg";
        } else {
            url = "https://account.example/user/openReg";
        }
        RequestParams params = new RequestParams();
        params.put("extra_data", DeviceInfo.getInstance(context).getDeviceInfo());
        params.put("time", data.getString("time"));
        params.put("jh_app_id", data.getString("jh_app_id"));
        params.put("jh_channel", data.getString("jh_channel"));
        params.put("sign", data.getString("sign"));
        params.put("open_id", data.getString("open_id"));
        params.put("platform", data.getString("platform"));
        params.put("l", StringUtil.getLocalLanguage());
        Log.d("VelvonexHttpHelper invoke otherPlatformLogin, the post params is " + params.toString());
        Log.d("the url is " + url);
        client.post(url, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Log.d("VelvonexHttpHelper otherPlatformLogin onSuccess,the statusCode is " + statusCode
                        + ", the response data is " + response.toString());
                try {
                    if (response.getString(RET).equals("0")) {
                        // A refusal shows the server text as a toast as well as returning it, as
                        // login does.
                        UIUtil.showShortToast(context, response.getString(MSG));
                        apiCallBack.onFinished(Constants.StatusCode.LOGIN_FAIL, new LoginResult(new UserInfo(), response.getString(MSG)));
                    } else {
                        AccountManager accountManager = AccountManager.newInstance(context);
                        UserInfo userInfo = new UserInfo();
                        // The nick name comes from the Bundle's nick_name while the user name
                        // comes from the server. content is read twice, and a reply without it
                        // throws into the catch.
                        userInfo.setNickName(data.getString("nick_name"));
                        userInfo.setUserName(response.getJSONObject(CONTENT).getString(USER_NAME));
                        userInfo.setOpenId(data.getString("open_id"));
                        userInfo.setTempToken(response.getJSONObject(CONTENT).getString(TEMP_TOKEN));
                        // user_type comes from the Bundle and reads 0 when absent.
                        userInfo.setUserType(data.getInt("user_type"));
                        // Saved for every user_type here, including a guest value, whereas login
                        // skips saving guests.
                        accountManager.saveUserInfo(userInfo);
                        apiCallBack.onFinished(Constants.StatusCode.LOGIN_SUCCESS, new LoginResult(userInfo, ""));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    apiCallBack.onFinished(Constants.StatusCode.LOGIN_FAIL, new LoginResult(new UserInfo(), getErrorMsg(context, R.string.velvonex_server_error)));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.e("VelvonexHttpHelper otherPlatformLogin onFailure,the statusCode is " + statusCode
                        + ",the responseString is " + responseString);
                apiCallBack.onFinished(Constants.StatusCode.LOGIN_FAIL, new LoginResult(new UserInfo(),
                        getErrorMsg(context, R.string.velvonex_net_error, throwable.getMessage())));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Log.e("VelvonexHttpHelper otherPlatformLogin onFailure,the statusCode is " + statusCode
                        + ",the error message is " + throwable.getMessage());
                apiCallBack.onFinished(Constants.StatusCode.LOGIN_FAIL, new LoginResult(new UserInfo(),
                        getErrorMsg(context, R.string.velvonex_net_error, throwable.getMessage())));
            }
        });
    }

    /**
     * 绑定邮箱
     */
    public static void bindEmail(final Context context, final Bundle data, final ApiCallBack<LoginResult> apiCallBack) {
        // Attaches an email, checked by the verify_code the caller supplies, to the named account.
        // On success the locally stored account is promoted to OFFICIAL.
        String url;
        if (Constants.DEBUG) {
            url = "https://account-test.example/user/bindUserEmail";
        } else {
            url = "https://account.example/user/bindUserEmail";
        }
        RequestParams params = new RequestParams();
        // email, verify_code, time and sign all come ready-made from the Bundle.
        params.put("email", data.getString("email"));
        params.put("verify_code", data.getString("verify_code"));
        params.put("jh_app_id", data.getString("jh_app_id"));
        params.put("jh_channel", data.getString("jh_channel"));
        params.put(USER_NAME, data.getString(USER_NAME));
        params.put("time", data.getString("time"));
        params.put("sign", data.getString("sign"));
        params.put("extra_data", DeviceInfo.getInstance(context).getDeviceInfoNew());
        params.put("l", StringUtil.getLocalLanguage());
        Log.d("VelvonexHttpHelper invoke bindEmail, the post params is " + params.toString());
        client.post(url, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Log.d("VelvonexHttpHelper bindEmail onSuccess, the statusCode is " + statusCode
                        + ", the response data is " + response.toString());
                try {
                    if (response.getString(RET).equals("0")) {
                        // A refusal is shown as a toast and reported as BIND_EMAIL_FAIL with the
                        // server text.
                        UIUtil.showShortToast(context, response.getString(MSG));
                        apiCallBack.onFinished(Constants.StatusCode.BIND_EMAIL_FAIL, new LoginResult(new UserInfo(), response.getString(MSG)));
                    } else {
                        AccountManager accountManager = AccountManager.newInstance(context);
                        // Works on the account AccountManager already holds, not on anything in
                        // the reply, so it relies on an earlier login having stored one.
                        UserInfo userInfo = accountManager.getUserInfo();
                        Log.d("userInfo = " + userInfo);
                        userInfo.setUserType(Constants.UserType.OFFICIAL);
                        // Guest data is cleared before the promoted account is saved, leaving only
                        // the official record.
                        accountManager.cleanStoredGuestInfo();
                        accountManager.saveUserInfo(userInfo);
                        // The result carries a fresh empty UserInfo, not the promoted account.
                        apiCallBack.onFinished(Constants.StatusCode.BIND_EMAIL_SUCCESS, new LoginResult(new UserInfo(), ""));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A malformed reply reports BIND_EMAIL_FAIL; because ret is read first, the
                    // stored account is left untouched in that case.
                    apiCallBack.onFinished(Constants.StatusCode.BIND_EMAIL_FAIL, new LoginResult(new UserInfo(), getErrorMsg(context, R.string.velvonex_server_error)));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.e("VelvonexHttpHelper bindEmail onFailure,the statusCode is " + statusCode
                        + ",the responseString is " + responseString);
                apiCallBack.onFinished(Constants.StatusCode.BIND_EMAIL_FAIL, new LoginResult(new UserInfo(), getErrorMsg(context, R.string.velvonex_net_error, throwable.getMessage())));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Log.e("VelvonexHttpHelper bindEmail onFailure,the statusCode is " + statusCode
                        + ",the error message is " + throwable.getMessage());
                apiCallBack.onFinished(Constants.StatusCode.BIND_EMAIL_FAIL, new LoginResult(new UserInfo(), getErrorMsg(context, R.string.velvonex_net_error, throwable.getMessage())));
            }
        });
    }

    /**
     * 绑定其他平台
     */
    public static void bindOtherPlatform(final Context context, final Bundle data, final ApiCallBack<LoginResult> apiCallBack) {
        // Links an external identity to the named account. The replies reuse the LOGIN_SUCCESS and
        // LOGIN_FAIL codes rather than bind-specific ones, and no channel parameter is sent.
        String url;
        if (Constants.DEBUG) {
            url = "https://account-test.example/user/bindOpenUser";
        } else {
            url = "https://account.example/user/bindOpenUser";
        }
        RequestParams params = new RequestParams();
        params.put(USER_NAME, data.getString(USER_NAME));
        params.put("jh_app_id", data.getString("jh_app_id"));
        params.put("open_id", data.getString("open_id"));
        params.put("platform", data.getString("platform"));
        params.put("time", data.getString("time"));
        params.put("sign", data.getString("sign"));
        params.put("extra_data", DeviceInfo.getInstance(context).getDeviceInfoNew());
        params.put("l", StringUtil.getLocalLanguage());
        Log.d("VelvonexHttpHelper invoke bindOtherPlatform, the post params is " + params.toString());
        Log.d("the url is " + url);
        client.post(url, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Log.d("VelvonexHttpHelper bindOtherPlatform onSuccess,the statusCode is " + statusCode
                        + ", the response data is " + response.toString());
                try {
                    if (response.getString(RET).equals("0")) {
                        // A refusal is shown as a toast and returned as LOGIN_FAIL with the server
                        // text.
                        UIUtil.showShortToast(context, response.getString(MSG));
                        apiCallBack.onFinished(Constants.StatusCode.LOGIN_FAIL, new LoginResult(new UserInfo(), response.getString(MSG)));
                    } else {
                        AccountManager accountManager = AccountManager.newInstance(context);
                        UserInfo userInfo = accountManager.getUserInfo();
                        // Only the temporary token is refreshed from the reply and the rest of the
                        // stored account is kept. Guest data is then cleared and the account
                        // saved, in that order.
                        userInfo.setTempToken(response.getJSONObject(CONTENT).getString(TEMP_TOKEN));
                        accountManager.cleanStoredGuestInfo();
                        accountManager.saveUserInfo(userInfo);
                        // Unlike bindEmail, the updated account is handed back in the result.
                        apiCallBack.onFinished(Constants.StatusCode.LOGIN_SUCCESS, new LoginResult(userInfo, ""));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    apiCallBack.onFinished(Constants.StatusCode.LOGIN_FAIL, new LoginResult(new UserInfo(), getErrorMsg(context, R.string.velvonex_server_error)));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.e("VelvonexHttpHelper bindOtherPlatform onFailure,the statusCode is " + statusCode
                        + ",the responseString is " + responseString);
                apiCallBack.onFinished(Constants.StatusCode.LOGIN_FAIL, new LoginResult(new UserInfo(),
                        getErrorMsg(context, R.string.velvonex_net_error, throwable.getMessage())));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Log.e("VelvonexHttpHelper bindOtherPlatform onFailure,the statusCode is " + statusCode
                        + ",the error message is " + throwable.getMessage());
                apiCallBack.onFinished(Constants.StatusCode.LOGIN_FAIL, new LoginResult(new UserInfo(),
                        getErrorMsg(context, R.string.velvonex_net_error, throwable.getMessage())));
            }
        });
    }

    /**
     * 请求发送验证码
     */
    public static void requestVerificationCode(final Context context, final Bundle data, final ApiCallBack<LoginResult> apiCallBack) {
        // Asks the server to send a verification code to the email. The result carries only a
        // status and, on refusal, the server text; no local state changes.
        String url;
        if (Constants.DEBUG) {
            url = "https://account-test.example/user/sendVerificationCode";
        } else {
            url = "https://account.example/user/sendVerificationCode";
        }
        RequestParams params = new RequestParams();
        params.put("email", data.getString("email"));
        params.put("jh_app_id", data.getString("jh_app_id"));
        params.put("jh_channel", data.getString("jh_channel"));
        params.put("time", data.getString("time"));
        params.put("sign", data.getString("sign"));
        params.put("extra_data", DeviceInfo.getInstance(context).getDeviceInfoNew());
        params.put("l", StringUtil.getLocalLanguage());
        Log.d("VelvonexHttpHelper invoke requestVerificationCode, the post params is " + params.toString());
        Log.d("the url is " + url);
        client.post(url, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Log.d("VelvonexHttpHelper requestVerificationCode onSuccess,the statusCode is " + statusCode
                        + ", the response data is " + response.toString());
                try {
                    if (response.getString(RET).equals("0")) {
                        // The UserInfo in every result here is empty; only the status and message
                        // matter to the caller.
                        apiCallBack.onFinished(Constants.StatusCode.GET_VERIFICATION_CODE_FAIL, new LoginResult(new UserInfo(), response.getString(MSG)));
                    } else {
                        apiCallBack.onFinished(Constants.StatusCode.GET_VERIFICATION_CODE_SUCCESS, new LoginResult(new UserInfo(), ""));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    apiCallBack.onFinished(Constants.StatusCode.GET_VERIFICATION_CODE_FAIL, new LoginResult(new UserInfo(), getErrorMsg(context, R.string.velvonex_server_error)));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.e("VelvonexHttpHelper requestVerificationCode onFailure,the statusCode is " + statusCode
                        + ", the responseString is " + responseString);
                apiCallBack.onFinished(Constants.StatusCode.GET_VERIFICATION_CODE_FAIL, new LoginResult(new UserInfo(), getErrorMsg(context, R.string.velvonex_net_error, throwable.getMessage())));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Log.e("VelvonexHttpHelper requestVerificationCode onFailure,the statusCode is " + statusCode
                        + ", the error message is " + throwable.getMessage());
                apiCallBack.onFinished(Constants.StatusCode.GET_VERIFICATION_CODE_FAIL, new LoginResult(new UserInfo(), getErrorMsg(context, R.string.velvonex_net_error, throwable.getMessage())));
            }
        });
    }

    /**
     * 修改密码
     */
    public static void changePassword(final Context context, final Bundle data, final ApiCallBack<LoginResult> apiCallBack) {
        // Resets a password by email plus verification code, without a stored session. The new
        // password is sent in transformed form, and nothing in AccountManager is updated.
        String url;
        if (Constants.DEBUG) {
            url = "https://account-test.example/user/outsideChangePwd";
        } else {
            url = "https://account.example/user/outsideChangePwd";
        }
        RequestParams params = new RequestParams();
        params.put("email", data.getString("email"));
        params.put("verify_code", data.getString("verify_code"));
        // 加密密码
        final String password = StringUtil.generatePassword(data.getString("new_password"));
        params.put("new_password", password);
        params.put("jh_app_id", data.getString("jh_app_id"));
        params.put("jh_channel", data.getString("jh_channel"));
        params.put("time", data.getString("time"));
        params.put("sign", data.getString("sign"));
        params.put("extra_data", DeviceInfo.getInstance(context).getDeviceInfoNew());
        params.put("l", StringUtil.getLocalLanguage());
        // Only the email is logged here, not the parameter set with the new password.
        Log.d("VelvonexHttpHelper invoke changePassword, the email is " + data.getString("email"));
        Log.d("the url is " + url);
        client.post(url, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Log.d("VelvonexHttpHelper changePassword onSuccess,the statusCode is " + statusCode
                        + ", the response data is " + response.toString());
                try {
                    if (response.getString(RET).equals("0")) {
                        // A refusal reports CHANGE_PASSWORD_FAIL with the server text; a success
                        // result has an empty message.
                        apiCallBack.onFinished(Constants.StatusCode.CHANGE_PASSWORD_FAIL, new LoginResult(new UserInfo(), response.getString(MSG)));
                    } else {
                        apiCallBack.onFinished(Constants.StatusCode.CHANGE_PASSWORD_SUCCESS, new LoginResult(new UserInfo(), ""));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    apiCallBack.onFinished(Constants.StatusCode.CHANGE_PASSWORD_FAIL, new LoginResult(new UserInfo(), getErrorMsg(context, R.string.velvonex_server_error)));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.e("VelvonexHttpHelper changePassword onFailure,the statusCode is " + statusCode
                        + ", the responseString is " + responseString);
                apiCallBack.onFinished(Constants.StatusCode.CHANGE_PASSWORD_FAIL, new LoginResult(new UserInfo(), getErrorMsg(context, R.string.velvonex_net_error, throwable.getMessage())));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Log.e("VelvonexHttpHelper changePassword onFailure,the statusCode is " + statusCode
                        + ", the error message is " + throwable.getMessage());
                apiCallBack.onFinished(Constants.StatusCode.CHANGE_PASSWORD_FAIL, new LoginResult(new UserInfo(), getErrorMsg(context, R.string.velvonex_net_error, throwable.getMessage())));
            }
        });
    }

    /**
     * 检测用户是否绑定平台
     */
    public static void checkBindPlatform(final Context context, final Bundle data, final ApiCallBack<LoginResult> apiCallBack) {
        // Asks which platforms are bound to the named account; the answer is returned as text, not
        // as a structured result.
        String url;
        if (Constants.DEBUG) {
            url = "https://account-test.example/user/checkBindPlatform";
        } else {
            url = "https://account.example/user/checkBindPlatform";
        }
        RequestParams params = new RequestParams();
        params.put(USER_NAME, data.getString(USER_NAME));
        params.put("jh_app_id", data.getString("jh_app_id"));
        params.put("jh_channel", data.getString("jh_channel"));
        params.put("time", data.getString("time"));
        params.put("sign", data.getString("sign"));
        params.put("extra_data", DeviceInfo.getInstance(context).getDeviceInfoNew());
        params.put("l", StringUtil.getLocalLanguage());
        Log.d("VelvonexHttpHelper invoke checkBindPlatform, the post params is " + params.toString());
        Log.d("the url is " + url);
        client.post(url, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Log.d("VelvonexHttpHelper checkBindPlatform onSuccess, the statusCode is " + statusCode
                        + ", the response data is " + response.toString());
                try {
                    if (response.getString(RET).equals("0")) {
                        apiCallBack.onFinished(Constants.StatusCode.CHECK_BIND_PLATFORM_FAIL, new LoginResult(new UserInfo(), response.getString(MSG)));
                    } else {
                        // getString turns content into text, so an object or array arrives in the
                        // LoginResult message slot as its JSON text and must be parsed by the
                        // caller; the UserInfo stays empty.
                        apiCallBack.onFinished(Constants.StatusCode.CHECK_BIND_PLATFORM_SUCCESS, new LoginResult(new UserInfo(), response.getString(CONTENT)));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    apiCallBack.onFinished(Constants.StatusCode.CHECK_BIND_PLATFORM_FAIL, new LoginResult(new UserInfo(), getErrorMsg(context, R.string.velvonex_server_error)));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.e("VelvonexHttpHelper checkBindPlatform onFailure, the statusCode is " + statusCode
                        + ", the responseString is " + responseString);
                apiCallBack.onFinished(Constants.StatusCode.CHECK_BIND_PLATFORM_FAIL, new LoginResult(new UserInfo(), getErrorMsg(context, R.string.velvonex_net_error, throwable.getMessage())));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Log.e("VelvonexHttpHelper checkBindPlatform onFailure, the statusCode is " + statusCode
                        + ", the error message is " + throwable.getMessage());
                apiCallBack.onFinished(Constants.StatusCode.CHECK_BIND_PLATFORM_FAIL, new LoginResult(new UserInfo(), getErrorMsg(context, R.string.velvonex_net_error, throwable.getMessage())));
            }
        });
    }

    /**
     * 发送 Facebook邀请信息
     */
    public static void sendFacebookInviteInfo(Context context, Bundle bundle) {
        // One-way report of an invitation with no callback: the handlers below only log, and the
        // caller never learns the outcome.
        String url;
        if (Constants.DEBUG) {
            url = "https://account-test.example/user/inviteApi";
        } else {
            url = "https://account.example/user/inviteApi";
        }
        RequestParams params = new RequestParams();
        params.put("from_open_id", bundle.getString("from_open_id"));
        params.put("to_open_id", bundle.getString("to_open_id"));
        params.put("user_id", bundle.getString("user_id"));
        params.put("role_id", bundle.getString("role_id"));
        params.put("role_name", bundle.getString("role_name"));
        params.put("server_id", bundle.getString("server_id"));
        // App id and channel come from SdkInfo rather than the Bundle, while the signature is
        // computed from the Bundle by UrlParmasUtil.
        params.put("jh_app_id", SdkInfo.newInstance(context).getAppId());
        params.put("jh_channel", SdkInfo.newInstance(context).getChannelId());
        // The sign is computed before the remaining fields are added, so extra_data and l are not
        // part of what is signed.
        String sign = UrlParmasUtil.getFacebookInviteSign(context, bundle);
        params.put("sign", sign);
        params.put("extra_data", DeviceInfo.getInstance(context).getDeviceInfoNew());
        params.put("l", StringUtil.getLocalLanguage());
        Log.d("VelvonexHttpHelper invoke sendFacebookInviteInfo, the post params is " + params.toString());
        Log.d("the url is " + url);
        client.post(url, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // The reply body is logged but not parsed; ret is never checked.
                Log.d("VelvonexHttpHelper sendFacebookInviteInfo onSuccess,the statusCode is " + statusCode
                        + ", the response data is " + response.toString());

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.e("VelvonexHttpHelper sendFacebookInviteInfo onFailure,the statusCode is " + statusCode
                        + ",the responseString is " + responseString);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                Log.e("VelvonexHttpHelper sendFacebookInviteInfo onFailure,the statusCode is " + statusCode
                        + ",the error message is " + throwable.getMessage());
            }
        });
    }

    /**
     * 拿取用户充值时的订单号以及定单信息
     *
     * @param context     上下文
     * @param data        数据
     * @param apiCallBack 回调
     */
    public static void getOrderInfo(final Context context, final Bundle data, final ApiCallBack<PayResult> apiCallBack) {
        // Requests a new order from the payment server. order_data, time and sign arrive
        // ready-made in the Bundle, and platform is read and sent as an int.
        String url;
        if (Constants.DEBUG) {
            url = "https://pay-test.example/api/request";
        } else {
            url = "https://pay.example/api/request";
        }
        RequestParams params = new RequestParams();
        params.put("order_data", data.getString("order_data"));
        params.put("extra_data", DeviceInfo.getInstance(context).getDeviceInfo());
        params.put("jh_app_id", data.getString("jh_app_id"));
        // getInt reads 0 when platform is absent, so a missing value is sent as 0 rather than
        // failing.
        params.put("platform", data.getInt("platform"));
        params.put("time", data.getString("time"));
        params.put("sign", data.getString("sign"));
        params.put("l", StringUtil.getLocalLanguage());
        Log.d("VelvonexHttpHelper invoke getOrderInfo, the post params is " + params.toString());
        Log.d("the url is " + url);
        client.post(url, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Log.d("VelvonexHttpHelper getOrderInfo onSuccess,the statusCode is " + statusCode
                        + ", the response data is " + response.toString());
                try {
                    if (response.getString(RET).equals("0")) {
                        // Every failure path gives an empty JSONObject with PAY_FAIL; refusals
                        // carry the server text and the other failures carry the generic strings.
                        apiCallBack.onFinished(Constants.StatusCode.PAY_FAIL, new PayResult(new JSONObject(), response.getString(MSG)));
                    } else {
                        // On success the content object is passed on unchanged as the PayResult
                        // data, under GET_ORDER_INFO_SUCCESS.
                        apiCallBack.onFinished(Constants.StatusCode.GET_ORDER_INFO_SUCCESS, new PayResult(response.getJSONObject(CONTENT), ""));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    apiCallBack.onFinished(Constants.StatusCode.PAY_FAIL, new PayResult(new JSONObject(), getErrorMsg(context, R.string.velvonex_server_error)));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.e("VelvonexHttpHelper getOrderInfo onFailure,the statusCode is " + statusCode
                        + ",the responseString is " + responseString);
                apiCallBack.onFinished(Constants.StatusCode.PAY_FAIL, new PayResult(new JSONObject(), getErrorMsg(context, R.string.velvonex_net_error, throwable.getMessage())));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Log.e("VelvonexHttpHelper getOrderInfo onFailure,the statusCode is " + statusCode
                        + ",the error message is " + throwable.getMessage());
                apiCallBack.onFinished(Constants.StatusCode.PAY_FAIL, new PayResult(new JSONObject(), getErrorMsg(context, R.string.velvonex_net_error, throwable.getMessage())));
            }
        });
    }

    /**
     * 向服务器发送拿到的渠道订单号以及定单信息
     *
     * @param context     上下文
     * @param data        数据
     * @param apiCallBack 回调
     */
    public static void confirmOrderInfo(final Context context, final Bundle data, final ApiCallBack<PayResult> apiCallBack) {
        // The platform number becomes the last path segment; for example platform 3 posts to
        // .../api/response/3. The fixed locale keeps %d producing ASCII digits whatever the device
        // language.
        String url;
        if (Constants.DEBUG) {
            url = String.format(Locale.CHINA, "https://pay-test.example/api/response/%d", data.getInt("platform"));
        } else {
            url = String.format(Locale.CHINA, "https://pay.example/api/response/%d", data.getInt("platform"));
        }
        RequestParams params = new RequestParams();
        // Both payloads are Base64-encoded from the Bundle strings, and Base64.DEFAULT inserts
        // line breaks every 76 output characters and ends with a newline. Both keys are required:
        // a missing one throws NullPointerException here, before any request is made.
        params.put("order_data", Base64.encodeToString(data.getString("order_data").getBytes(), Base64.DEFAULT));
        params.put("channel_data", Base64.encodeToString(data.getString("channel_data").getBytes(), Base64.DEFAULT));
        // Unlike getOrderInfo, no app id, time or sign is sent; the payloads and the device data
        // are the whole request.
        params.put("extra_data", DeviceInfo.getInstance(context).getDeviceInfoNew());
        params.put("l", StringUtil.getLocalLanguage());
        Log.d("VelvonexHttpHelper invoke confirmOrderInfo, the post params is " + params.toString());
        Log.d("the url is " + url);
        client.post(url, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Log.d("VelvonexHttpHelper confirmOrderInfo onSuccess,the statusCode is " + statusCode
                        + ", the response data is " + response.toString());
                try {
                    if (response.getString(RET).equals("0")) {
                        // A refusal reports 202 with the server text inside the confirm-order
                        // error string, and no retry is made for it.
                        apiCallBack.onFinished(202, new PayResult(new JSONObject(),
                                getErrorMsg(context, R
                                        .string.velvonex_confirm_order_error, response.getString(MSG))));
                    } else {
                        // Success returns channel_data parsed as a JSON object, with status 205.
                        // If channel_data is not valid JSON this throws, the counter reset below
                        // is skipped, and the catch treats it like a bad reply and retries.
                        JSONObject params = new JSONObject(data.getString("channel_data"));
                        apiCallBack.onFinished(205, new PayResult(params, ""));
                    }
                    // The server answered: the next order starts its retries afresh.
                    RETRY_COUNT = 1;
                } catch (JSONException e) {
                    e.printStackTrace();
                    // 最多重试3次，间隔2秒
                    if (RETRY_COUNT <= 3) {
                        // new Handler() binds to the looper of the thread running this callback,
                        // and the retry later runs on that same thread. The counter is raised
                        // inside the delayed task, so it changes only when the retry actually
                        // starts. Each retry reuses the same Bundle and callback and so re-encodes
                        // the same payloads.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                RETRY_COUNT++;
                                confirmOrderInfo(context, data, apiCallBack);
                            }
                        }, 2 * 1000);
                    } else {
                        // Giving up resets the shared counter for the next order. It returns the
                        // raw, not Base64, payloads together with platform and language under
                        // status 206, with the server-error text.
                        RETRY_COUNT = 1;
                        HashMap<String, Object> params = new HashMap<>();
                        params.put("order_data", data.getString("order_data"));
                        params.put("channel_data", data.getString("channel_data"));
                        params.put("platform", data.getInt("platform"));
                        params.put("l", StringUtil.getLocalLanguage());
                        apiCallBack.onFinished(206, new PayResult(new JSONObject(params), getErrorMsg(context, R.string.velvonex_server_error)));
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.e("VelvonexHttpHelper confirmOrderInfo onFailure,the statusCode is " + statusCode
                        + ",the responseString is " + responseString);
                // Transport failures follow the same retry rule as unreadable replies: up to three
                // delayed resubmissions, then 206 carrying the network-error text.
                if (RETRY_COUNT <= 3) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            RETRY_COUNT++;
                            confirmOrderInfo(context, data, apiCallBack);
                        }
                    }, 2 * 1000);
                } else {
                    RETRY_COUNT = 1;
                    HashMap<String, Object> params = new HashMap<>();
                    params.put("order_data", data.getString("order_data"));
                    params.put("channel_data", data.getString("channel_data"));
                    params.put("platform", data.getInt("platform"));
                    params.put("l", StringUtil.getLocalLanguage());
                    apiCallBack.onFinished(206, new PayResult(new JSONObject(params), getErrorMsg(context, R.string.velvonex_net_error, throwable.getMessage())));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                Log.e("VelvonexHttpHelper confirmOrderInfo onFailure,the statusCode is " + statusCode
                        + ",the error message is " + throwable.getMessage());
                // Same retry rule for failures with a JSON or empty body. The base implementation
                // is not called here, unlike the account handlers above.
                if (RETRY_COUNT <= 3) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            RETRY_COUNT++;
                            confirmOrderInfo(context, data, apiCallBack);
                        }
                    }, 2 * 1000);
                } else {
                    RETRY_COUNT = 1;
                    HashMap<String, Object> params = new HashMap<>();
                    params.put("order_data", data.getString("order_data"));
                    params.put("channel_data", data.getString("channel_data"));
                    params.put("platform", data.getInt("platform"));
                    params.put("l", StringUtil.getLocalLanguage());
                    apiCallBack.onFinished(206, new PayResult(new JSONObject(params), getErrorMsg(context, R.string.velvonex_net_error, throwable.getMessage())));
                }
            }
        });
    }

    /**
     * 获取充值道具对应渠道id
     */
    public static void getPayChannelProductId(final Context context, final Bundle data, final ApiCallBack<PayResult> apiCallBack) {
        // Looks up the channel-side product id for an SDK product id on the given platform; the
        // app id comes from SdkInfo rather than the Bundle.
        String url;
        if (Constants.DEBUG) {
            url = "https://pay-test.example/api/productIdMapping";
        } else {
            url = "https://pay.example/api/productIdMapping";
        }
        RequestParams params = new RequestParams();
        params.put("jh_app_id", SdkInfo.newInstance(context).getAppId());
        params.put("velvonex_product_id", data.getString("velvonex_product_id"));
        params.put("platform", data.getInt("platform"));
        params.put("extra_data", DeviceInfo.getInstance(context).getDeviceInfoNew());
        params.put("l", StringUtil.getLocalLanguage());
        Log.d("VelvonexHttpHelper invoke getPayChannelProductId, the post params is " + params.toString());
        Log.d("the url is " + url);
        client.post(url, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Log.d("VelvonexHttpHelper getPayChannelProductId onSuccess,the statusCode is " + statusCode
                        + ", the response data is " + response.toString());
                try {
                    // A refusal wraps the server text in the order-error string and reports
                    // PAY_FAIL, while success passes content through unchanged.
                    if (response.getString(RET).equals("0")) {
                        apiCallBack.onFinished(Constants.StatusCode.PAY_FAIL, new PayResult(new JSONObject(),
                                getErrorMsg(context, R
                                        .string.velvonex_get_order_error, response.getString(MSG))));
                    } else {
                        apiCallBack.onFinished(Constants.StatusCode.GET_PAY_CHANNEL_PRODUCT_ID_SUCCESS, new PayResult(response.getJSONObject(CONTENT), ""));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A malformed reply reports PAY_FAIL with the generic server-error text.
                    apiCallBack.onFinished(Constants.StatusCode.PAY_FAIL, new PayResult(new JSONObject(), getErrorMsg(context, R.string.velvonex_server_error)));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.e("VelvonexHttpHelper getPayChannelProductId onFailure,the statusCode is " + statusCode
                        + ",the responseString is " + responseString);
                apiCallBack.onFinished(Constants.StatusCode.PAY_FAIL, new PayResult(new JSONObject(), getErrorMsg(context, R.string.velvonex_net_error, throwable.getMessage())));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                Log.e("VelvonexHttpHelper getPayChannelProductId onFailure,the statusCode is " + statusCode
                        + ",the error message is " + throwable.getMessage());
                apiCallBack.onFinished(Constants.StatusCode.PAY_FAIL, new PayResult(new JSONObject(), getErrorMsg(context, R.string.velvonex_net_error, throwable.getMessage())));
            }
        });
    }

    /**
     * 向服务器请求默认支付方式
     *
     * @param context     上下文
     * @param apiCallBack 回调
     */
    public static void getDefaultPayType(final Context context, final ApiCallBack<PayResult> apiCallBack) {
        // Asks the payment server whether to pay natively or through a web page. Store name, SDK
        // version and app id all come from SdkInfo, so no Bundle is needed.
        String url;
        if (Constants.DEBUG) {
            url = "https://pay-test.example/api/getServerStatic";
        } else {
            url = "https://pay.example/api/getServerStatic";
        }
        RequestParams params = new RequestParams();
        params.put("jh_store_name", SdkInfo.newInstance(context).getVelvonexStoreName());
        params.put("jh_sdk_version", SdkInfo.newInstance(context).getSdkVersion());
        params.put("jh_app_id", SdkInfo.newInstance(context).getAppId());
        params.put("extra_data", DeviceInfo.getInstance(context).getDeviceInfoNew());
        params.put("l", StringUtil.getLocalLanguage());
        Log.d("VelvonexHttpHelper invoke getWebPayOrNot, the post params is " + params.toString());
        Log.d("the url is " + url);
        client.post(url, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Log.d("VelvonexHttpHelper getWebPayOrNot onSuccess, the statusCode is " + statusCode
                        + ", the response data is " + response.toString());
                try {
                    // A refused request reports START_PAY_ERROR with the server text.
                    if (response.getString(RET).equals("0")) {
                        apiCallBack.onFinished(Constants.StatusCode.START_PAY_ERROR, new PayResult(new JSONObject(), response.getString(MSG)));
                    } else {
                        JSONObject info = response.getJSONObject(CONTENT);
                        // A web_pay_status of "0" selects native payment, and the first
                        // pay_type_list entry becomes the result message: a list ["a","b"] yields
                        // START_NATIVE_PAY with "a". Any other status selects web payment with an
                        // empty message.
                        if (info.getString("web_pay_status").equals("0")) {
                            String defaultPayType = info.getJSONArray("pay_type_list").getString(0);
                            apiCallBack.onFinished(Constants.StatusCode.START_NATIVE_PAY, new PayResult(new JSONObject(), defaultPayType));
                        } else {
                            apiCallBack.onFinished(Constants.StatusCode.START_WEB_PAY, new PayResult(new JSONObject(), ""));
                        }
                    }
                } catch (JSONException e) {
                    // An unreadable reply falls back to web payment instead of an error. That
                    // includes a missing web_pay_status or an empty pay_type_list, whose
                    // getString(0) throws. Refused or failed requests report START_PAY_ERROR.
                    e.printStackTrace();
                    apiCallBack.onFinished(Constants.StatusCode.START_WEB_PAY, new PayResult(new JSONObject(), ""));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.e("VelvonexHttpHelper getWebPayOrNot onFailure, the statusCode is " + statusCode
                        + ",the responseString is " + responseString);
                // Both failure handlers report START_PAY_ERROR with the network-error text.
                apiCallBack.onFinished(Constants.StatusCode.START_PAY_ERROR, new PayResult(new JSONObject(), getErrorMsg(context, R.string.velvonex_net_error, throwable.getMessage())));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                Log.e("VelvonexHttpHelper getWebPayOrNot onFailure, the statusCode is " + statusCode
                        + ",the error message is " + throwable.getMessage());
                apiCallBack.onFinished(Constants.StatusCode.START_PAY_ERROR, new PayResult(new JSONObject(), getErrorMsg(context, R.string.velvonex_net_error, throwable.getMessage())));
            }
        });
    }

    /**
     * 从服务器获取 Facebook活动信息
     */
    public static void getFacebookActivitiesData(final Context context, final RoleInfo roleInfo, final ApiCallBack<FacebookResult> apiCallBack) {
        // Fetches activity data for the given role. The Bundle built first serves only as input to
        // UrlParmasUtil's signer, and the same values are then repeated as form fields, so the two
        // sets have to be changed together.
        String url;
        if (Constants.DEBUG) {
            url = "https://account-test.example/user/getFBActivityInfoList";
        } else {
            url = "https://account.example/user/getFBActivityInfoList";
        }
        String sign;
        Bundle bundle = new Bundle();
        bundle.putString("server_id", roleInfo.getServerId());
        // The user id is the uid of AccountManager's current user, read once for signing and again
        // for the form.
        bundle.putString("user_id", AccountManager.newInstance(context).getUser().getUid());
        bundle.putString("role_id", roleInfo.getRoleId());
        bundle.putString("role_name", roleInfo.getRoleName());
        bundle.putString("jh_app_id", SdkInfo.newInstance(context).getAppId());
        bundle.putString("jh_channel", SdkInfo.newInstance(context).getChannelId());
        sign = UrlParmasUtil.getFacebookActivitiesSign(context, bundle);
        RequestParams params = new RequestParams();
        params.put("user_id", AccountManager.newInstance(context).getUser().getUid());
        params.put("role_id", roleInfo.getRoleId());
        params.put("role_name", roleInfo.getRoleName());
        params.put("server_id", roleInfo.getServerId());
        params.put("jh_app_id", SdkInfo.newInstance(context).getAppId());
        params.put("jh_channel", SdkInfo.newInstance(context).getChannelId());
        params.put("l", StringUtil.getLocalLanguage());
        // The sign covers only the fields put in the Bundle above, not l or extra_data.
        params.put("sign", sign);
        params.put("extra_data", DeviceInfo.getInstance(context).getDeviceInfoNew());
        Log.d("VelvonexHttpHelper invoke getFacebookActivitiesData, the post params is " + params.toString());
        Log.d("the url is " + url);
        client.post(url, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Log.d("VelvonexHttpHelper getFacebookActivitiesData onSuccess,the statusCode is " + statusCode
                        + ", the response data is " + response.toString());
                try {
                    // A refusal and every failure path give an empty JSONObject with the FAIL code
                    // and no message. Only success hands over the content object.
                    if (response.getString(RET).equals("0")) {
                        apiCallBack.onFinished(Constants.StatusCode.GET_FACEBOOK_ACTIVITIES_DATA_FAIL, new FacebookResult(new JSONObject()));
                    } else {
                        apiCallBack.onFinished(Constants.StatusCode.GET_FACEBOOK_ACTIVITIES_DATA_SUCCESS, new FacebookResult(response.getJSONObject(CONTENT)));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    apiCallBack.onFinished(Constants.StatusCode.GET_FACEBOOK_ACTIVITIES_DATA_FAIL, new FacebookResult(new JSONObject()));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.e("VelvonexHttpHelper getFacebookActivitiesData onFailure,the statusCode is " + statusCode
                        + ",the responseString is " + responseString);
                // The failure text from the server or the network is logged but not passed back.
                apiCallBack.onFinished(Constants.StatusCode.GET_FACEBOOK_ACTIVITIES_DATA_FAIL, new FacebookResult(new JSONObject()));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                Log.e("VelvonexHttpHelper getPayChannelProductId onFailure,the statusCode is " + statusCode
                        + ",the error message is " + throwable.getMessage());
                apiCallBack.onFinished(Constants.StatusCode.GET_FACEBOOK_ACTIVITIES_DATA_FAIL, new FacebookResult(new JSONObject()));
            }
        });
    }

    /**
     * 通知服务器某个 Facebook活动
     *
     * @param activityType 活动类型
     */
    public static void notifyFacebookActivity(final Context context, final RoleInfo roleInfo, String activityType, final ApiCallBack<FacebookResult> apiCallBack) {
        // Tells the server that a role performed an activity of the given type. Signing follows
        // the same pattern as the data request: build a Bundle, sign it, then repeat the values as
        // form fields, with activity_type included in both.
        String url;
        if (Constants.DEBUG) {
            url = "https://account-test.example/user/notifyFBActivity";
        } else {
            url = "https://account.example/user/notifyFBActivity";
        }
        String sign;
        Bundle bundle = new Bundle();
        bundle.putString("activity_type", activityType);
        bundle.putString("user_id", AccountManager.newInstance(context).getUser().getUid());
        bundle.putString("role_id", roleInfo.getRoleId());
        bundle.putString("role_name", roleInfo.getRoleName());
        bundle.putString("server_id", roleInfo.getServerId());
        bundle.putString("jh_app_id", SdkInfo.newInstance(context).getAppId());
        bundle.putString("jh_channel", SdkInfo.newInstance(context).getChannelId());
        // The activity-notify signer gets a Bundle with activity_type added, so its fields differ
        // from the data request's signer.
        sign = UrlParmasUtil.getNotifyFacebookActivitySign(context, bundle);
        RequestParams params = new RequestParams();
        params.put("activity_type", activityType);
        params.put("user_id", AccountManager.newInstance(context).getUser().getUid());
        params.put("role_id", roleInfo.getRoleId());
        params.put("role_name", roleInfo.getRoleName());
        params.put("server_id", roleInfo.getServerId());
        params.put("jh_app_id", SdkInfo.newInstance(context).getAppId());
        params.put("jh_channel", SdkInfo.newInstance(context).getChannelId());
        params.put("l", StringUtil.getLocalLanguage());
        params.put("sign", sign);
        params.put("extra_data", DeviceInfo.getInstance(context).getDeviceInfoNew());
        Log.d("VelvonexHttpHelper invoke notifyFacebookActivity, the post params is " + params.toString());
        Log.d("the url is " + url);
        client.post(url, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Log.d("VelvonexHttpHelper notifyFacebookActivity onSuccess,the statusCode is " + statusCode
                        + ", the response data is " + response.toString());
                try {
                    // Every path returns an empty JSONObject, so only the status code tells
                    // success from failure.
                    if (response.getString(RET).equals("0")) {
                        apiCallBack.onFinished(Constants.StatusCode.NOTIFY_FACEBOOK_ACTIVITY_FAIL, new FacebookResult(new JSONObject()));
                    } else {
                        apiCallBack.onFinished(Constants.StatusCode.NOTIFY_FACEBOOK_ACTIVITY_SUCCESS, new FacebookResult(new JSONObject()));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    apiCallBack.onFinished(Constants.StatusCode.NOTIFY_FACEBOOK_ACTIVITY_FAIL, new FacebookResult(new JSONObject()));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.e("VelvonexHttpHelper notifyFacebookActivity onFailure,the statusCode is " + statusCode
                        + ",the responseString is " + responseString);
                apiCallBack.onFinished(Constants.StatusCode.NOTIFY_FACEBOOK_ACTIVITY_FAIL, new FacebookResult(new JSONObject()));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                Log.e("VelvonexHttpHelper notifyFacebookActivity onFailure,the statusCode is " + statusCode
                        + ",the error message is " + throwable.getMessage());
                apiCallBack.onFinished(Constants.StatusCode.NOTIFY_FACEBOOK_ACTIVITY_FAIL, new FacebookResult(new JSONObject()));
            }
        });
    }

    /**
     * 向服务器发送 Facebook活动报告
     */
    public static void notifyFacebookActivityReport(final Context context, final JSONArray reportInfo, final ApiCallBack<FacebookResult> apiCallBack) {
        // Unlike the other methods, this posts a JSON body rather than form fields and sends no l,
        // sign or app id. The caller's event array goes in unchanged under event_record.
        try {
            String url;
            if (Constants.DEBUG) {
                url = "https://data-test.example/api/FBActivityReport";
            } else {
                url = "https://data.example/api/FBActivityReport";
            }
            JSONObject params = new JSONObject();
            // The device block comes from yet another DeviceInfo method, and the analysis id comes
            // from SdkInfo.
            params.put("device", DeviceInfo.getInstance(context).getDeviceInfoNewAgain());
            params.put("analysis_id", SdkInfo.newInstance(context).getAnalysisId());
            params.put("event_record", reportInfo);
            // The body is encoded as UTF-8, and the content type passed to the client declares the
            // same charset.
            StringEntity entity = new StringEntity(params.toString(), "UTF-8");
            Log.d("VelvonexHttpHelper invoke notifyFacebookActivityReport, the post params is " + params.toString());
            Log.d("the url is " + url);
            client.post(context, url, entity, "application/json;charset=UTF-8", new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    Log.d("VelvonexHttpHelper notifyFacebookActivityReport onSuccess,the statusCode is " + statusCode
                            + ", the response data is " + response.toString());
                    try {
                        // As with the other activity calls, the result is always an empty
                        // JSONObject and only the status code differs.
                        if (response.getString(RET).equals("0")) {
                            apiCallBack.onFinished(Constants.StatusCode.NOTIFY_FACEBOOK_ACTIVITY_REPORT_FAIL, new FacebookResult(new JSONObject()));
                        } else {
                            apiCallBack.onFinished(Constants.StatusCode.NOTIFY_FACEBOOK_ACTIVITY_REPORT_SUCCESS, new FacebookResult(new JSONObject()));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        apiCallBack.onFinished(Constants.StatusCode.NOTIFY_FACEBOOK_ACTIVITY_REPORT_FAIL, new FacebookResult(new JSONObject()));
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    Log.e("VelvonexHttpHelper notifyFacebookActivityReport onFailure,the statusCode is " + statusCode
                            + ",the responseString is " + responseString);
                    apiCallBack.onFinished(Constants.StatusCode.NOTIFY_FACEBOOK_ACTIVITY_REPORT_FAIL, new FacebookResult(new JSONObject()));
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    Log.e("VelvonexHttpHelper notifyFacebookActivityReport onFailure,the statusCode is " + statusCode
                            + ",the error message is " + throwable.getMessage());
                    apiCallBack.onFinished(Constants.StatusCode.NOTIFY_FACEBOOK_ACTIVITY_REPORT_FAIL, new FacebookResult(new JSONObject()));
                }
            });
        } catch (JSONException e) {
            // If building the JSON body throws, nothing is sent and apiCallBack is never called,
            // so the caller gets no failure signal.
            e.printStackTrace();
        }
    }
}
