/*
 * Keeps, in a singleton created on first use, which external accounts are linked to the current
 * user: a Facebook open id, a Google open id and an email address, each with a bound flag.
 * setBindAccountInfo fills all three from one JSON object. Until it succeeds, the getters report
 * false or an empty string.
 */
package com.velvonex.sdk.framework.business.login;

import org.json.JSONException;
import org.json.JSONObject;

public class BindAccountManager {

    private static BindAccountManager mInstance;
    private BindFacebookInfo mBindFacebookInfo;
    private BindGoogleInfo mBindGoogleInfo;
    private BindEmailInfo mBindEmailInfo;

    private BindAccountManager(){

    }

    public static BindAccountManager newInstance(){
        if(mInstance == null){
            mInstance = new BindAccountManager();
        }
        return mInstance;
    }
    
    /**
     * Expects top-level keys "facebook", "google" and "email", each an object holding "is_bind"
     * plus either "open_id" or "email_addr". A missing top-level object throws before any
     * assignment, so all three entries keep their old values. A missing field inside one object
     * leaves that entry and the later ones unchanged, while the earlier ones already hold the new
     * values.
     */
    public void setBindAccountInfo(JSONObject jsonData){
        try {
            JSONObject faceBookObj = jsonData.getJSONObject("facebook");
            JSONObject googleObj = jsonData.getJSONObject("google");
            JSONObject emailObj = jsonData.getJSONObject("email");
            mBindFacebookInfo = new BindFacebookInfo(faceBookObj.getBoolean("is_bind"), faceBookObj.getString("open_id"));
            mBindGoogleInfo = new BindGoogleInfo(googleObj.getBoolean("is_bind"), googleObj.getString("open_id"));
            mBindEmailInfo = new BindEmailInfo(emailObj.getBoolean("is_bind"), emailObj.getString("email_addr"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    public boolean isBindFacebook(){
        return mBindFacebookInfo == null ? false : mBindFacebookInfo.isBind;
    }

    public String getFacebookOpenId(){
        return mBindFacebookInfo == null ? "" : mBindFacebookInfo.openId;
    }

    public boolean isBindGoogle(){
        return mBindGoogleInfo == null ? false : mBindGoogleInfo.isBind;
    }

    public String getGoogleOpenId(){
        return mBindGoogleInfo == null ? "" : mBindGoogleInfo.openId;
    }

    public boolean isEmailBind(){
        return mBindEmailInfo == null ? false : mBindEmailInfo.isBind;
    }

    public String getEmail(){
        return mBindEmailInfo == null ? "" : mBindEmailInfo.email;
    }

    /**
     * Plain holders that are read only through the outer getters. Because they are inner classes,
     * each instance also keeps a reference to the singleton.
     */
    private class BindFacebookInfo{
        private boolean isBind;
        private String openId;

        public BindFacebookInfo(boolean isBind, String openId) {
            this.isBind = isBind;
            this.openId = openId;
        }
    }

    private class BindGoogleInfo{
        private boolean isBind;
        private String openId;

        public BindGoogleInfo(boolean isBind, String openId) {
            this.isBind = isBind;
            this.openId = openId;
        }
    }

    private class BindEmailInfo{
        private boolean isBind;
        private String email;

        public BindEmailInfo(boolean isBind, String email) {
            this.isBind = isBind;
            this.email = email;
        }
    }



}
