/*
 * Broadcast receiver that inspects the device's connectivity on each delivered intent and tells a
 * registered NetworkListener when it finds a connected network. Before Lollipop it checks only the
 * Wi-Fi and mobile entries. From Lollipop on it walks every network that ConnectivityManager
 * reports. The listener gets one call per connected network found, each with true, and no call
 * when nothing is connected or no listener is set.
 */
package com.cyberex.offline.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;

import com.cyberex.offline.util.LogUtil;

public class NetworkChangeReceiver extends BroadcastReceiver {

    /**
     * Set by setListener. While it is null, onReceive still queries connectivity but reports
     * nothing.
     */
    private NetworkListener listener;

    public void setListener(NetworkListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtil.logDebug("网络状态发生变化");
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            LogUtil.logDebug("API level <23");
            //获取ConnectivityManager实例对象
            ConnectivityManager connectivityManager =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // Without a ConnectivityManager the method returns before any check, so the listener
            // hears nothing.
            if (connectivityManager == null)
                return;
            //获取NetworkInfo对象
            NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            // The Wi-Fi and mobile checks are independent, so with both connected the listener
            // fires twice.
            if (networkInfo != null && networkInfo.isConnected()) {
                if (listener != null)
                    listener.onNetworkChanged(true);
            }
            //获取NetworkInfo对象
            networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (networkInfo != null && networkInfo.isConnected()) {
                if (listener != null)
                    listener.onNetworkChanged(true);
            }
        } else {
            LogUtil.logDebug("API level 大于23");
            //获取ConnectivityManager实例对象
            ConnectivityManager connectivityManager =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager == null)
                return;
            // Each connected entry triggers its own callback, so three connected networks give
            // three calls with true.
            Network[] allNetworks = connectivityManager.getAllNetworks();
            for (int i = 0; i < allNetworks.length; i++) {
                //获取NetworkInfo对象
                NetworkInfo info = connectivityManager.getNetworkInfo(allNetworks[i]);
                if (info != null && info.isConnected()) {
                    if (listener != null)
                        listener.onNetworkChanged(true);
                }
            }


        }
    }

    public interface NetworkListener {
        void onNetworkChanged(boolean isConnected);
    }
}
