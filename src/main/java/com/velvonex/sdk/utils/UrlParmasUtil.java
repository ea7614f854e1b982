/*
 * Builds request signatures from Bundle fields. Each method joins fixed key=value pairs with &
 * into one string and returns the result of passing it to Cryptography.md5. Methods that
 * URL-encode their values either include the JH_SIGN constant or take a keyed pay_sign from
 * SdkInfo. The Facebook invite, bind-check and activity methods append raw values and end with the
 * pay sign, which has no key. The key order, the separators and the encoding are all part of the
 * hashed text, so changing any of them changes the signature.
 */
package com.velvonex.sdk.utils;

import android.content.Context;
import android.os.Bundle;

import com.velvonex.sdk.common.SdkInfo;

import java.net.URLEncoder;

public class UrlParmasUtil {
    /**
     * Sent URL-encoded as the jh_sign value in every method here that does not use the pay sign.
     */
    private static final String JH_SIGN = "YOUR_JH_SIGN";

    public static String getRegistSign(Bundle bundle) {
        StringBuilder builder = new StringBuilder();
        // bundle.getString returns null for a missing key, and URLEncoder.encode throws
        // NullPointerException on null, so every listed key must be present. For example,
        // jh_app_id "12", jh_channel "a b", time "1700" and user_name "x" give
        // "jh_app_id=12&jh_channel=a+b&jh_sign=<encoded constant>&password=<encoded
        // generatePassword result>&time=1700&user_name=x". The raw password is passed through
        // StringUtil.generatePassword before encoding.
        builder.append("jh_app_id=")
                .append(URLEncoder.encode(bundle.getString("jh_app_id")))
                .append("&jh_channel=")
                .append(URLEncoder.encode(bundle.getString("jh_channel")))
                .append("&jh_sign=")
                .append(URLEncoder.encode(JH_SIGN))
                .append("&password=")
                .append(URLEncoder.encode(StringUtil.generatePassword(bundle.getString("password"))))
                .append("&time=")
                .append(URLEncoder.encode(bundle.getString("time")))
                .append("&user_name=")
                .append(URLEncoder.encode(bundle.getString("user_name")));
        return Cryptography.md5(builder.toString());
    }

    public static String getGuestLoginSign(Bundle bundle) {
        StringBuilder builder = new StringBuilder();
        // Only the app id, channel, constant and time are signed. The same time value therefore
        // always gives the same signature for a given app and channel.
        builder.append("jh_app_id=")
                .append(URLEncoder.encode(bundle.getString("jh_app_id")))
                .append("&jh_channel=")
                .append(URLEncoder.encode(bundle.getString("jh_channel")))
                .append("&jh_sign=")
                .append(URLEncoder.encode(JH_SIGN))
                .append("&time=")
                .append(URLEncoder.encode(bundle.getString("time")));
        return Cryptography.md5(builder.toString());
    }

    public static String getOtherPlatformRegistSign(Bundle bundle) {
        StringBuilder builder = new StringBuilder();
        // open_id and platform go between jh_sign and time, which keeps the keys in alphabetical
        // order.
        builder.append("jh_app_id=")
                .append(URLEncoder.encode(bundle.getString("jh_app_id")))
                .append("&jh_channel=")
                .append(URLEncoder.encode(bundle.getString("jh_channel")))
                .append("&jh_sign=")
                .append(URLEncoder.encode(JH_SIGN))
                .append("&open_id=")
                .append(URLEncoder.encode(bundle.getString("open_id")))
                .append("&platform=")
                .append(URLEncoder.encode(bundle.getString("platform")))
                .append("&time=")
                .append(URLEncoder.encode(bundle.getString("time")));
        return Cryptography.md5(builder.toString());
    }

    public static String getBindVelvonexPlatformSign(Bundle bundle) {
        StringBuilder builder = new StringBuilder();
        // Unlike getRegistSign, this string has no jh_channel. The password is URL-encoded as it
        // arrives in the Bundle, without StringUtil.generatePassword.
        builder.append("jh_app_id=")
                .append(URLEncoder.encode(bundle.getString("jh_app_id")))
                .append("&jh_sign=")
                .append(URLEncoder.encode(JH_SIGN))
                .append("&open_id=")
                .append(URLEncoder.encode(bundle.getString("open_id")))
                .append("&password=")
                .append(URLEncoder.encode(bundle.getString("password")))
                .append("&time=")
                .append(URLEncoder.encode(bundle.getString("time")))
                .append("&user_name=")
                .append(URLEncoder.encode(bundle.getString("user_name")));
        return Cryptography.md5(builder.toString());
    }

    public static String getBindOtherPlatformSign(Bundle bundle) {
        StringBuilder builder = new StringBuilder();
        // Signs the same fields as getOtherPlatformRegistSign, but without jh_channel and with
        // user_name added at the end.
        builder.append("jh_app_id=")
                .append(URLEncoder.encode(bundle.getString("jh_app_id")))
                .append("&jh_sign=")
                .append(URLEncoder.encode(JH_SIGN))
                .append("&open_id=")
                .append(URLEncoder.encode(bundle.getString("open_id")))
                .append("&platform=")
                .append(URLEncoder.encode(bundle.getString("platform")))
                .append("&time=")
                .append(URLEncoder.encode(bundle.getString("time")))
                .append("&user_name=")
                .append(URLEncoder.encode(bundle.getString("user_name")));
        return Cryptography.md5(builder.toString());
    }

    public static String getOrderSign(Context context, Bundle bundle) {
        StringBuilder builder = new StringBuilder();
        // order_data comes first here, ahead of jh_app_id, and the pay sign is fetched through
        // SdkInfo with the given context in place of JH_SIGN. For example, order_data "d",
        // jh_app_id "12" and time "1700" give "order_data=d&jh_app_id=12&pay_sign=<encoded pay
        // sign>&time=1700".
        builder.append("order_data=")
                .append(URLEncoder.encode(bundle.getString("order_data")))
                .append("&jh_app_id=")
                .append(URLEncoder.encode(bundle.getString("jh_app_id")))
                .append("&pay_sign=")
                .append(URLEncoder.encode(SdkInfo.newInstance(context).getPaySign()))
                .append("&time=")
                .append(URLEncoder.encode(bundle.getString("time")));
        return Cryptography.md5(builder.toString());
    }

    public static String getOneStoreSign(Context context, Bundle bundle) {
        StringBuilder builder = new StringBuilder();
        // bundle.getInt returns 0 when amount is missing, so an absent amount signs as "amount=0"
        // instead of failing. Adding "" turns the int into its decimal text, so 500 becomes "500".
        // No time field is signed.
        builder.append("amount=")
                .append(URLEncoder.encode(bundle.getInt("amount") + ""))
                .append("&jh_app_id=")
                .append(URLEncoder.encode(bundle.getString("jh_app_id")))
                .append("&order_id=")
                .append(URLEncoder.encode(bundle.getString("order_id")))
                .append("&pay_sign=")
                .append(URLEncoder.encode(SdkInfo.newInstance(context).getPaySign()));
        return Cryptography.md5(builder.toString());
    }

    public static String getFacebookInviteSign(Context context, Bundle bundle) {
        // The pay sign is appended without a key
        StringBuilder builder = new StringBuilder();
        // Values are appended without URL-encoding, and StringBuilder.append writes "null" for a
        // missing key instead of throwing. jh_app_id and jh_channel come from SdkInfo, not the
        // Bundle. For example, user_id "7" ends the string as "&user_id=7", followed directly by
        // the pay sign text.
        builder.append("from_open_id=")
                .append(bundle.getString("from_open_id"))
                .append("&jh_app_id=")
                .append(SdkInfo.newInstance(context).getAppId())
                .append("&jh_channel=")
                .append(SdkInfo.newInstance(context).getChannelId())
                .append("&role_id=")
                .append(bundle.getString("role_id"))
                .append("&role_name=")
                .append(bundle.getString("role_name"))
                .append("&server_id=")
                .append(bundle.getString("server_id"))
                .append("&to_open_id=")
                .append(bundle.getString("to_open_id"))
                .append("&user_id=")
                .append(bundle.getString("user_id"))
                .append(SdkInfo.newInstance(context).getPaySign());
        return Cryptography.md5(builder.toString());
    }

    public static String getVerificationCodeSign(Bundle bundle) {
        StringBuilder builder = new StringBuilder();
        // Has the same layout as getGuestLoginSign, with email added first.
        builder.append("email=")
                .append(URLEncoder.encode(bundle.getString("email")))
                .append("&jh_app_id=")
                .append(URLEncoder.encode(bundle.getString("jh_app_id")))
                .append("&jh_channel=")
                .append(URLEncoder.encode(bundle.getString("jh_channel")))
                .append("&jh_sign=")
                .append(URLEncoder.encode(JH_SIGN))
                .append("&time=")
                .append(URLEncoder.encode(bundle.getString("time")));
        return Cryptography.md5(builder.toString());
    }

    public static String getChangePasswordSign(Bundle bundle) {
        StringBuilder builder = new StringBuilder();
        // new_password goes through StringUtil.generatePassword before encoding, as the password
        // does in getRegistSign, and verify_code ends the string.
        builder.append("email=")
                .append(URLEncoder.encode(bundle.getString("email")))
                .append("&jh_app_id=")
                .append(URLEncoder.encode(bundle.getString("jh_app_id")))
                .append("&jh_channel=")
                .append(URLEncoder.encode(bundle.getString("jh_channel")))
                .append("&jh_sign=")
                .append(URLEncoder.encode(JH_SIGN))
                .append("&new_password=")
                .append(URLEncoder.encode(StringUtil.generatePassword(bundle.getString("new_password"))))
                .append("&time=")
                .append(URLEncoder.encode(bundle.getString("time")))
                .append("&verify_code=")
                .append(URLEncoder.encode(bundle.getString("verify_code")));
        return Cryptography.md5(builder.toString());
    }

    /*检查平台是否绑定完成*/
    public static String getCheckBindPlatform(Context context, Bundle bundle) {

        StringBuilder builder = new StringBuilder();
        // Values go in unencoded, so a missing key appears as "null". The pay sign is appended
        // straight after the user_name value.
        builder.append("jh_app_id=")
                .append(bundle.getString("jh_app_id"))
                .append("&jh_channel=")
                .append(bundle.getString("jh_channel"))
                .append("&time=")
                .append(bundle.getString("time"))
                .append("&user_name=")
                .append(bundle.getString("user_name"))
                .append(SdkInfo.newInstance(context).getPaySign());
        return Cryptography.md5(builder.toString());
    }

    public static String getBindEmailSign(Bundle bundle) {

        StringBuilder builder = new StringBuilder();
        // The keys stay in alphabetical order, with user_name and verify_code after time, and
        // every value is URL-encoded, so a missing key throws NullPointerException.
        builder.append("email=")
                .append(URLEncoder.encode(bundle.getString("email")))
                .append("&jh_app_id=")
                .append(URLEncoder.encode(bundle.getString("jh_app_id")))
                .append("&jh_channel=")
                .append(URLEncoder.encode(bundle.getString("jh_channel")))
                .append("&jh_sign=")
                .append(URLEncoder.encode(JH_SIGN))
                .append("&time=")
                .append(URLEncoder.encode(bundle.getString("time")))
                .append("&user_name=")
                .append(URLEncoder.encode(bundle.getString("user_name")))
                .append("&verify_code=")
                .append(URLEncoder.encode(bundle.getString("verify_code")));
        return Cryptography.md5(builder.toString());
    }

    public static String getFacebookActivitiesSign(Context context, Bundle bundle) {
        StringBuilder builder = new StringBuilder();
        // Takes jh_app_id and jh_channel from the Bundle, whereas getFacebookInviteSign reads them
        // from SdkInfo. The values are unencoded, and the pay sign follows the user_id value
        // directly.
        builder.append("jh_app_id=")
                .append(bundle.getString("jh_app_id"))
                .append("&jh_channel=")
                .append(bundle.getString("jh_channel"))
                .append("&role_id=")
                .append(bundle.getString("role_id"))
                .append("&role_name=")
                .append(bundle.getString("role_name"))
                .append("&server_id=")
                .append(bundle.getString("server_id"))
                .append("&user_id=")
                .append(bundle.getString("user_id"))
                .append(SdkInfo.newInstance(context).getPaySign());
        return Cryptography.md5(builder.toString());
    }

    public static String getNotifyFacebookActivitySign(Context context, Bundle bundle) {

        StringBuilder builder = new StringBuilder();
        // Signs the same fields as getFacebookActivitiesSign with activity_type added first. A
        // missing activity_type contributes "null" to the string.
        builder.append("activity_type=")
                .append(bundle.getString("activity_type"))
                .append("&jh_app_id=")
                .append(bundle.getString("jh_app_id"))
                .append("&jh_channel=")
                .append(bundle.getString("jh_channel"))
                .append("&role_id=")
                .append(bundle.getString("role_id"))
                .append("&role_name=")
                .append(bundle.getString("role_name"))
                .append("&server_id=")
                .append(bundle.getString("server_id"))
                .append("&user_id=")
                .append(bundle.getString("user_id"))
                .append(SdkInfo.newInstance(context).getPaySign());
        return Cryptography.md5(builder.toString());
    }
}
