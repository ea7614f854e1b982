/*
 * Reads SDK settings from the host app's manifest meta-data and caches each one on first use. A
 * singleton created by newInstance holds the Context from its first call. Each getter loads its
 * value through one of three typed readers and stores it in a field whose default, null or 0,
 * means not yet loaded. The readers fetch ApplicationInfo with GET_META_DATA on every call and
 * return a fallback when the package or the meta-data bundle is missing. The SDK version is a
 * fixed constant, not meta-data.
 */
package com.velvonex.sdk.common;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.velvonex.sdk.utils.Log;

public class SdkInfo {

    private static SdkInfo instance;
    private static Context mContext;

    private static final String SDK_VERSION = "1.6.8";
    private static final String JH_APP_ID = "JH_APPID";
    private static final String JH_ANALYSIS_ID = "JH_ANALYSIS_ID";
    private static final String APPS_FLYER_KEY = "APPS_FLYER_KEY";
    private static final String JH_STORE_NAME = "JH_STORE_NAME";
    private static final String PAY_SIGN = "PAY_SIGN";
    /**
     * Meta-data names in the manifest must match these strings exactly, including the space in the
     * channel key.
     */
    private static final String JH_CHANNEL = "VELVONEX Channel";
    private static final String ONE_STORE_APP_ID = "ONE_STORE_APP_ID";
    private static final String JH_DEBUG = "VELVONEX_DEBUG";
    private static final String PARTY_TRACK_APP_ID = "PARTY_TRACK_APP_ID";
    private static final String PARTY_TRACK_APP_KEY = "PARTY_TRACK_APP_KEY";
    private static final String ADJUST_APP_TOKEN = "ADJUST_APP_TOKEN";

    private String appId;
    private String analysisId;
    private String appsFlyerKey;
    private String paySign;
    private String velvonexChannel;
    private String velvonexStoreName;
    private String oneStoreAppId;
    /**
     * A Boolean wrapper lets null mean not yet read, since false is a valid loaded value.
     */
    private Boolean debugModel;
    private String partyTrackAppKey;
    /**
     * 0 doubles as the not-loaded marker, so a meta-data value of 0, or a missing key, is read
     * again on every call.
     */
    private int partyTrackAppId;
    private String adjustAppToken;

    private SdkInfo(){}
    /**
     * Only the first call stores its context; later calls return the same instance with the
     * original context.
     */
    public static SdkInfo newInstance(Context context){

        if (instance == null) {
            instance = new SdkInfo();
            mContext = context;
        }
        return instance;
    }

    public String getSdkVersion() { return SDK_VERSION; }

    public String getAppId() {
        if(appId == null){
            // The int meta-data is turned into text. A missing package gives -1, and a missing key
            // gives 0 because Bundle.getInt defaults to 0. The result is never null, so it is
            // cached after the first call.
            appId = getIntegerMetaData(JH_APP_ID) + "";
        }
        return appId;
    }


    public String getAnalysisId() {
        if(analysisId == null){
            analysisId = getMetaData(JH_ANALYSIS_ID);
        }
        return analysisId;
    }


    public String getAppsFlyerKey() {
        if(appsFlyerKey == null){
            appsFlyerKey = getMetaData(APPS_FLYER_KEY);
        }
        return appsFlyerKey;
    }


    public String getPaySign() {
        if(paySign == null){
            paySign = getMetaData(PAY_SIGN);
        }
        return paySign;
    }

    public String getChannelId() {
        if(velvonexChannel == null){
            velvonexChannel = getMetaData(JH_CHANNEL);
        }
        return velvonexChannel;
    }


    public String getVelvonexStoreName() {

        if (velvonexStoreName == null) {
            velvonexStoreName = getMetaData(JH_STORE_NAME);
        }

        return velvonexStoreName;
    }

    public String getOneStoreAppId() {
        if (oneStoreAppId == null) {
            oneStoreAppId = getMetaData(ONE_STORE_APP_ID);
        }
        return oneStoreAppId;
    }

    public boolean getDebugModel() {

        if (debugModel == null) {
            // getBooleanMetaData never returns null, so the cached value is set after this line
            // and unboxes without error on return.
            debugModel = getBooleanMetaData(JH_DEBUG);
        }

        return debugModel;
    }

    /**
     * Returns an empty string if the package lookup fails or the bundle is absent, but null if the
     * bundle lacks the key. In the null case the callers' null checks repeat the lookup on every
     * call.
     */
    private String getMetaData(String key){

        ApplicationInfo appInfo = null;
        String retVal = "";
        try {
            appInfo = mContext.getPackageManager().getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("sdkinfo getMetaData catch exception, error message:" + e.getMessage());
            e.printStackTrace();
            return retVal;
        }

        if(appInfo.metaData != null){
            retVal = appInfo.metaData.getString(key);
        }else{
            Log.w("sdkinfo metaData is null");
        }

        return retVal;
    }

    /**
     * Falls back to -1 when the package cannot be found, and through getInt to 0 when the key is
     * missing or does not hold an int.
     */
    private Integer getIntegerMetaData(String key){

        ApplicationInfo appInfo = null;
        Integer retVal = -1;
        try {
            appInfo = mContext.getPackageManager().getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("sdkinfo getMetaData catch exception, error message:" + e.getMessage());
            e.printStackTrace();
            return retVal;
        }

        if(appInfo.metaData != null){
            retVal = appInfo.metaData.getInt(key);
        }else{
            Log.w("sdkinfo metaData is null");
        }

        return retVal;
    }
    /**
     * Falls back to false when the package or bundle is missing, and getBoolean also gives false
     * for a missing key.
     */
    private Boolean getBooleanMetaData(String key) {

        ApplicationInfo appInfo = null;
        Boolean retVal = false;
        try {
            appInfo = mContext.getPackageManager().getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("sdkinfo getMetaData catch exception, error message:" + e.getMessage());
            e.printStackTrace();
            return retVal;
        }
        if (appInfo.metaData != null) {
            retVal = appInfo.metaData.getBoolean(key);
        } else {
            Log.w("sdkinfo metaData is null");
        }

        return retVal;
    }

    public int getPartyTrackAppId() {
        if (partyTrackAppId == 0) {
            partyTrackAppId = getIntegerMetaData(PARTY_TRACK_APP_ID);
        }
        return partyTrackAppId;
    }


    public String getPartyTrackAppKey() {
        if (partyTrackAppKey == null) {
            partyTrackAppKey = getMetaData(PARTY_TRACK_APP_KEY);
        }
        return partyTrackAppKey;
    }

    public String getAdjustAppToken() {
        if (adjustAppToken == null) {
            adjustAppToken = getMetaData(ADJUST_APP_TOKEN);
        }
        return adjustAppToken;
    }
}
