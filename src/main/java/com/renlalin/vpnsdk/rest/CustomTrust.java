package com.renlalin.vpnsdk.rest;

import okhttp3.OkHttpClient;

/**
 * Client builder for the calls that go around the API domain fallback; it trusts the platform's
 * certificate store.
 */
public class CustomTrust {
    public static OkHttpClient.Builder builder() {
        // Returns a new builder on every call, so settings made on one never reach another.
        return new OkHttpClient.Builder();
    }
}
