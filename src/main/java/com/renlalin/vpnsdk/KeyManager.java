/*
 * Fetches per-token connection credentials for three kinds, NP, SS2 and WG, along with an adblock
 * flag, from a REST API through Retrofit, and caches them in maps keyed by token. Each public
 * getXConnectData call follows the same chain: it asks LoginManager for a short token, looks up
 * the adblock flag, then looks up the key, and passes the key plus either the adblock or the
 * normal DNS settings to the caller's Callback. A cache hit calls back straight away without a
 * request, while a miss enqueues an HTTP call and answers from its callback. Any failed step ends
 * the chain with onResult(null, null).
 */
package com.renlalin.vpnsdk;

import android.util.Log;

import com.renlalin.vpnsdk.rest.ApiClient;
import com.renlalin.vpnsdk.rest.model.AdblockResponse;
import com.renlalin.vpnsdk.rest.model.AddKeyResponse;
import com.renlalin.vpnsdk.rest.model.AddNPKeyResponse;
import com.renlalin.vpnsdk.rest.model.AddWgKeyResponse;
import com.renlalin.vpnsdk.rest.model.CommonResponse;

import java.util.HashMap;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class KeyManager {

    /**
     * Maps token to adblock flag. Entries are stored only after a successful API response or
     * through setAdblock, so a failed lookup is never cached and gets retried next time.
     */
    HashMap<String, Boolean> adblock = new HashMap<>();
    /**
     * Key caches, one per kind. Each is written together with its matching DNS map, and a lookup
     * counts as a hit only when both maps hold the token.
     */
    HashMap<String, String> SS2Config = new HashMap<>();
    HashMap<String, String> NPConfig = new HashMap<>();
    HashMap<String, WGConfigData> WGConfig = new HashMap<>();

    /**
     * DNS caches, each holding both the normal and the adblock variant for a token.
     */
    HashMap<String, DnsData> DnsConfigWG = new HashMap<>();
    HashMap<String, DnsData> DnsConfigSS2 = new HashMap<>();
    HashMap<String, DnsData> DnsConfigNP = new HashMap<>();


    /**
     * Shared instance, so every caller reads the same caches until invalidate clears them.
     */
    public static KeyManager instance = new KeyManager();

    /**
     * On a miss this uses runCall, so success depends on the body's result field. The flag is true
     * only when the response's adblock value is exactly "1". Any failure reports false.
     */
    private void getAdblock(final String token, final InnerCallback<Boolean> callback) {
        if (adblock.containsKey(token)) {
            callback.onResult(adblock.get(token));
            return;
        }

        Call<AdblockResponse> call = ApiClient.getApiInteface().getAdblock(token);
        runCall(call, new ResponseListener() {
            @Override
            public void onSuccess(CommonResponse response) {
                AdblockResponse adblockResponse = (AdblockResponse) response;
                // Comparing from the literal side keeps a null adblock value from throwing and
                // treats it as false.
                Boolean res = "1".equals(adblockResponse.getAdblock());
                adblock.put(token, res);
                callback.onResult(res);
            }

            @Override
            public void onFailed(String msg) {
                // The failure message is dropped, and false is neither cached nor told apart from
                // a real "not enabled".
                callback.onResult(false);
            }
        });
    }

    /**
     * Unlike the SS2 and WG lookups, this builds DoHConfig entries. Both variants share the DoH
     * host and the first DoH IP, but use the paths named "standard" and "adblock".
     */
    private void getNPKey(final String token, String deviceId, final InnerCallback<KeyData<String>> callback){
        if (DnsConfigNP.containsKey(token) && NPConfig.containsKey(token)) {
            callback.onResult(new KeyData< String>(NPConfig.get(token), DnsConfigNP.get(token)));
            return;
        }

        // Enqueued directly instead of through runCall, so success here means the body's status
        // field equals "success", not its result field.
        Call<AddNPKeyResponse> call = ApiClient.getApiInteface().getNPKey(token, deviceId);
        call.enqueue(new retrofit2.Callback<AddNPKeyResponse>() {
            @Override
            public void onResponse(Call<AddNPKeyResponse> call, Response<AddNPKeyResponse> response) {
                // Retrofit gives a null body for non-2xx responses, so HTTP errors end up in the
                // else branch and report null.
                AddNPKeyResponse respData = response.body();
                if (respData != null && "success".equals(respData.getStatus())) {
                    DnsData dnsConfig = new DnsData(
                            new DoHConfig(respData.getDns1(), respData.getDns2(), respData.getDohHost(), respData.getDohPath("standard"), (String) respData.getDohIP().get(0)),
                            new DoHConfig(respData.getSpecialDns1(), respData.getSpecialDns2(), respData.getDohHost(), respData.getDohPath("adblock"), (String) respData.getDohIP().get(0))
                    );
                    String keyData = respData.getPassword();
                    // Both caches are filled before the callback fires, so a repeat call for the
                    // same token is served from memory.
                    DnsConfigNP.put(token, dnsConfig);
                    NPConfig.put(token, keyData);
                    callback.onResult(new KeyData< String>(keyData, dnsConfig));
                } else {
                    callback.onResult(null);
                }
            }

            @Override
            public void onFailure(Call<AddNPKeyResponse> call, Throwable t) {
                callback.onResult(null);
            }
        });
    }

    /**
     * Builds plain DnsConfig pairs with no DoH data. On a missing body or a non-success status it
     * reports null and caches nothing.
     */
    private void getSS2Key(final String token, String deviceId, final InnerCallback<KeyData<String>> callback){
        if (DnsConfigSS2.containsKey(token) && SS2Config.containsKey(token)) {
            callback.onResult(new KeyData< String>(SS2Config.get(token), DnsConfigSS2.get(token)));
            return;
        }

        Call<AddKeyResponse> call = ApiClient.getApiInteface().getSS2Key(token, deviceId);
        call.enqueue(new retrofit2.Callback<AddKeyResponse>() {
            @Override
            public void onResponse(Call<AddKeyResponse> call, Response<AddKeyResponse> response) {
                AddKeyResponse respData = response.body();
                if (respData != null && "success".equals(respData.getStatus())) {
                    DnsData dnsConfig = new DnsData(
                        new DnsConfig(respData.getDns1(), respData.getDns2()),
                        new DnsConfig(respData.getSpecialDns1(), respData.getSpecialDns2())
                    );
                    String keyData = respData.getPassword();
                    DnsConfigSS2.put(token, dnsConfig);
                    SS2Config.put(token, keyData);
                    callback.onResult(new KeyData< String>(keyData, dnsConfig));
                } else {
                callback.onResult(null);
                }
            }

            @Override
            public void onFailure(Call<AddKeyResponse> call, Throwable t) {
                callback.onResult(null);
            }
        });
    }

    private void getWGKey(final String token, String deviceId, String ipv6, final InnerCallback<KeyData<WGConfigData>> callback){
        // Example: the cache holds a key whose IPv6 is null, and ipv6 is "1". The check below
        // fails, so a new request is sent and its result overwrites both cache entries. With ipv6
        // "0", the same cached key is returned.
        if (DnsConfigWG.containsKey(token) && WGConfig.containsKey(token)) {
            WGConfigData data = WGConfig.get(token);
            // a cached key is reused unless IPv6 is requested and the cached one has none
            if (!"1".equals(ipv6) || data.getIpv6() != null) {
                callback.onResult(new KeyData<>(data, DnsConfigWG.get(token)));
                return;
            }
        }

        Call<AddWgKeyResponse> call = ApiClient.getApiInteface().getWgKey(token, deviceId, ipv6);
        call.enqueue(new retrofit2.Callback<AddWgKeyResponse>() {
            @Override
            public void onResponse(Call<AddWgKeyResponse> call, Response<AddWgKeyResponse> response) {
                AddWgKeyResponse respData = response.body();
                if (respData != null && "success".equals(respData.getStatus())) {
                    DnsData dnsConfig = new DnsData(
                        new DnsConfig(respData.getDns1(), respData.getDns2()),
                        new DnsConfig(respData.getSpecialDns1(), respData.getSpecialDns2())
                    );
                    // The constructor takes key, IPv4, IPv6 in that order, which differs from the
                    // order the fields are declared.
                    WGConfigData keyData = new WGConfigData(respData.getKey(), respData.getIp(), respData.getIpv6());
                    WGConfig.put(token, keyData);
                    DnsConfigWG.put(token, dnsConfig);
                    callback.onResult(new KeyData<WGConfigData>(keyData, dnsConfig));
                } else {
                    callback.onResult(null);
                }
            }

            @Override
            public void onFailure(Call<AddWgKeyResponse> call, Throwable t) {
                callback.onResult(null);
            }
        });
    }

    /**
     * Outcomes: a 2xx response whose body result is "success" calls onSuccess; a 2xx response with
     * another result passes the body's message to onFailed; a non-2xx response passes the
     * "message" field from its JSON error body, or "" if that body cannot be parsed; a transport
     * failure passes "".
     */
    private void runCall(Call call, final ResponseListener response){
        call.enqueue(new retrofit2.Callback<CommonResponse>() {
            @Override
            public void onResponse(Call call, Response newResponse) {

                if (newResponse != null && newResponse.isSuccessful() ){
                    // Listeners cast the body to their own response type, so the call passed in
                    // must produce a CommonResponse subtype.
                    CommonResponse res = (CommonResponse) newResponse.body();
                    // Success is judged by the body's result field, not the HTTP status alone.
                    if (res == null) {
                        response.onFailed("");
                    } else if ("success".equals(res.getResult())) {
                        response.onSuccess(res);
                    } else {
                        response.onFailed(res.getMessage());
                    }
                } else if (newResponse != null && newResponse.errorBody() != null){
                    JSONObject object1 = null;
                    try {
                        // string() reads the error body stream, so it can only be read once here.
                        object1 = new JSONObject(newResponse.errorBody().string());
                        response.onFailed(object1.getString("message"));
                    } catch (Exception e) {
                        response.onFailed("");
                    }
                } else {
                    response.onFailed("");
                }
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                response.onFailed("");
            }
        });
    }

    /**
     * Pairs one key value with both DNS variants, so the choice between adblock and normal can
     * wait until the flag is known.
     */
    private class KeyData<T> {
        T keyData;
        DnsData dnsConfig;

        KeyData(T keyData, DnsData dnsConfig) {
            this.keyData = keyData;
            this.dnsConfig = dnsConfig;
        }

        public DnsData getDnsConfig() {
            return dnsConfig;
        }

        public T getKeyData() {
            return keyData;
        }
    }

    /**
     * Holds the normal and adblock resolver settings side by side. The connect methods hand
     * exactly one of them to the caller.
     */
    private static class DnsData{
        public DnsData(DnsConfig normal, DnsConfig adblock) {
            this.normal = normal;
            this.adblock = adblock;
        }

        public DnsConfig getAdblock() {
            return adblock;
        }

        public DnsConfig getNormal() {
            return normal;
        }

        DnsConfig normal, adblock;
    }

    /**
     * A pair of resolver addresses taken unchanged from the API response, possibly null.
     */
    public static class DnsConfig {
        String dns1, dns2;

        public DnsConfig(String dns1, String dns2) {
            this.dns1 = dns1;
            this.dns2 = dns2;
        }

        public String getDns1() {
            return dns1;
        }

        public String getDns2() {
            return dns2;
        }
    }

    /**
     * Used only for NP. Callers receive it typed as DnsConfig and must downcast to read the host,
     * path and IP.
     */
    public static class DoHConfig extends DnsConfig {
        String dohHost, dohPath, dnsIP;

        public DoHConfig(String dns1, String dns2, String dohHost, String dohPath, String dnsIP) {
            super(dns1, dns2);
            this.dnsIP = dnsIP;
            this.dohHost = dohHost;
            this.dohPath = dohPath;
        }

        public String getDnsIP() {
            return dnsIP;
        }

        public String getHost() {
            return dohHost;
        }

        public String getPath() {
            return dohPath;
        }
    }

    /**
     * Order matters: the short token is needed for both requests, and the adblock flag must be
     * known before the key so the matching DNS variant can be chosen. A missing token, a missing
     * flag or a missing key each gives (null, null).
     */
    public void getNPConnectData(LoginManager lm, String deviceId, final Callback<String> callback){
        lm.getShortToken(new LoginManager.TokenCallback() {
            @Override
            public void onGetToken(final String token) {
                if (token == null) {
                    Log.w("KeyManager", "No token obtained");
                    callback.onResult(null, null);
                } else {
                    getAdblock(token, new InnerCallback<Boolean>() {
                        @Override
                        public void onResult(final Boolean adblock) {
                            // getAdblock never passes null, so this guard does not fire.
                            if (adblock == null) {
                                Log.w("KeyManager", "No adblock status obtained");
                                callback.onResult(null, null);
                                return;
                            }

                            getNPKey(token, deviceId, new InnerCallback<KeyData<String>>() {
                                @Override
                                public void onResult(KeyData<String> data) {
                                    if (data == null) {
                                        Log.w("KeyManager", "No NP keys obtained");
                                        callback.onResult(null, null);
                                    } else if (adblock) {
                                        // The Boolean flag is unboxed here. With the flag true the
                                        // adblock DNS variant is returned, and with it false the
                                        // normal one.
                                        callback.onResult(data.getKeyData(), data.getDnsConfig().getAdblock());
                                    } else {
                                        callback.onResult(data.getKeyData(), data.getDnsConfig().getNormal());
                                    }
                                }
                            });
                        }
                    });
                }
            }
        });
    }

    /**
     * Follows the same token, adblock, key chain as getNPConnectData, but the DNS settings
     * returned are plain DnsConfig pairs.
     */
    public void getSS2ConnectData(LoginManager lm, String deviceId, final Callback<String> callback){
        lm.getShortToken(new LoginManager.TokenCallback() {
            @Override
            public void onGetToken(final String token) {
                if (token == null) {
                    Log.w("KeyManager", "No token obtained");
                    callback.onResult(null, null);
                } else {
                    getAdblock(token, new InnerCallback<Boolean>() {
                        @Override
                        public void onResult(final Boolean adblock) {
                            if (adblock == null) {
                                Log.w("KeyManager", "No adblock status obtained");
                                callback.onResult(null, null);
                                return;
                            }
                            getSS2Key(token, deviceId, new InnerCallback<KeyData<String>>() {
                                @Override
                                public void onResult(KeyData<String> data) {
                                    if (data == null) {
                                        Log.w("KeyManager", "No WG keys obtained");
                                        callback.onResult(null, null);
                                    } else if (adblock) {
                                        callback.onResult(data.getKeyData(), data.getDnsConfig().getAdblock());
                                    } else {
                                        callback.onResult(data.getKeyData(), data.getDnsConfig().getNormal());
                                    }
                                }
                            });
                        }
                    });
                }
            }
        });
    }

    /**
     * ipv6 is passed through to getWGKey, where "1" can force a new request even when a key is
     * cached.
     */
    public void getWGConnectData(LoginManager lm, String deviceId, String ipv6, final Callback<WGConfigData> callback){
        lm.getShortToken(new LoginManager.TokenCallback() {
            @Override
            public void onGetToken(final String token) {
                if (token == null) {
                    Log.w("KeyManager", "No token obtained");
                    callback.onResult(null, null);
                } else {
                    getAdblock(token, new InnerCallback<Boolean>() {
                        @Override
                        public void onResult(final Boolean adblock) {
                            if (adblock == null) {
                                Log.w("KeyManager", "No adblock status obtained");
                                callback.onResult(null, null);
                                return;
                            }
                            getWGKey(token, deviceId, ipv6, new InnerCallback<KeyData<WGConfigData>>() {
                                @Override
                                public void onResult(KeyData<WGConfigData> data) {
                                    if (data == null) {
                                        Log.w("KeyManager", "No WG keys obtained");
                                        callback.onResult(null, null);
                                    } else if (adblock) {
                                        callback.onResult(data.getKeyData(), data.getDnsConfig().getAdblock());
                                    } else {
                                        callback.onResult(data.getKeyData(), data.getDnsConfig().getNormal());
                                    }
                                }
                            });
                        }
                    });
                }
            }
        });
    }

    /**
     * Clears all seven maps, including flags set through setAdblock. The next connect call
     * therefore fetches its adblock status and keys over the network again.
     */
    public void invalidate() {
        adblock.clear();
        SS2Config.clear();
        NPConfig.clear();
        WGConfig.clear();
        DnsConfigWG.clear();
        DnsConfigNP.clear();
        DnsConfigSS2.clear();
    }

    /**
     * Holds a key and its assigned addresses as the API returned them. ipv6 is null when none was
     * issued.
     */
    public static class WGConfigData{
        public WGConfigData(String key, String ipv4, String ipv6){
            this.ipv4 = ipv4;
            this.ipv6 = ipv6;
            this.key = key;
        }

        /**
         * Example: with ipv4 A, prefix P and ipv6 B, it returns "A, PB". With a null prefix or a
         * null ipv6, only ipv4 is appended.
         */
        public String getFullIp(String prefix){
            StringBuilder sb = new StringBuilder();
            if (ipv4 != null) {
                sb.append(ipv4);
            }
            if (prefix != null && ipv6 != null){
                sb.append(", ").append(prefix).append(ipv6);
            }
            return sb.toString();
        }
        String ipv4;
        String ipv6;
        String key;

        public String getIpv4() {
            return ipv4;
        }

        public String getIpv6() {
            return ipv6;
        }

        public String getKey() {
            return key;
        }
    }

    /**
     * data and dnsConfig are both null on any failure. On success dnsConfig may be null if the API
     * returned no DNS fields for that kind.
     */
    public interface Callback<T> {
        void onResult(T data, DnsConfig dnsConfig);
    }

    /**
     * For key lookups, null means failure. The adblock lookup never passes null.
     */
    private interface InnerCallback<T> {
        void onResult(T data);
    }

    /**
     * Only runCall drives this. msg may be empty when no server message could be read.
     */
    interface ResponseListener {
        void onSuccess(CommonResponse response);
        void onFailed(String msg);
    }

    /**
     * Overrides the cached flag, so getAdblock returns it for this token without a request until
     * invalidate runs.
     */
    public void setAdblock(String token, boolean value) {
        adblock.put(token, value);
    }
}
