package com.velvonex.sdk.utils;

import android.content.Context;

import com.velvonex.sdk.common.DeviceInfo;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.Locale;

public class StringUtil {

    /**
     * The form in which every password is sent and kept: the MD5 hex of the plain text, as the
     * server stores it.
     */
    public static String generatePassword(String password) {
        return Cryptography.md5(password);
    }

    /**
     * The device language as an ISO 639 code, e.g. "en".
     */
    public static String getLocalLanguage() {
        return Locale.getDefault().getLanguage();
    }

    /**
     * The device's IPv4 address as text: the first non-loopback address of an interface that is
     * up, else the Wi-Fi address.
     */
    public static String getIPAddress(Context context) {
        String ip = null;
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!ni.isUp() || ni.isLoopback()) {
                    continue;
                }
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
                        ip = address.getHostAddress();
                        break;
                    }
                }
                if (ip != null) {
                    break;
                }
            }
        } catch (SocketException e) {
            Log.e("StringUtil getIPAddress error: " + e.getMessage());
        }
        if (ip == null) {
            ip = DeviceInfo.getInstance(context).getLocalIpAddress();
        }
        Log.d("StringUtil getIPAddress: " + ip);
        return ip;
    }
}
