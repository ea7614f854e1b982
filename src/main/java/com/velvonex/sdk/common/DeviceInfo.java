/*
 * Collects device and environment facts and packages them as JSON: build data, a derived device
 * UUID, telephony identifiers, the Wi-Fi address and the screen size. A lazily created singleton
 * keeps the Context from the first getInstance call, and most queries read it. The three
 * getDeviceInfo methods re-query every value on each call. They differ in which keys they emit and
 * in whether they return a Gson string or a JSONObject. Telephony reads check READ_PHONE_STATE
 * first and fall back to placeholder text when it is not granted.
 */
package com.velvonex.sdk.common;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.WindowManager;

import com.google.gson.Gson;
import com.velvonex.sdk.utils.ApkInfo;
import com.velvonex.sdk.utils.Log;

import java.util.HashMap;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInfo {

    private static DeviceInfo instance;
    private static Context mContext;

    /**
     * The context is stored only when the instance is first created; contexts passed on later
     * calls are ignored.
     */
    public static DeviceInfo getInstance(Context context) {
        if (instance == null) {
            mContext = context;
            instance = new DeviceInfo();
        }
        return instance;
    }

    private DeviceInfo() {
    }

    public String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // startsWith is case-sensitive. With manufacturer maker, model maker X1 gives Maker X1,
        // and model X1 also gives Maker X1 because the capitalized manufacturer is prefixed.
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    /**
     * Only the first character is uppercased and the rest is left as it is; null or empty input
     * gives an empty string.
     */
    private String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }

    public String getDeviceUUID() {
        /*
        *   deviceID -
                Android - ANDROID_ID hash combined with the device id and SIM serial hashes
        */
        String androidId;

        // Without READ_PHONE_STATE both telephony parts are fixed empty strings, so the UUID then
        // varies with ANDROID_ID alone.
        TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);

        final String tmDevice;
        final String tmSerial;

        int hasReadPhoneStatePermission = ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_PHONE_STATE);

        if (hasReadPhoneStatePermission != PackageManager.PERMISSION_GRANTED){
            Log.d("getDeviceUUID READ_PHONE_STATE Denied");
            tmDevice = "";
            tmSerial = "";
        }else{
            Log.d("getDeviceUUID READ_PHONE_STATE Granted");
            // Concatenating with an empty string turns a null id into the text null instead of
            // failing on hashCode below.
            tmDevice = "" + tm.getDeviceId();
            tmSerial = "" + tm.getSimSerialNumber();
        }



        androidId = "" + android.provider.Settings.Secure.getString(mContext.getContentResolver(),android.provider.Settings.Secure.ANDROID_ID);
        // The sign-extended ANDROID_ID hash fills the high 64 bits. The device id hash takes the
        // upper half of the low 64 bits and the SIM serial hash the lower half. The mask stops a
        // negative serial hash from sign-extending: device hash 1 and serial hash -1 give
        // 0x00000001FFFFFFFF, where without it every bit would be set.
        UUID deviceUuid = new UUID(androidId.hashCode(), (long) tmDevice.hashCode() << 32 | (tmSerial.hashCode() & 0xffffffffL));

        return deviceUuid.toString();
    }

    /**
     * Returns UNKNOWN in capitals when the permission is missing and lowercase unknown when the
     * granted lookup yields null.
     */
    public String getIMSI(){

        TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);

        String ret;
        int hasReadPhoneStatePermission = ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_PHONE_STATE);
        if (hasReadPhoneStatePermission != PackageManager.PERMISSION_GRANTED) {
            Log.d("getIMSI READ_PHONE_STATE Denied");
            ret = "UNKNOWN";
        } else {
            Log.d("getIMSI READ_PHONE_STATE Granted");
            ret = tm.getSubscriberId();
        }

        if (ret==null) ret = "unknown";

        return ret;
    }

    public String getIMEI(){
        TelephonyManager telephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        String imei;
        int hasReadPhoneStatePermission = ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_PHONE_STATE);
        if (hasReadPhoneStatePermission != PackageManager.PERMISSION_GRANTED) {
            Log.d("getIMEI READ_PHONE_STATE Denied");
            imei = "UNKNOWN";
        } else {
            Log.d("getIMEI READ_PHONE_STATE Granted");
            imei = telephonyManager.getDeviceId();
        }

        // Unlike getIMSI, an empty id is also replaced here, while the denied case keeps the
        // capitalized UNKNOWN.
        if (imei==null || imei.isEmpty()) {
            imei = "unknown";
        }

        return imei;
    }

    public String getLocalIpAddress() {
        WifiManager wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        // getIpAddress gives the IPv4 address packed in an int, and intToIp turns it into dotted
        // text; an address of 0 comes out as 0.0.0.0.
        int ipAddress = wifiInfo.getIpAddress();
        return intToIp(ipAddress);
    }

    public String getMACAddress(){
        WifiManager wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wInfo = wifiManager.getConnectionInfo();
        return wInfo.getMacAddress();
    }

    /**
     * Bytes are read lowest first, so 0x0100A8C0 gives 192.168.0.1. Masking each shifted value
     * with 0xFF keeps it in 0..255 even when the int is negative, since >> copies the sign bit.
     */
    public String intToIp(int i) {
        return ( i           & 0xFF) + "." +
                ((i >> 8 ) & 0xFF) + "." +
                ((i >> 16) & 0xFF) + "." +
                ((i >> 24) & 0xFF);
    }

    /**
     * Only MEDIA_MOUNTED counts as writable; the readable check below also accepts
     * MEDIA_MOUNTED_READ_ONLY.
     */
    public static boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        return false;
    }

    public static boolean isExternalStorageReadable() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state) ||
                Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            return true;
        }
        return false;
    }

    /**
     * Formats the default display size as width|height, for example 1080|1920.
     */
    private String getScreenSize(){
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size.x + "|" + size.y;

    }
    /**
     * Values go into a HashMap, so the key order in the Gson output is not fixed. jh_channel is
     * the channel meta-data read through SdkInfo.
     */
    public String getDeviceInfo(){
        HashMap<String,String> deviceInfoParam = new HashMap<String,String>();
        deviceInfoParam.put("android_sdk_level", Build.VERSION.SDK_INT+"");
        deviceInfoParam.put("android_version", Build.VERSION.RELEASE+"");
        deviceInfoParam.put("device_id", getDeviceUUID());
        deviceInfoParam.put("imei", getIMEI());
        deviceInfoParam.put("ip_addr", getLocalIpAddress());
        deviceInfoParam.put("jh_channel", SdkInfo.newInstance(mContext).getChannelId());
        deviceInfoParam.put("sdk_version", SdkInfo.newInstance(mContext).getSdkVersion());

        return new Gson().toJson(deviceInfoParam);
    }

    /**
     * Adds screen size, device name, IMSI and package name, and leaves out the IP address and
     * channel that getDeviceInfo includes.
     */
    public String getDeviceInfoNew(){
        HashMap<String, String> deviceInfoList = new HashMap<String, String>();

        deviceInfoList.put("screen_size", getScreenSize());
        deviceInfoList.put("device_id", getDeviceUUID());
        deviceInfoList.put("device_name", getDeviceName());
        deviceInfoList.put("imsi", getIMSI());
        deviceInfoList.put("imei", getIMEI());
        deviceInfoList.put("system_version", Build.VERSION.SDK_INT+"|"+Build.VERSION.RELEASE);
        deviceInfoList.put("sdk_version", SdkInfo.newInstance(mContext).getSdkVersion());
        deviceInfoList.put("package_name",  ApkInfo.getApkPackageName(mContext));

        return new Gson().toJson(deviceInfoList);
    }

    /**
     * Builds an org.json object instead of a string, adding app version, app name and a from key
     * of android. A JSONException while filling it keeps the keys put so far, and the object is
     * still returned.
     */
    public JSONObject getDeviceInfoNewAgain() {
        JSONObject deviceInfoList = new JSONObject();
        try {
            deviceInfoList.put("system_version", Build.VERSION.SDK_INT + "|" + Build.VERSION.RELEASE);
            deviceInfoList.put("device_id", getDeviceUUID());
            deviceInfoList.put("application_version", ApkInfo.getVersionCode(mContext) + "");
            deviceInfoList.put("imei", getIMEI());
            deviceInfoList.put("screen_size", getScreenSize());
            deviceInfoList.put("application_name", ApkInfo.getApkName(mContext));
            deviceInfoList.put("sdk_version", SdkInfo.newInstance(mContext).getSdkVersion());
            deviceInfoList.put("device_name", getDeviceName());
            deviceInfoList.put("from", "android");
            deviceInfoList.put("imsi", getIMSI());
            deviceInfoList.put("package_name", ApkInfo.getApkPackageName(mContext));
        }  catch (JSONException e) {
            e.printStackTrace();
        }

        return deviceInfoList;
    }
}
