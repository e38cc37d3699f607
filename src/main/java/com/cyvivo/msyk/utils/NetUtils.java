/*
 * Returns the device's IPv4 address as a dotted string, trying Wi-Fi first, then the network
 * interfaces, then a loopback fallback.
 */
package com.cyvivo.msyk.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

/**
 * 本机IP地址
 */
public class NetUtils {

    /**
     * Wi-Fi 连接时取 Wi-Fi 的地址，否则取第一个非回环的 IPv4 网卡地址；都没有时返回 127.0.0.1
     */
    public static String getIPAddress(Context context) {
        Context app = context.getApplicationContext();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI) {
            WifiManager wm = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
            // 0 means no address, either because the Wi-Fi service is missing or because no
            // address is assigned.
            int ip = wm == null ? 0 : wm.getConnectionInfo().getIpAddress();
            // The int holds the address low byte first; masking and shifting each byte in turn
            // gives the dotted form.
            if (ip != 0) {
                // 小端序的 int，例如 0x0100A8C0 为 192.168.0.1
                return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "." + ((ip >> 24) & 0xFF);
            }
        }
        try {
            // getNetworkInterfaces can return null, and Collections.list then throws the
            // NullPointerException caught below.
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                    // Returns the first match in enumeration order; IPv6 and loopback addresses
                    // are skipped.
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException | NullPointerException e) {
            e.printStackTrace();
        }
        // Reached when nothing matched or the lookup threw.
        return "127.0.0.1";
    }
}
