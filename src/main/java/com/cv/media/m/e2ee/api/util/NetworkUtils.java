package com.cv.media.m.e2ee.api.util;

import java.net.NetworkInterface;
import java.util.Enumeration;

import org.apache.commons.lang3.StringUtils;

public class NetworkUtils {


    public static final String WIFI_INTERFACE = "wlan0";

    public static final String ETHERNET_INTERFACE = "eth0";


    public static String getUserMac() {
        String mac1 = null;
        String mac2 = null;
        try {
            Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
            while (en.hasMoreElements()) {
                NetworkInterface networkInterface = en.nextElement();
                if (WIFI_INTERFACE.equals(networkInterface.getDisplayName())) {
                    mac1 = parseMac(networkInterface.getHardwareAddress());
                } else if (ETHERNET_INTERFACE.equals(networkInterface.getDisplayName())) {
                    mac2 = parseMac(networkInterface.getHardwareAddress());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        String mac = StringUtils.trimToNull(mac2);
        if (null == mac) {
            mac = StringUtils.trimToNull(mac1);
        }
        if (null == mac) {
            mac = "";
        } else {
            mac = StringUtils.replace(mac, ":", "").toLowerCase();
        }

        return mac;
    }

    private static String parseMac(byte[] hardwareAddress) {
        StringBuffer buf = new StringBuffer();
        if (hardwareAddress != null) {
            buf.delete(0, buf.length());
            for (int i = 0; i < hardwareAddress.length; i++) {
                buf.append(parseByte(hardwareAddress[i]));
            }
            buf = new StringBuffer(buf.substring(0, buf.length() - 1));

            return buf.toString();
        }
        return null;
    }

    private static String parseByte(byte mByte) {
        String hex = Integer.toHexString(mByte);
        hex = "00" + hex + ":";
        return hex.substring(hex.length() - 3);
    }

    public static String getWifiMac2() {

        String macAddress = "";
        try {
            Enumeration<NetworkInterface> localEnumeration = NetworkInterface.getNetworkInterfaces();
            while (localEnumeration.hasMoreElements()) {
                NetworkInterface intf = localEnumeration.nextElement();
                if (WIFI_INTERFACE.equals(intf.getDisplayName())) {
                    macAddress = parseMac(intf.getHardwareAddress());
                }
            }
            return macAddress;
        } catch (Exception e) {
            // return whatever was found before the failure
        }
        return macAddress;

    }


}
