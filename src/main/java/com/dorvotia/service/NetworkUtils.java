package com.dorvotia.service;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {

    /**
     * The active network's ConnectivityManager type (0 = mobile, 1 = wifi), or -1 with no network.
     */
    public static int checkNetworkStatue(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // Only the type is returned, so a network that is not yet connected still reports its
        // type.
        return info == null ? -1 : info.getType();
    }
}
