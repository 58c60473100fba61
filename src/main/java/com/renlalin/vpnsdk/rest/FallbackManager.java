package com.renlalin.vpnsdk.rest;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

/**
 * Holds the API domains to try in turn: the one given, then its "client-api." form or the bare
 * domain behind it. Requests are written against the "{cdomain}" placeholder host.
 */
public class FallbackManager {
    private static final String PLACEHOLDER = "{cdomain}";
    private final List<String> domains = new ArrayList<>();
    private int current = 0;

    /**
     * Given "client-api.X", the list is [client-api.X, X]; any other domain gives a one-entry
     * list.
     */
    public FallbackManager(Context context, String domain) {
        domains.add(domain);
        if (domain.startsWith("client-api.")) {
            domains.add(domain.substring("client-api.".length()));
        }
    }

    /**
     * Requests without the placeholder are returned unchanged; others get the current domain.
     */
    public synchronized Request makeRequest(Request request) {
        String url = request.url().toString();
        if (!url.contains(PLACEHOLDER)) {
            return request;
        }
        return request.newBuilder().url(replaceUrl(url)).build();
    }

    public synchronized void nextDomain() {
        // Wraps around: with two domains the index goes 0, 1, 0; with one it stays at 0.
        current = (current + 1) % domains.size();
    }

    public synchronized String replaceUrl(String path) {
        // Every occurrence of the placeholder is replaced with the current domain.
        return path.replace(PLACEHOLDER, domains.get(current));
    }
}
