/*
 * Holds the current account in memory and stores it as Gson JSON in a SharedPreferences file, with
 * the regular user record and the guest record under separate keys. getUserInfo fills the cached
 * UserInfo on first use and prefers the stored user record over the guest one. The save methods
 * update the cache and write their key, while the clear methods remove only the stored entry, not
 * the cache. newInstance must run with a Context before any storage method, because that Context
 * is kept in a static field.
 */
package com.velvonex.sdk.framework.business.login;

import android.content.Context;

import com.google.gson.Gson;
import com.velvonex.sdk.common.UserInfo;
import com.velvonex.sdk.framework.business.bean.User;
import com.velvonex.sdk.utils.FileUtil;
import com.velvonex.sdk.utils.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountManager {
    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    private User user;


    /**
     * Example: with nothing cached and both a user and a guest record stored, the user record wins
     * and is cached. Later calls return that cached value even after the stored entries are
     * cleared, until setUserInfo or a save method replaces it.
     */
    public UserInfo getUserInfo() {
        if(mUserInfo != null){
            return mUserInfo;
        }else{
            // fall back to the stored guest account when no user account is stored
            UserInfo userInfo = getStoredUserInfo();
            if(userInfo != null){
                mUserInfo = userInfo;
            }else{
                mUserInfo = getStoredGuestInfo();
            }
        }
        if(mUserInfo == null){
            Log.w("AccountManager getUserInfo is null");
        }
        return  mUserInfo;
    }

    public void setUserInfo(UserInfo mUserInfo) {
        this.mUserInfo = mUserInfo;
    }

    private UserInfo mUserInfo;
    private static Context mContext;
    private static AccountManager mInstance;

    private static final String GUEST_INFO = "velvonex_guest_info";
    private static final String USER_INFO = "velvonex_user_info";

    private AccountManager() {
    }

    /**
     * Only the first call's Context is kept; later calls ignore their argument and return the same
     * instance.
     */
    public static AccountManager newInstance(Context context) {
        if (mInstance == null) {
            mContext = context;
            mInstance = new AccountManager();
        }
        return mInstance;
    }

    public void clearStoredUserInfo() {
        Log.d("clear stored user info");
        FileUtil.removeValueFromSharedPreferences(mContext, USER_INFO, "velvonex_file");
    }
    public void cleanStoredGuestInfo() {
        Log.d("clear stored Guest Info");
        FileUtil.removeValueFromSharedPreferences(mContext, GUEST_INFO, "velvonex_file");
    }

    private UserInfo getStoredUserInfo() {
        String userInfoJson = FileUtil.getStringFromSharedPreferences(mContext, USER_INFO, "velvonex_file");
        UserInfo userInfo = null;
        if(!"".equals(userInfoJson)){
            userInfo = jsonToUserInfo(userInfoJson);
        }
        return userInfo;
    }

    private UserInfo getStoredGuestInfo() {
        String guestInfoJson = FileUtil.getStringFromSharedPreferences(mContext, GUEST_INFO, "velvonex_file");
        UserInfo userInfo = null;
        if(!"".equals(guestInfoJson)){
            userInfo = jsonToUserInfo(guestInfoJson);
        }
        return userInfo;
    }

    public void saveUserInfo(UserInfo userInfo) {
        setUserInfo(userInfo);
        String jsonUserInfo = userInfoToJson(userInfo);
        Log.d("save userInfo to sharedPreferences : " + jsonUserInfo);
        FileUtil.saveToSharedPreferences(mContext, USER_INFO, jsonUserInfo, "velvonex_file");
    }
    public void saveGuestInfo(UserInfo userInfo) {
        setUserInfo(userInfo);
        String jsonUserInfo = userInfoToJson(userInfo);
        Log.d("save guest userInfo to sharedPreferences : " + jsonUserInfo);
        FileUtil.saveToSharedPreferences(mContext, GUEST_INFO, jsonUserInfo, "velvonex_file");
    }
    public UserInfo jsonToUserInfo(String userJson) {
        Gson gson = new Gson();
        return gson.fromJson(userJson, UserInfo.class);
    }

    public String userInfoToJson(UserInfo userInfo) {
        Gson gson = new Gson();
        return gson.toJson(userInfo);
    }

    /**
     * The JSONObject is built from the Gson string, so it has the same fields as userInfoToJson. A
     * parse failure is printed and null is returned.
     */
    public JSONObject userInfoToJsonObject(UserInfo userInfo) {
        JSONObject userJson = null;
        try {
            userJson = new JSONObject(userInfoToJson(userInfo));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return userJson;
    }

    /**
     * -1 means there is neither a cached nor a stored account.
     */
    public int getUserType(){
        UserInfo userInfo = getUserInfo();
        return userInfo == null ? -1 : userInfo.getUserType();
    }
}
