// Stand-in for the Fast Android Networking library, which no registry here serves: it keeps the
// OkHttp client that the app configures; requests go through that client.
package com.androidnetworking;

import android.content.Context;

import okhttp3.OkHttpClient;

public class AndroidNetworking {
    private static OkHttpClient client;

    public static void initialize(Context context, OkHttpClient okHttpClient) {
        client = okHttpClient;
    }

}
