/*
 * Declares the Facebook social operations a provider must supply on top of IAction. Dialog, share,
 * invitable-friend and invite-friend calls report through an ApiCallBack of FacebookResult, and
 * the others take no callback. getActionRequestCode, isHandleActivityResult and onActivityResult
 * let a host activity pass activity results on. setGameContext and getGameContext hold the Context
 * the provider works with.
 */
package com.velvonex.sdk.iapi.social;

import android.content.Context;
import android.content.Intent;

import com.velvonex.sdk.framework.business.bean.RoleInfo;
import com.velvonex.sdk.iapi.IAction;
import com.velvonex.sdk.iapi.callback.ApiCallBack;
import com.velvonex.sdk.iapi.callback.FacebookResult;

import java.util.ArrayList;

public interface IFacebookSocialAction extends IAction {

    public void getTargetUrlFromInboundIntent();

    public void getInviterUid(RoleInfo roleInfo);

    public void showFacebookSocialDialog(RoleInfo roleInfo,ApiCallBack<FacebookResult> apiCallBack);

    public void share(String contentTitle, String contentUrl, String contentDesc,String imageUrl,ApiCallBack<FacebookResult> apiCallBack);

    public void getInvitableFriends(ApiCallBack<FacebookResult> apiCallBack);

    public void inviteFriend(String title, String message, ArrayList<String> inviteTokens, ApiCallBack<FacebookResult> apiCallBack);

    public void invite(String appLinkUrl, String previewImageUrl);

    public void deleteRequestId(String requestId, String facebookUid);

    public int getActionRequestCode ();

    public boolean isHandleActivityResult(int requestCode);

    public void onActivityResult(int requestCode, int resultCode, Intent data);

    public void setGameContext(Context context);

    public Context getGameContext();
}
