/*
 * Collects the hardware addresses of the device's network interfaces as colon-separated uppercase
 * hex, for showing and sending as the device's identity.
 */
package com.lornetec.arzo.Activity;

import android.content.Context;
import android.net.wifi.WifiManager;

import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;

public class NetworkUtility {

    /**
     * The device's MAC addresses as AA:BB:CC:DD:EE:FF, the wired interface (eth0) first; when no
     * interface tells its address, the one WifiManager reports, so that [0] always exists.
     */
    public static String[] getMacAddresses(Context context) {
        ArrayList<String> macs = new ArrayList<>();
        try {
            // Any exception while listing ends the loop but keeps the addresses gathered so far.
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                byte[] mac = networkInterface.getHardwareAddress();
                // Interfaces that report no address, or one that is not six bytes long, are
                // skipped.
                if (mac == null || mac.length != 6) {
                    continue;
                }
                StringBuilder text = new StringBuilder();
                for (byte b : mac) {
                    if (text.length() > 0) {
                        text.append(':');
                    }
                    // For a byte argument %02X prints the unsigned value, so (byte)0xAB, which is
                    // -85, gives AB rather than a sign-extended FFFFFFAB.
                    text.append(String.format("%02X", b));
                }
                if (networkInterface.getName().equals("eth0")) {
                    // Inserting at index 0 moves an eth0 address ahead of any found before it.
                    macs.add(0, text.toString());
                } else {
                    macs.add(text.toString());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (macs.isEmpty()) {
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            macs.add(wifiManager.getConnectionInfo().getMacAddress());
        }
        return macs.toArray(new String[0]);
    }
}
