/*
 * Finds one of the device's own IP addresses, as text.
 */
package com.linecorp.pion.promotion.util;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

public class NetworkUtil {
    /**
     * The device's first address that is not a loopback one, IPv4 or IPv6 as asked, or "" when
     * it has none.
     */
    public static String getIPAddress(boolean useIPv4) {
        try {
            // Interfaces and their addresses are taken in the order the system lists them, so the
            // first match depends on that order.
            for (NetworkInterface intf : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress addr : Collections.list(intf.getInetAddresses())) {
                    // The instanceof result must equal the flag, so with useIPv4 false only
                    // addresses that are not IPv4 match.
                    if (!addr.isLoopbackAddress() && (addr instanceof Inet4Address) == useIPv4) {
                        return addr.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
        }
        return "";
    }
}
