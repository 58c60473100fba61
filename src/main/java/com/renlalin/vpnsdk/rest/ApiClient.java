/*
 * Holds the process-wide HTTP setup: lazily built Retrofit instances for the main API and the
 * bandwidth service, plus the OkHttp interceptors of the main client. setApiDomain must run first,
 * because it creates the FallbackManager that RetryInterceptor uses to rewrite each main-API
 * request and to switch domains after a failure; without it every main-API request fails with an
 * IOException. setApiDomain and setLogging drop the cached Retrofit objects so the next getter
 * rebuilds them with current settings. EscapeInterceptor turns JSON string bodies back into plain
 * text before Retrofit parses them.
 */
package com.renlalin.vpnsdk.rest;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Proxy;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okio.Buffer;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import okhttp3.Dns;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

public class ApiClient {
    /**
     * Its {cdomain} host is not filled in here; RetryInterceptor passes requests through
     * fallbackManager.makeRequest before sending them.
     */
    private static String BASE_URL = "https://{cdomain}/";
    private static Retrofit retrofit = null;
    private static Retrofit bandwidth = null;
    /**
     * Read only when a client is built, so a change takes effect once the cached instances are
     * cleared.
     */
    private static boolean logging = false;
    private static FallbackManager fallbackManager;
    public static String API_KEY = "";

    private static Retrofit getRetrofitClient() {

        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(BASE_URL)
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(getHttpClient())
                    .build();

        }
        return retrofit;
    }

    /**
     * Builds a fresh client on every call. Interceptors run in the order added: RetryInterceptor
     * outermost, then logging, then EscapeInterceptor, so logging already sees the unescaped body
     * and the retry loop wraps both. NO_PROXY bypasses any system proxy, and the 2-second connect
     * and read timeouts make an unreachable domain fail fast so the retry loop can move on.
     */
    public static OkHttpClient getHttpClient() {
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        if (logging) {
            loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        } else {
            loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE);
        }

        return new OkHttpClient.Builder()
                .proxy(Proxy.NO_PROXY)
                .addInterceptor(new RetryInterceptor())
                .addInterceptor(loggingInterceptor)
                .addInterceptor(new EscapeInterceptor())
                .connectTimeout(2, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true)
                .readTimeout(2, TimeUnit.SECONDS)
                .build();
    }

    /**
     * Retrofit.create returns a new service proxy on each call, built over the cached Retrofit
     * instance.
     */
    public static ApiInterface getApiInteface() {
        return getRetrofitClient().create(ApiInterface.class);
    }

    /**
     * Uses its own client from CustomTrust.builder() with only logging, 5-minute timeouts and a
     * fixed base URL, so neither the fallback domains nor the unescaping apply here.
     */
    public static ApiBandwidth getBandwidthInterface() {

        if (bandwidth == null) {

            HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
            if (logging) {
                loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
            } else {
                loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE);
            }

            OkHttpClient client = CustomTrust.builder()
                    .addInterceptor(loggingInterceptor)
                    .connectTimeout(5, TimeUnit.MINUTES)
                    .readTimeout(5, TimeUnit.MINUTES)
                    .build();

            bandwidth = new Retrofit.Builder()
                    .baseUrl("https://bandwidth.example/BANDWIDTH_API_KEY/bw/ip/")
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(client)
                    .build();

        }
        return bandwidth.create(ApiBandwidth.class);
    }

    public static void setApiDomain(Context context, String domain) {
        // split with limit -1 keeps trailing empty parts: "example.com" has 2 parts and becomes
        // "client-api.example.com", while "api.example.com" and "example.com." (3 parts, counting
        // the empty tail) are used as given.
        int subdomains = domain.split("\\.", -1).length;
        if (subdomains == 2) {
            fallbackManager = new FallbackManager(context, "client-api." + domain);
        } else {
            fallbackManager = new FallbackManager(context, domain);
        }
        // Clearing both caches forces each getter to rebuild on its next use.
        retrofit = null;
        bandwidth = null;
    }

    public static void setLogging(boolean logging) {
        ApiClient.logging = logging;
        retrofit = null;
        bandwidth = null;
    }

    /**
     * Resolves one fixed hostname to a hard-coded literal address, which getByName parses without
     * a DNS query, and hands every other name to the system resolver.
     */
    static class DnsSelector implements Dns {
        @Override
        public List<InetAddress> lookup(String hostname) throws UnknownHostException {
            Log.d("OkHttp","Resolving " + hostname);
            if ("api-host.example".equals(hostname)) {
                List<InetAddress> hosts = new ArrayList<>();
                hosts.add(InetAddress.getByName("203.0.113.7"));
                return hosts;
            } else {
                return Dns.SYSTEM.lookup(hostname);
            }
        }
    }

    /**
     * Makes up to four attempts (retry 3 down to 0), each with the request rewritten by
     * fallbackManager; any exception, not only IOException, advances to the next domain. If all
     * four fail, one last attempt with the original immutable request runs outside the try, so its
     * exception reaches the caller.
     */
    final static class RetryInterceptor implements Interceptor {

        @Override
        public Response intercept(Interceptor.Chain chain) throws IOException {
            Request request = chain.request();

            if (fallbackManager == null) throw new IOException("API domain is invalid");

            int numRetries = 3;

            for(int retry=numRetries; retry>=0; retry--) {
                try {
                    return chain.proceed(fallbackManager.makeRequest(request));
                }catch (Exception e) {
                    fallbackManager.nextDomain();
                    Log.e("OkHttp","Retrying request");
                }
            }
            return chain.proceed(request);
        }
    }

    /**
     * Reads the whole body into memory with string(), which consumes the original, then rebuilds
     * the response with the transformed bytes and their length; streaming endpoints are therefore
     * fully buffered here. getBytes uses the platform default charset, UTF-8 on Android.
     */
    final static class EscapeInterceptor implements Interceptor {
        @Override
        public Response intercept(Interceptor.Chain chain) throws IOException {
            Response response = chain.proceed(chain.request());
            ResponseBody body = response.body();

            String transformed = transformInputStream(body.string());
            byte[] bytes = transformed.getBytes();
            Buffer buffer = new Buffer().write(bytes);
            ResponseBody newBody = ResponseBody.create(body.contentType(), bytes.length, buffer);

            return response.newBuilder().body(newBody).build();
        }

        /**
         * Only a body that begins and ends with a double quote is changed: it is unescaped first
         * and then the outer quotes are cut, so a quoted body holding a literal backslash-n
         * between a and b becomes a, newline, b. JSON objects and arrays pass through untouched.
         */
        String transformInputStream(String s) {
            if (s == null) {
                return null;
            }
            if (s.startsWith("\"") && s.endsWith("\"")) {
                String unescaped = unescapeJavaString(s);
                s = unescaped.substring(1, unescaped.length() - 1);
            }
            return s;
        }

        public String unescapeJavaString(String s) {
            StringBuilder out = new StringBuilder(s.length());
            for (int i = 0; i < s.length(); i++) {
                char charAt = s.charAt(i);
                if (charAt == '\\') {
                    char charAt2 = i == s.length() - 1 ? '\\' : s.charAt(i + 1);
                    if (charAt2 >= '0' && charAt2 <= '7') {
                        // Octal escape of up to three digits
                        String str = "" + charAt2;
                        // i now sits on the first digit; each further digit is taken only if
                        // another character exists after i, and at most three are read.
                        i++;
                        if (i < s.length() - 1 && s.charAt(i + 1) >= '0' && s.charAt(i + 1) <= '7') {
                            str = str + s.charAt(i + 1);
                            i++;
                            if (i < s.length() - 1 && s.charAt(i + 1) >= '0' && s.charAt(i + 1) <= '7') {
                                str = str + s.charAt(i + 1);
                                i++;
                            }
                        }
                        out.append((char) Integer.parseInt(str, 8));
                        continue;
                    } else {
                        switch (charAt2) {
                            case '\"': charAt = '\"'; break;
                            case '\'': charAt = '\''; break;
                            case '\\': charAt = '\\'; break;
                            case '/': charAt = '/'; break;
                            case 'b': charAt = 8; break;
                            case 'f': charAt = 12; break;
                            case 'n': charAt = '\n'; break;
                            case 'r': charAt = '\r'; break;
                            case 't': charAt = '\t'; break;
                            case 'u':
                                // The guard requires index i+5 to exist; otherwise the 'u' is
                                // emitted without its backslash and only the 'u' is skipped.
                                if (i < s.length() - 5) {
                                    out.append(Character.toChars(Integer.parseInt("" + s.charAt(i + 2) + s.charAt(i + 3) + s.charAt(i + 4) + s.charAt(i + 5), 16)));
                                    i += 5;
                                    continue;
                                }
                                charAt = 'u';
                                break;
                        }
                        // Skips the escape letter that was just decoded.
                        i++;
                    }
                }
                out.append(charAt);
            }
            return out.toString();
        }
    }

    /**
     * setApiDomain must have run first; otherwise fallbackManager is null and this throws
     * NullPointerException.
     */
    public static String getUrl(String path) {
        return fallbackManager.replaceUrl(path);
    }
}
