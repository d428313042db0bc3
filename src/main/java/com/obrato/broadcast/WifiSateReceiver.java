/*
 * Logs the SSID of every network in the latest Wi-Fi scan results each time a broadcast it is
 * registered for arrives.
 */
package com.obrato.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import com.obrato.application.ObraToApplication;

import java.util.List;

import tools.androidtools.L;

public class WifiSateReceiver extends BroadcastReceiver {

    private ObraToApplication application;
    private WifiManager wifiManager;

    public WifiSateReceiver(ObraToApplication application) {
        this.application = application;
        // The WifiManager is fetched once from the application and reused for every broadcast.
        this.wifiManager = (WifiManager) application.getSystemService(Context.WIFI_SERVICE);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The intent is not inspected; each broadcast reads the current scan results and logs one
        // line per network.
        List<ScanResult> results = wifiManager.getScanResults();
        L.i("晒晒结果");
        for (int i = 0; i < results.size(); i++) {
            L.i(results.get(i).SSID);
        }
    }
}
