/*
 * Shows a three-page dialog of like, share and invite activities loaded from the server, and runs
 * the matching Facebook action when a button is pressed. On create it wires views and adapters,
 * shows loading placeholders and requests activity data: success swaps in the list views and
 * stores the share and invite payloads, while failure swaps in error views whose refresh reloads
 * everything. A button click stores the pending action in facebookCode, then walks a chain of
 * checks: a Facebook token must exist (else login), the account must be bound (else bind), and the
 * bound open id must equal the token's user id. Only then do share(), invite() or the like reveal
 * run. innerCallBack forwards results to the caller, publishes event messages, and after a share
 * or invite success reports to the server, which triggers another data load.
 */
package com.velvonex.sdk.facebooksocial.wiget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.facebook.AccessToken;
import com.facebook.share.widget.LikeView;
import com.velvonex.sdk.common.SdkInfo;
import com.velvonex.sdk.facebooksocial.R;
import com.velvonex.sdk.facebooksocial.action.FacebookSocialAction;
import com.velvonex.sdk.facebooksocial.adapter.InviteListViewAdapter;
import com.velvonex.sdk.facebooksocial.adapter.LikeListViewAdapter;
import com.velvonex.sdk.facebooksocial.adapter.MyPagerAdapter;
import com.velvonex.sdk.facebooksocial.adapter.ShareListViewAdapter;
import com.velvonex.sdk.facebooksocial.event.EventMessage;
import com.velvonex.sdk.facebooksocial.event.EventObservable;
import com.velvonex.sdk.facebooksocial.util.Log;
import com.velvonex.sdk.framework.business.bean.RoleInfo;
import com.velvonex.sdk.framework.business.http.VelvonexHttpHelper;
import com.velvonex.sdk.framework.business.login.AccountManager;
import com.velvonex.sdk.framework.business.login.BindAccountManager;
import com.velvonex.sdk.framework.configuration.ActionClassConfiguration;
import com.velvonex.sdk.iapi.account.ILogin;
import com.velvonex.sdk.iapi.callback.ApiCallBack;
import com.velvonex.sdk.iapi.callback.FacebookResult;
import com.velvonex.sdk.iapi.callback.LoginResult;
import com.velvonex.sdk.ui.pay.DialogHelper;
import com.velvonex.sdk.utils.Constants;
import com.velvonex.sdk.utils.TimeUtil;
import com.velvonex.sdk.utils.UIUtil;
import com.velvonex.sdk.utils.UrlParmasUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RootViewDialog extends Dialog implements View.OnClickListener,ErrorView.OnRefreshButtonClickListener,ViewPagerIndicator.ViewPagerListener{

    /**
     * The constructor's context, used for HTTP calls, toasts and event payloads. Inflation uses
     * getContext(), the dialog's themed context.
     */
    private Context mContext;

    /**
     * The pager holds three pages in a fixed order: like at index 0, share at 1 and invite at 2.
     * switchButton relies on the same positions.
     */
    private MyViewPager              myViewPager;
    private ViewPagerIndicator       mViewPagerIndicator;
    private MyPagerAdapter           myPagerAdapter;
    private ListView                 mLikeListView;
    private ListView                 mShareListView;
    private ListView                 mInviteListView;
    private ImageView                mClose;
    private LikeListViewAdapter      mLikeListViewAdapter;
    private ShareListViewAdapter     mShareListViewAdapter;
    private InviteListViewAdapter    mInviteListViewAdapter;
    private Button                   mFacebookShareButton;
    private Button                   mFacebookInviteButton;
    private LikeView                 mFacebookLikeView;
    private Button                   mFacebookLikeButton;

    /**
     * Null until handleShareData runs, and share() does nothing while it is null.
     */
    private ShareData                mShareData;
    /**
     * Null until handleInviteData runs, and invite() does nothing while it is null.
     */
    private InviteData               mInviteData;
    /**
     * Sent with every activity request and notification. requestServerData reads it from onCreate,
     * so it must be set before the first show to be used in the first load.
     */
    private RoleInfo mRoleInfo;
    /**
     * Caller's callback. innerCallBack calls it with no null check, so it must be set before any
     * share or invite completes.
     */
    private ApiCallBack<FacebookResult> mApiCallBack;
    /**
     * Pending action chosen by the last button click, 0 until any click. It is read again after a
     * login or bind finishes so the action can resume.
     */
    private int facebookCode = 0;


    /**
     * Receives share and invite results from FacebookSocialAction.
     */
    private ApiCallBack<FacebookResult> innerCallBack = new ApiCallBack<FacebookResult>() {
        @Override
        public void onFinished(int statusCode, FacebookResult data) {
            Log.d("RootViewDialog innerCallBack onFinished statusCode :" + statusCode);
            // Forwarded before the switch, so the caller sees every status, including ones the
            // switch ignores.
            mApiCallBack.onFinished(statusCode, data);
            switch (statusCode){
                case Constants.StatusCode.FACEBOOK_SHARE_SUCCESS:
                    // Only the two success branches report to the server and show a toast; cancel
                    // and fail just publish their event codes.
                    notifyObservers(getEventMessage(6));
                    notifyFacebookActivity("share");
                    UIUtil.showLongToast(mContext, R.string.velvonex_facebook_share_success);
                    break;
                case Constants.StatusCode.FACEBOOK_SHARE_CANCEL:
                    notifyObservers(getEventMessage(8));
                    break;
                case Constants.StatusCode.FACEBOOK_SHARE_FAIL:
                    notifyObservers(getEventMessage(7));
                    break;
                case Constants.StatusCode.INVITE_FRIEND_FAIL:
                    notifyObservers(getEventMessage(4));
                    break;
                case Constants.StatusCode.INVITE_FRIEND_CANCEL:
                    notifyObservers(getEventMessage(3));
                    break;
                case Constants.StatusCode.INVITE_FRIEND_SUCCESS:
                    notifyObservers(getEventMessage(2));
                    notifyFacebookActivity("invite");
                    UIUtil.showLongToast(mContext, R.string.velvonex_facebook_invite_success);
                    break;
            }
        }
    };

    /**
     * Reports a completed share or invite to the server. Only NOTIFY_FACEBOOK_ACTIVITY_SUCCESS
     * triggers a reload, so the lists are refreshed after the server records the activity; any
     * other status changes nothing.
     */
    public void notifyFacebookActivity(String activityType){
        VelvonexHttpHelper.notifyFacebookActivity(mContext, mRoleInfo, activityType, new ApiCallBack<FacebookResult>() {
            @Override
            public void onFinished(int statusCode, FacebookResult data) {
               if(statusCode == Constants.StatusCode.NOTIFY_FACEBOOK_ACTIVITY_SUCCESS){
                   requestServerData();
               }
            }
        });
    }

    public void setRoleInfo(RoleInfo roleInfo){
        this.mRoleInfo = roleInfo;
    }

    public void setApiCallBack(ApiCallBack<FacebookResult> apiCallBack){
        this.mApiCallBack = apiCallBack;
    }

    /**
     * super.show() runs onCreate on the first show, so loading has started before event 9 is
     * published. The same event is also sent when page 0 is selected.
     */
    @Override
    public void show() {
        super.show();
        notifyObservers(getEventMessage(9));
    }

    public RootViewDialog(Context context) {
        super(context, R.style.velvonex_facebook_root_view_dialog_style);
        this.mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters. initVariable must run first because the later steps use the views it
        // finds and inflates. initView creates myPagerAdapter, which both result handlers replace
        // pages on. The request goes last so its callback finds everything ready.
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.root_view);
        initVariable();
        initListViewAdapter();
        initView();
        initListener();
        requestServerData();
    }

    /**
     * Replaces all three pages with new ErrorViews, each wired to this dialog. A refresh tap on
     * any page calls onClick(), which reloads all three pages.
     */
    private void handleErrorResult(){
        List<View> views = new ArrayList<>();
        ErrorView mLikeErrorView  = new ErrorView(getContext());
        ErrorView mShareErrorView  = new ErrorView(getContext());
        ErrorView mInviteErrorView  = new ErrorView(getContext());

        mLikeErrorView.setOnRefreshButtonClickListener(this);
        mShareErrorView.setOnRefreshButtonClickListener(this);
        mInviteErrorView.setOnRefreshButtonClickListener(this);

        views.add(mLikeErrorView);
        views.add(mShareErrorView);
        views.add(mInviteErrorView);
        myPagerAdapter.setViews(views);
        myPagerAdapter.notifyDataSetChanged();

    }

    /**
     * Any status other than GET_FACEBOOK_ACTIVITIES_DATA_SUCCESS shows the error pages; the data
     * is not inspected in that case.
     */
    private void requestServerData(){
        VelvonexHttpHelper.getFacebookActivitiesData(mContext, mRoleInfo, new ApiCallBack<FacebookResult>() {
            @Override
            public void onFinished(int statusCode, FacebookResult data) {
                if(statusCode == Constants.StatusCode.GET_FACEBOOK_ACTIVITIES_DATA_SUCCESS){
                    handleServerData(data.getFacebookData());
                }else{
                    handleErrorResult();
                }
            }
        });
    }

    /**
     * The three sections share one try. For example, if "like" is missing, the getJSONObject call
     * throws, and share and invite are skipped too.
     */
    private void handleServerData(JSONObject jsonObject){
        try {
            handleLikeData(jsonObject.getJSONObject("like"));
            handleShareData(jsonObject.getJSONObject("share"));
            handleInviteData(jsonObject.getJSONObject("invite"));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Runs whether or not parsing succeeded, so the list views replace the placeholders even
        // when some lists stayed empty.
        List<View> views = new ArrayList<>();
        views.add(mLikeListView);
        views.add(mShareListView);
        views.add(mInviteListView);
        myPagerAdapter.setViews(views);
        myPagerAdapter.notifyDataSetChanged();

    }

    /**
     * The link is read before the list is updated. If "like_fans_link" is missing, the
     * JSONException skips both the list update and the LikeView target.
     */
    private void handleLikeData(JSONObject data){
        try {
            Log.d("handleLikeData, data = "+data.toString());
            String link = data.getString("like_fans_link");
            Log.d("link = "+data.getString("like_fans_link"));
            mLikeListViewAdapter.updateData(data.getJSONArray("data"));
            mFacebookLikeView.setObjectIdAndType(link, LikeView.ObjectType.PAGE);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * If "data" is missing, mShareData keeps its previous value. If a later key such as
     * "share_content" is missing, mShareData is already a new object, with contentTitle set and
     * the remaining fields null.
     */
    private void handleShareData(JSONObject data){
        try {
            Log.d("handleShareData, data = "+data.toString());
            mShareListViewAdapter.updateData(data.getJSONArray("data"));

            mShareData = new ShareData();
            mShareData.contentTitle = data.getString("share_title");
            mShareData.contentDesc  = data.getString("share_content");
            mShareData.contentUrl  = data.getString("share_content_link");
            mShareData.imageUrl = data.getString("share_picture_link");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Same pattern as handleShareData. A missing "invite_content" leaves a new InviteData that has
     * a title but a null message.
     */
    private void handleInviteData(JSONObject data){
        try {
            Log.d("handleInviteData, data = "+data.toString());
            mInviteListViewAdapter.updateData(data.getJSONArray("data"));

            mInviteData = new InviteData();
            mInviteData.title = data.getString("invite_title");
            mInviteData.message = data.getString("invite_content");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts with three inflated loading placeholders, one per page. The indicator is linked to
     * the pager before the adapter is set.
     */
    private void initView(){
        mViewPagerIndicator.setViewPager(myViewPager);
        List<View> views = new ArrayList<>();
        views.add(View.inflate(getContext(),R.layout.loading_view, null));
        views.add(View.inflate(getContext(),R.layout.loading_view, null));
        views.add(View.inflate(getContext(),R.layout.loading_view, null));
        myPagerAdapter = new MyPagerAdapter(getContext(),views);
        myViewPager.setPagingEnabled(false);
        myViewPager.setAdapter(myPagerAdapter);
        mFacebookLikeView.setLikeViewStyle(LikeView.Style.BUTTON);

        // The real LikeView is shown only when three conditions hold: a token exists, a Facebook
        // account is bound, and the token's user id equals the bound open id. Otherwise the plain
        // like button is shown, and it starts the login and bind chain.
        if(AccessToken.getCurrentAccessToken() != null
                && BindAccountManager.newInstance().isBindFacebook()
                && (AccessToken.getCurrentAccessToken().getUserId().equals(BindAccountManager.newInstance().getFacebookOpenId()))){
            mFacebookLikeView.setVisibility(View.VISIBLE);
            mFacebookLikeButton.setVisibility(View.INVISIBLE);
        }else{
            mFacebookLikeView.setVisibility(View.INVISIBLE);
            mFacebookLikeButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The three list views are inflated with no parent because they are not in root_view. They are
     * added to the pager later through myPagerAdapter.
     */
    private void initVariable(){
        myViewPager        = (MyViewPager) findViewById(R.id.view_pager);
        mViewPagerIndicator        =  (ViewPagerIndicator) findViewById(R.id.indicator);
        mClose        = (ImageView) findViewById(R.id.close);
        // Must run before initListViewAdapter, which sets adapters on these inflated views.
        mLikeListView   = (ListView) getLayoutInflater().inflate(R.layout.like_list_view, null);
        mShareListView   = (ListView) getLayoutInflater().inflate(R.layout.share_list_view, null);
        mInviteListView   = (ListView) getLayoutInflater().inflate(R.layout.invite_list_view, null);


        mFacebookLikeView = (LikeView) findViewById(R.id.facebook_like_view);
        mFacebookLikeButton = (Button) findViewById(R.id.facebook_like_button);
        mFacebookShareButton = (Button) findViewById(R.id.facebook_share_button);
        mFacebookInviteButton = (Button) findViewById(R.id.facebook_invite_button);


    }

    private void initListener(){
        mClose.setOnClickListener(this);
        mFacebookLikeButton.setOnClickListener(this);
        mFacebookShareButton.setOnClickListener(this);
        mFacebookInviteButton.setOnClickListener(this);
        mViewPagerIndicator.setViewPagerListener(this);


    }

    /**
     * Adapters start empty and are filled by the handle*Data methods via updateData.
     */
    private void initListViewAdapter(){
        mLikeListViewAdapter   = new LikeListViewAdapter(getContext());
        mLikeListView.setAdapter(mLikeListViewAdapter);
        mShareListViewAdapter   = new ShareListViewAdapter(getContext());
        mShareListView.setAdapter(mShareListViewAdapter);
        mInviteListViewAdapter   = new InviteListViewAdapter(getContext());
        mInviteListView.setAdapter(mInviteListViewAdapter);

    }

    /**
     * Each action button stores its FacebookCode before the token check, so the callbacks can
     * resume the right action. Close dismisses the dialog, which leads to onStop and event 13.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id == R.id.close){
            dismiss();
        }else if(id == R.id.facebook_share_button){
            facebookCode = FacebookCode.Share.getCode();
            checkFacebookToken();
        }else if(id == R.id.facebook_invite_button){
            facebookCode = FacebookCode.Invite.getCode();
            checkFacebookToken();
        }else if(id == R.id.facebook_like_button){
            facebookCode = FacebookCode.Like.getCode();
            checkFacebookToken();
        }

    }


    /**
     * Does nothing when no share data has been parsed yet, for example after a failed load.
     */
    private void share(){
        if(mShareData != null){
            String contentUrl = mShareData.contentUrl;
            String contentTitle = mShareData.contentTitle;
            String contentDesc = mShareData.contentDesc;
            String imageUrl = mShareData.imageUrl;
            FacebookSocialAction.getInstance().share(contentTitle, contentUrl, contentDesc, imageUrl, innerCallBack);
        }
    }

    private void invite(){
        if(mInviteData != null){
            // Uses the title and message from the "invite" section, with null passed as the third
            // argument.
            FacebookSocialAction.getInstance().inviteFriend(mInviteData.title, mInviteData.message, null, innerCallBack);
        }
    }

    /**
     * Refresh tap from any ErrorView. It puts fresh loading placeholders back before
     * re-requesting, so the pages show loading instead of the old error.
     */
    @Override
    public void onClick() {
        List<View> views = new ArrayList<>();
        views.add(View.inflate(getContext(),R.layout.loading_view, null));
        views.add(View.inflate(getContext(),R.layout.loading_view, null));
        views.add(View.inflate(getContext(),R.layout.loading_view, null));
        myPagerAdapter.setViews(views);
        myPagerAdapter.notifyDataSetChanged();

        requestServerData();
        
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Drives button visibility and page events from the indicator's page change.
     */
    @Override
    public void onPageSelected(int position) {
        switchButton(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Each position recomputes the like visibility, then shows the share button only on page 1 and
     * the invite button only on page 2. For example, at position 1 with no token, the like button
     * and share button are visible, the invite button is hidden, and event 5 is sent. Positions
     * outside 0 to 2 change nothing.
     */
    private void switchButton(int position){
        switch (position) {
            case 0:
                if(AccessToken.getCurrentAccessToken() != null
                        && BindAccountManager.newInstance().isBindFacebook()
                        && (AccessToken.getCurrentAccessToken().getUserId().equals(BindAccountManager.newInstance().getFacebookOpenId()))){
                    mFacebookLikeView.setVisibility(View.VISIBLE);
                    mFacebookLikeButton.setVisibility(View.INVISIBLE);
                }else{
                    mFacebookLikeView.setVisibility(View.INVISIBLE);
                    mFacebookLikeButton.setVisibility(View.VISIBLE);
                }

                mFacebookShareButton.setVisibility(View.INVISIBLE);
                mFacebookInviteButton.setVisibility(View.INVISIBLE);
                notifyObservers(getEventMessage(9));
                break;
            case 1:
                if(AccessToken.getCurrentAccessToken() != null
                        && BindAccountManager.newInstance().isBindFacebook()
                        && (AccessToken.getCurrentAccessToken().getUserId().equals(BindAccountManager.newInstance().getFacebookOpenId()))){
                    mFacebookLikeView.setVisibility(View.VISIBLE);
                    mFacebookLikeButton.setVisibility(View.INVISIBLE);
                }else{
                    mFacebookLikeView.setVisibility(View.INVISIBLE);
                    mFacebookLikeButton.setVisibility(View.VISIBLE);
                }

                mFacebookShareButton.setVisibility(View.VISIBLE);
                mFacebookInviteButton.setVisibility(View.INVISIBLE);
                notifyObservers(getEventMessage(5));
                break;
            case 2:
                if(AccessToken.getCurrentAccessToken() != null
                        && BindAccountManager.newInstance().isBindFacebook()
                        && (AccessToken.getCurrentAccessToken().getUserId().equals(BindAccountManager.newInstance().getFacebookOpenId()))){
                    mFacebookLikeView.setVisibility(View.VISIBLE);
                    mFacebookLikeButton.setVisibility(View.INVISIBLE);
                }else{
                    mFacebookLikeView.setVisibility(View.INVISIBLE);
                    mFacebookLikeButton.setVisibility(View.VISIBLE);
                }


                mFacebookShareButton.setVisibility(View.INVISIBLE);
                mFacebookInviteButton.setVisibility(View.VISIBLE);
                notifyObservers(getEventMessage(1));

                break;
        }
    }

    /**
     * Builds a map with the context and the current user's uid and name, read from AccountManager
     * at call time. So each event reflects the account active when it was sent.
     */
    private EventMessage getEventMessage(int eventCode){
        HashMap<String, Object> map = new HashMap<>();
        map.put("context", mContext);
        map.put("user_id", AccountManager.newInstance(mContext).getUser().getUid());
        map.put("user_name", AccountManager.newInstance(mContext).getUser().getName());
        return new EventMessage(eventCode, map);
    }

    private void notifyObservers(EventMessage eventMessage){
        EventObservable.getInstance().notifyObservers(eventMessage);
    }

    /**
     * Unlike the other events, event 13 carries the context itself instead of the user map.
     */
    @Override
    protected void onStop() {
        super.onStop();
        notifyObservers(new EventMessage(13, getContext()));
    }


    /**
     * With no token, starts a Facebook-type login whose result goes to mFacebookLoginCallBack. The
     * returned ILogin is kept for getLogin().
     */
    private void checkFacebookToken() {
        Log.d("RootViewDialog checkFacebookToken");
        if (AccessToken.getCurrentAccessToken() == null) {
            login = ActionClassConfiguration.newInstance().getAccountAction().login(mContext, null, Constants.LoginType.FACEBOOK, mFacebookLoginCallBack);
        } else {
            checkIsBindFacebook(AccessToken.getCurrentAccessToken().getUserId());
        }
    }

    //检测当前登录FB的账号是否已与聚合账号绑定过
    private void checkIsBindFacebook(String openId) {
        // An unbound account is bound to the token's open id, and the result goes to the same
        // login callback, which resumes the action on LOGIN_SUCCESS.
        Log.d("RootViewDialog checkIsBindFacebook");
        if (BindAccountManager.newInstance().isBindFacebook()) {
            checkFacebookOpenId(openId);
        } else {
            // The sign is computed from the bundle after every other entry is put, so a new entry
            // added after this point would not be part of the signature.
            Bundle bundle = new Bundle();
            Log.d("bind facebook account request");
            bundle.putInt("user_type", Constants.UserType.FACEBOOK);
            bundle.putString("platform", "2");
            bundle.putString("user_name", AccountManager.newInstance(mContext).getUser().getName());
            bundle.putString("open_id", openId);
            bundle.putString("jh_app_id", SdkInfo.newInstance(mContext).getAppId());
            bundle.putString("time", TimeUtil.unixTime() + "");
            bundle.putString("sign", UrlParmasUtil.getBindOtherPlatformSign(bundle));
            // This progress dialog is hidden at the start of mFacebookLoginCallBack for every
            // status.
            DialogHelper.showProgressDialog(mContext, com.velvonex.sdk.R.string.velvonex_bind_account_process);
            ActionClassConfiguration.newInstance().getAccountAction().bindOtherPlatform(mContext, bundle, mFacebookLoginCallBack);

        }
    }

    //检测当前FB账号与绑定过的FB账号是否一致
    private void checkFacebookOpenId(String openId) {
        Log.d("RootViewDialog checkFacebookOpenId");
        // On a mismatch only a toast is shown. The pending action is not run, but facebookCode
        // keeps its value.
        if (BindAccountManager.newInstance().getFacebookOpenId().equals(openId)) {
            if (facebookCode == FacebookCode.Share.getCode()) {
                share();
            } else if (facebookCode == FacebookCode.Invite.getCode()) {
                invite();
            } else if (facebookCode == FacebookCode.Like.getCode()) {
                // A press on the plain button only reveals the real LikeView and asks the user to
                // press again; the like itself happens through that view.
                UIUtil.showLongToast(mContext, R.string.velvonex_facebook_press_like_again);
                mFacebookLikeView.setVisibility(View.VISIBLE);
                mFacebookLikeButton.setVisibility(View.INVISIBLE);
            }
        } else {
            UIUtil.showLongToast(mContext, R.string.velvonex_facebook_error_account);
        }
    }

    /**
     * Set only by checkFacebookToken, and null until a login starts there.
     */
    private ILogin login;
    /**
     * 第三方平台登陆回调
     */
    private ApiCallBack<LoginResult> mFacebookLoginCallBack = new ApiCallBack<LoginResult>() {
        @Override
        public void onFinished(int statusCode, LoginResult data) {
            // Runs for every status, including ones the switch ignores, so the progress dialog
            // never stays open.
            DialogHelper.hideProgressDialog();
            switch (statusCode) {
                case Constants.StatusCode.LOGIN_SUCCESS:
                    if (facebookCode == FacebookCode.Share.getCode()) {
                        share();
                    } else if (facebookCode == FacebookCode.Invite.getCode()) {
                        invite();
                    } else if (facebookCode == FacebookCode.Like.getCode()) {
                        UIUtil.showLongToast(mContext, R.string.velvonex_facebook_press_like_again);
                        mFacebookLikeView.setVisibility(View.VISIBLE);
                        mFacebookLikeButton.setVisibility(View.INVISIBLE);
                    }
                    break;
                case Constants.StatusCode.FACEBOOK_LOGIN_FAIL:
                    UIUtil.showLongToast(mContext, R.string.velvonex_facebook_login_fail);
                    break;
                case Constants.StatusCode.FACEBOOK_LOGIN_SUCCESS:
                    checkIsBindFacebook(data.getUserInfo().getOpenId());
                    break;
                case Constants.StatusCode.LOGIN_FAIL:
                    UIUtil.showLongToast(mContext, R.string.velvonex_facebook_bind_fail);
                    break;
            }
        }
    };

    /**
     * Returns the handle from the most recent login started by this dialog, or null if none has
     * started.
     */
    public ILogin getLogin() {
        return login;
    }

    /**
     * Filled from the "share" section keys share_title, share_content, share_content_link and
     * share_picture_link.
     */
    private class ShareData{
        String contentTitle;
        String contentDesc;
        String contentUrl;
        String imageUrl;
    }

    /**
     * Filled from the "invite" section keys invite_title and invite_content.
     */
    private class InviteData{
        String title;
        String message;
    }

    /**
     * The codes run from 1 to 3, so the initial facebookCode of 0 matches none. Callbacks arriving
     * before any click resume no action.
     */
    private enum FacebookCode{
        Like(1),Share(2),Invite(3);

        private int code;
        FacebookCode(int code){
            this.code = code;
        }

        int getCode(){
            return this.code;
        }
    }

}
