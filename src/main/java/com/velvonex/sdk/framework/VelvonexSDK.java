/*
 * Acts as the single entry point a game calls into. init must run first: it stores the game
 * context, SDK info and device info, then builds the account, pay, Facebook social and exit
 * actions from the configuration. The other calls forward to those actions. Calls guarded by
 * isSDKInit report a failure status through their callback, or just log, when init has not
 * completed. The Facebook calls, the SdkInfo getters and the lifecycle hooks assume init has
 * already succeeded. Lifecycle hooks become EventMessage notifications through ObserverManager,
 * and onActivityResult hands each result to every action in the list whose request code matches.
 */
package com.velvonex.sdk.framework;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;

import com.velvonex.sdk.common.DeviceInfo;
import com.velvonex.sdk.common.SdkInfo;
import com.velvonex.sdk.common.UserInfo;
import com.velvonex.sdk.framework.business.action.ExitAction;
import com.velvonex.sdk.framework.business.bean.RoleInfo;
import com.velvonex.sdk.framework.business.bean.User;
import com.velvonex.sdk.framework.business.db.DBHelper;
import com.velvonex.sdk.framework.business.login.AccountManager;
import com.velvonex.sdk.facebooksocial.event.EventMessage;
import com.velvonex.sdk.framework.business.observer.ObserverManager;
import com.velvonex.sdk.framework.configuration.ActionClassConfiguration;
import com.velvonex.sdk.framework.configuration.JHConfigurationException;
import com.velvonex.sdk.iapi.IAction;
import com.velvonex.sdk.iapi.account.IAccountAction;
import com.velvonex.sdk.iapi.callback.ApiCallBack;
import com.velvonex.sdk.iapi.callback.ExitResult;
import com.velvonex.sdk.iapi.callback.FacebookResult;
import com.velvonex.sdk.iapi.callback.InitResult;
import com.velvonex.sdk.iapi.callback.LoginResult;
import com.velvonex.sdk.iapi.callback.PayResult;
import com.velvonex.sdk.iapi.common.ISDKInterfaces;
import com.velvonex.sdk.iapi.pay.IPayAction;
import com.velvonex.sdk.iapi.social.IFacebookSocialAction;
import com.velvonex.sdk.utils.Constants;
import com.velvonex.sdk.utils.Log;
import com.velvonex.sdk.utils.StringUtil;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * SDK对外公开的接口实现
 */
public class VelvonexSDK implements ISDKInterfaces {

    /**
     * Created by the first newInstance call and returned by every later one, so all SDK state
     * lives in this one object for the process.
     */
    private static ISDKInterfaces instance = null;

    /**
     * Handed to login, getUserType, getIPAddress and the observer events; init requires it to be
     * an Activity because requestSelfPermission casts it.
     */
    private Context mGameContext;
    /**
     * These action fields are assigned only in readConfiguration, so they stay null until init
     * reaches that step.
     */
    private IAccountAction accountAction;
    private IPayAction payAction;
    private IFacebookSocialAction facebookSocialAction;
    private ExitAction exitAction;
    private DeviceInfo mDeviceInfo;
    private SdkInfo mSdkInfo;
    /**
     * Holds the actions that can receive an Activity result, in the order account, pay, Facebook
     * social, exit; onActivityResult walks it in that order.
     */
    private ArrayList<IAction> actions;

    /**
     * Private so the only way to get an instance is newInstance.
     */
    private VelvonexSDK() {
    }

    /**
     *
     * @return 返回该类对象
     */
    public static ISDKInterfaces newInstance() {
        if (instance == null) {
            instance = new VelvonexSDK();
        }
        return instance;
    }

    /**
     *
     * @return 返回SDK初始化状态
     */
    private boolean isSDKInit() {
        // Initialization counts as done only when all three of these are set. mGameContext alone
        // is not enough, because it is assigned before the steps that can fail (and cleared when
        // reading the configuration fails).
        return mGameContext != null && mSdkInfo != null && mDeviceInfo != null;
    }

    /**
     * SDK初始化接口
     *
     * @param context       游戏上下文信息
     * @param apiCallBack   初始化回调
     */
    @Override
    public void init(Context context, ApiCallBack<InitResult> apiCallBack) {
        // A null context is reported through the callback as INIT_FAIL rather than thrown, whereas
        // a null callback below throws.
        if (context == null) {
            String error = "VelvonexSDK init fail,context can not be null";
            Log.e(error);
            apiCallBack.onFinished(Constants.StatusCode.INIT_FAIL, new InitResult(error));
            return;
        }
        if (apiCallBack == null) {
            String error = "VelvonexSDK init fail,ApiCallBack can not be null";
            Log.e(error);
            throw new RuntimeException(error);
        }
        // Only the first successful call with a non-null context does any work. Later calls report
        // 100 without re-reading configuration; a call after a 101 tries again, because the failure
        // clears mGameContext.
        if (mGameContext == null) {
            try {
                Log.d("VelvonexSDK init");
                // Assigned before the remaining steps, so a repeated init call goes to the
                // "already init" branch unless reading the configuration fails.
                mGameContext = context;

                //请求权限
                Log.d("VelvonexSDK init permission");
                // Casts the context to Activity. The permission dialog is only requested here;
                // init carries on without waiting for the user's answer.
                requestSelfPermission(context);

                //初始化公共信息
                Log.d("VelvonexSDK init common Info");
                // Must come before the debug flag is read on the next step, since that read goes
                // through mSdkInfo.
                initCommonInfo(context);
                Log.d("VelvonexSDK init debug mode");

                //读debug模式
                Constants.DEBUG = mSdkInfo.getDebugModel();
                Log.d("VelvonexSDK Constants.DEBUG = " + Constants.DEBUG);

                //读取配置，动态生成各Action的对象
                Log.d("VelvonexSDK init read configuration");
                // A JHConfigurationException from this step skips the success callback and goes to
                // the catch block; any action fields assigned before the throw remain set.
                readConfiguration(context);

                apiCallBack.onFinished(Constants.StatusCode.INIT_SUCCESS, new InitResult("VelvonexSDK init success"));
                Log.d("VelvonexSDK init success");
            } catch (JHConfigurationException e) {
                e.printStackTrace();
                mGameContext = null;
                apiCallBack.onFinished(Constants.StatusCode.INIT_FAIL, new InitResult(e.getMessage()));
            }

            //初始化数据库
            new DBHelper(mGameContext);

        } else {
            Log.d("VelvonexSDK is already init");
            apiCallBack.onFinished(Constants.StatusCode.INIT_SUCCESS, new InitResult("VelvonexSDK is already init"));
        }
    }

    /**
     * 申请并显示权限弹框
     * support v4解决兼容问题
     * @param context 活动
     */
    private void requestSelfPermission(Context context){
        // Asks for phone state, external storage write and SMS receive in one batch; the answer
        // comes back to the Activity under request code 1.
        String[] permissions = new String[] {Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.RECEIVE_SMS};
        ActivityCompat.requestPermissions((Activity)context, permissions, 1);
    }
    /**
     * 初始化公共信息
     *
     * @param context 游戏上下文信息
     */
    private void initCommonInfo(Context context) {
        // Both objects are obtained through the context, and isSDKInit counts these two fields in
        // its readiness test.
        mSdkInfo = SdkInfo.newInstance(context);
        mDeviceInfo = DeviceInfo.getInstance(context);
    }

    /**
     * 读取SDK配置文件，并初始化相关的配置信息
     *
     * @param context 游戏上下文信息
     * @throws JHConfigurationException SDK配置异常信息
     */
    private void readConfiguration(Context context) throws JHConfigurationException {
        // A fresh list is created on each call, so a retried init does not keep entries from an
        // earlier failed attempt.
        actions = new ArrayList<>();

        ActionClassConfiguration conf = ActionClassConfiguration.newInstance();

        conf.init(context);

        // Each configured action gets the game context and joins the list; the exit action comes
        // from ExitAction's own singleton rather than from the configuration.
        accountAction = conf.getAccountAction();
        accountAction.setGameContext(context);
        actions.add(accountAction);

        payAction = conf.getPayAction();
        payAction.setGameContext(context);
        actions.add(payAction);

        facebookSocialAction = conf.getFacebookSocialAction();
        facebookSocialAction.setGameContext(context);
        actions.add(facebookSocialAction);

        exitAction = ExitAction.getInstance();
        exitAction.setGameContext(context);

        // Exit is added last, so onActivityResult consults it after the configured actions.
        actions.add(exitAction);
    }

    /**
     * 打开SDK登录界面
     *
     * @param apiCallBack 登录回调
     */
    @Override
    public void login(ApiCallBack<LoginResult> apiCallBack) {
        // A missing callback throws; a missing init is reported through the callback as LOGIN_FAIL
        // with an empty UserInfo.
        if (apiCallBack == null) {
            throw new RuntimeException("ApiCallBack can not be null.");
        }
        if (isSDKInit()) {
            // Passes the context stored by init, so the login screen is launched from that
            // Activity.
            accountAction.invokeLoginUI(mGameContext, apiCallBack);
        } else {
            Log.e("VelvonexSDK not init yet");
            apiCallBack.onFinished(Constants.StatusCode.LOGIN_FAIL, new LoginResult(new UserInfo(), "sdk not init yet"));
        }
    }

    /**
     * 记录user对象到内存
     *
     * @param user 用户对象
     */
    @Override
    public void onLoginRsp(User user) {
        if (user == null) {
            throw new RuntimeException("user can not be null.");
        }
        Log.d("VelvonexSDK onLoginRsp, user = " + user);
        // Uses mGameContext without an init check, so it relies on init having set the context.
        AccountManager.newInstance(mGameContext).setUser(user);
    }

    /**
     * SDK支付界面
     *
     * @param payParams   自定义参数
     * @param apiCallBack 支付回调
     */
    @Override
    public void pay(Bundle payParams, ApiCallBack<PayResult> apiCallBack) {
        if (apiCallBack == null) {
            throw new RuntimeException("ApiCallBack can not be null.");
        }
        // After init the Bundle is forwarded unchanged; before it, the callback gets PAY_FAIL with
        // an empty JSONObject.
        if (isSDKInit()) {
            payAction.invokePayUI(payParams, apiCallBack);
        } else {
            Log.e("VelvonexSDK not init yet");
            apiCallBack.onFinished(Constants.StatusCode.PAY_FAIL, new PayResult(new JSONObject(), "sdk not init yet"));
        }
    }

    /**
     * 退出游戏
     *
     * @param apiCallBack 退出游戏回调
     */
    @Override
    public void exit(ApiCallBack<ExitResult> apiCallBack) {
        if (apiCallBack == null){
            throw new RuntimeException("ApiCallBack can not be null.");
        }
        // Uses the ExitAction singleton without the isSDKInit check; the exit screen opens from
        // the context ExitAction received in readConfiguration.
        ExitAction.getInstance().invokeExitUI(apiCallBack);
    }

    @Override
    public void uploadUserData(Bundle params) {
        if (isSDKInit()) {
            // Bundle.getInt returns 0 for a missing "action" key, so such a call lands in the
            // default branch unless an event code equals 0.
            int action = params.getInt("action");
            switch (action) {
                // Entering a server broadcasts the whole Bundle to observers, then asks the social
                // action for the inviter using role_id, role_name and server_id from the same
                // Bundle; a missing key becomes null in RoleInfo.
                case Constants.EventCode.ON_ENTER_SERVER:
                    //上传用户等级
                    EventMessage eventMessage = new EventMessage();
                    eventMessage.what = Constants.EventCode.ON_ENTER_SERVER;
                    eventMessage.obj = params;
                    ObserverManager.getInstance().notifyObservers(eventMessage);

                    RoleInfo roleInfo = new RoleInfo();
                    roleInfo.setRoleId(params.getString("role_id"));
                    roleInfo.setRoleName(params.getString("role_name"));
                    roleInfo.setServerId(params.getString("server_id"));
                    facebookSocialAction.getInviterUid(roleInfo);
                    break;
                // Role creation broadcasts only the event code; the Bundle is not attached to this
                // message.
                case Constants.EventCode.ON_ROLE_CREATE:
                    //表示玩家在玩游戏了
                    EventMessage afEventMessage = new EventMessage();
                    afEventMessage.what = Constants.EventCode.ON_ROLE_CREATE;
                    ObserverManager.getInstance().notifyObservers(afEventMessage);
                    break;
                default:
                    break;
            }
        } else {
            Log.e("VelvonexSDK not init yet");
        }
    }

    /**
     * Facebook邀请
     *
     * @param appLinkUrl        应用链接地址
     * @param previewImageUrl   预览图图片
     */
    @Override
    public void facebookInvite(String appLinkUrl, String previewImageUrl) {
        // The Facebook methods forward straight to the configured social action with no init
        // check, so they need a successful init first.
        facebookSocialAction.invite(appLinkUrl, previewImageUrl);
    }

    /**
     * Facebook分享
     *
     * @param contentTitle      应用标题
     * @param contentUrl        应用链接地址
     * @param contentDescription Facebook分享项描述
     * @param imageUrl          应用图标路径
     */
    @Override
    public void facebookShare(String contentTitle,String contentUrl,
                              String contentDescription, String imageUrl, ApiCallBack<FacebookResult> apiCallBack) {
        facebookSocialAction.share(contentTitle,contentUrl,contentDescription,imageUrl,apiCallBack);
    }

    /**
     * 获取facebook可邀请的好友列表
     *
     * @param apiCallBack Facebook回调接口
     */
    @Override
    public void getInvitableFriends(ApiCallBack<FacebookResult> apiCallBack) {
        facebookSocialAction.getInvitableFriends(apiCallBack);
    }

    /**
     * 邀请 Facebook 好友，并且定义好友消息标题和内容
     *
     * @param title             标题
     * @param message           内容
     * @param apiCallBack       Facebook回调
     */
    @Override
    public void inviteFriend(String title, String message, ApiCallBack<FacebookResult> apiCallBack) {
        // Same call as the overload below, but with a null token list.
        facebookSocialAction.inviteFriend(title, message, null, apiCallBack);
    }

    /**
     * 邀请 Facebook 好友，并且定义好友消息标题和内容(指定用户)
     *
     * @param title             标题
     * @param message           内容
     * @param inviteTokens      要邀请的id列表
     * @param apiCallBack       Facebook回调
     */
    @Override
    public void inviteFriend(String title, String message, ArrayList<String> inviteTokens, ApiCallBack<FacebookResult> apiCallBack) {
        facebookSocialAction.inviteFriend(title, message, inviteTokens, apiCallBack);
    }

    /**
     * Facebook分享界面
     *
     * @param roleInfo 角色信息
     * @param apiCallBack   Facebook回调
     */
    @Override
    public void showFacebookSocialDialog(RoleInfo roleInfo, ApiCallBack<FacebookResult> apiCallBack) {
        facebookSocialAction.showFacebookSocialDialog(roleInfo, apiCallBack);
    }

    /**
     * 获取设备IP地址
     */
    @Override
    public void getIPAddress() {
        if (isSDKInit()) {
            // Nothing is returned to the caller; whatever StringUtil.getIPAddress produces is not
            // kept here.
            StringUtil.getIPAddress(mGameContext);
        } else {
            Log.e("VelvonexSDK not init yet");
        }
    }

    /**
     *
     * @return 返回账户登录类型
     */
    @Override
    public int getUserType() {
        // -1 is what callers get before init completes; otherwise the type comes from the account
        // action via AccountManager.
        int userType = -1;
        if (isSDKInit()) {
            userType = accountAction.getUserType(mGameContext);
        }
        return userType;
    }

    /**
     *
     * @return 返回appId
     */
    @Override
    public String getAppId() {
        // The three SdkInfo getters have no init check; mSdkInfo is set in initCommonInfo, even
        // when the later configuration step fails.
        return mSdkInfo.getAppId();
    }

    /**
     *
     * @return 返回appPaySign
     */
    @Override
    public String getPaySign() {
        return mSdkInfo.getPaySign();
    }

    /**
     *
     * @return 返回appChannelId
     */
    @Override
    public String getChannelId() {
        return mSdkInfo.getChannelId();
    }

    /**
     *
     * @return 返回SDK是否为开发者Debug模式
     */
    @Override
    public boolean getDebugModel() {
        return Constants.DEBUG;
    }

    /**
     *
     * @param debug 设置当前SDK为Debug模式
     */
    @Override
    public void setDebugModel(boolean debug) {
        // Shares one static flag with init, which overwrites it, so call this after init for the
        // value to last.
        Constants.DEBUG = debug;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Broadcasts ON_CREATE with the game context as payload, then lets the social action read
        // the inbound intent; this needs facebookSocialAction, which readConfiguration sets.
        EventMessage eventMessage = new EventMessage();
        eventMessage.what = Constants.EventCode.ON_CREATE;
        eventMessage.obj = mGameContext;
        ObserverManager.getInstance().notifyObservers(eventMessage);
        facebookSocialAction.getTargetUrlFromInboundIntent();
    }

    /**
     * Left empty, so observers receive no event for start, stop or destroy.
     */
    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onPause() {
        // Pause and resume use the two-argument EventMessage constructor, which carries the game
        // context as payload.
        ObserverManager.getInstance().notifyObservers(new EventMessage(Constants.EventCode.ON_PAUSE, mGameContext));
    }

    @Override
    public void onResume() {
        ObserverManager.getInstance().notifyObservers(new EventMessage(Constants.EventCode.ON_RESUME, mGameContext));
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("velvonexSDK onActivityResult, requestCode = " + requestCode);
        // Every action whose isHandleActivityResult accepts the code gets the result, so request
        // codes must be distinct across actions; the list comes from readConfiguration, so init
        // must have reached that step.
        for (IAction action : actions) {
            if (action.isHandleActivityResult(requestCode)) {
                action.onActivityResult(requestCode, resultCode, data);
            }
        }
    }
}
