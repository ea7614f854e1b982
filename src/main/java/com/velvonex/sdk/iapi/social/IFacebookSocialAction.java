package com.velvonex.sdk.iapi.social;

import android.content.Context;
import android.content.Intent;

import com.velvonex.sdk.framework.business.bean.RoleInfo;
import com.velvonex.sdk.iapi.IAction;
import com.velvonex.sdk.iapi.callback.ApiCallBack;
import com.velvonex.sdk.iapi.callback.FacebookResult;

import java.util.ArrayList;

/**
 * Facebook social features: sharing, friend invites, inviter lookup and request deletion. Results
 * come back through ApiCallBack<FacebookResult>. isHandleActivityResult takes a request code, and
 * onActivityResult takes the activity result.
 */
public interface IFacebookSocialAction extends IAction {

    public void getTargetUrlFromInboundIntent();

    public void getInviterUid(RoleInfo roleInfo);

    public void showFacebookSocialDialog(RoleInfo roleInfo,ApiCallBack<FacebookResult> apiCallBack);

    public void share(String contentUrl, String quote, String mPropCode,String mRef,ApiCallBack<FacebookResult> apiCallBack);

    public void getInvitableFriends(ApiCallBack<FacebookResult> apiCallBack);

    public void inviteFriend(String propMsg, String productName, ArrayList<String> mToUids, ApiCallBack<FacebookResult> apiCallBack);

    public void invite(String userIds, String nickName);

    public void deleteRequestId(String requestId, String access_token);

    public int getActionRequestCode ();

    public boolean isHandleActivityResult(int requestCode);

    public void onActivityResult(int requestCode, int resultCode, Intent data);

    public void setGameContext(Context context);

    public Context getGameContext();
}
