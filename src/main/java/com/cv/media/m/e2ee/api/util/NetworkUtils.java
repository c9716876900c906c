/*
 * Reads MAC addresses from the device's network interfaces, matched by display name. getUserMac
 * prefers eth0 over wlan0 and returns lowercase hex without colons, or an empty string when
 * neither is found. getWifiMac2 returns the wlan0 address in colon form. Both format each byte
 * through parseMac and parseByte.
 */
package com.cv.media.m.e2ee.api.util;

import java.net.NetworkInterface;
import java.util.Enumeration;

import org.apache.commons.lang3.StringUtils;

public class NetworkUtils {


    public static final String WIFI_INTERFACE = "wlan0";

    public static final String ETHERNET_INTERFACE = "eth0";


    public static String getUserMac() {
        String wifiMac = null;
        String ethernetMac = null;
        try {
            Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
            while (en.hasMoreElements()) {
                NetworkInterface networkInterface = en.nextElement();
                if (WIFI_INTERFACE.equals(networkInterface.getDisplayName())) {
                    wifiMac = parseMac(networkInterface.getHardwareAddress());
                } else if (ETHERNET_INTERFACE.equals(networkInterface.getDisplayName())) {
                    ethernetMac = parseMac(networkInterface.getHardwareAddress());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Ethernet takes priority over Wi-Fi. For example, eth0 bytes 0x0a,0x1b give "0a:1b",
        // which becomes "0a1b".
        String mac = StringUtils.trimToNull(ethernetMac);
        if (null == mac) {
            mac = StringUtils.trimToNull(wifiMac);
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
            // Drops the trailing colon. An empty address array makes substring(0, -1) throw, which
            // the callers' catch blocks absorb.
            buf = new StringBuffer(buf.substring(0, buf.length() - 1));

            return buf.toString();
        }
        return null;
    }

    private static String parseByte(byte mByte) {
        // toHexString sign-extends negative bytes: (byte)0xAB gives "ffffffab", and keeping the
        // last three characters of "00ffffffab:" yields "ab:". The byte 0x5 becomes "005:", which
        // is trimmed to "05:".
        String hex = Integer.toHexString(mByte);
        hex = "00" + hex + ":";
        return hex.substring(hex.length() - 3);
    }

    public static String getWifiMac2() {

        String macAddress = "";
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            while (interfaces.hasMoreElements()) {
                NetworkInterface networkInterface = interfaces.nextElement();
                if (WIFI_INTERFACE.equals(networkInterface.getDisplayName())) {
                    macAddress = parseMac(networkInterface.getHardwareAddress());
                }
            }
            // If several interfaces report wlan0, the last one enumerated wins. With none, the
            // result is an empty string.
            return macAddress;
        } catch (Exception e) {
            // return whatever was found before the failure
        }
        return macAddress;

    }


}
