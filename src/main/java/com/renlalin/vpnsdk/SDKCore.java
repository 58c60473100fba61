package com.renlalin.vpnsdk;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Ikev2VpnProfile;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.VpnManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selsano.openvpn.OpenVPNService;
import com.renlalin.vpnsdk.interfaces.AdblockListener;
import com.renlalin.vpnsdk.interfaces.AddClientListener;
import com.renlalin.vpnsdk.interfaces.AuthResultListener;
import com.renlalin.vpnsdk.interfaces.BandwidthListener;
import com.renlalin.vpnsdk.interfaces.BytesUpdatedListener;
import com.renlalin.vpnsdk.interfaces.ConfigListener;
import com.renlalin.vpnsdk.interfaces.ConnectStatusChangedListener;
import com.renlalin.vpnsdk.interfaces.LoginListener;
import com.renlalin.vpnsdk.interfaces.NotificationListener;
import com.renlalin.vpnsdk.interfaces.ProductsListener;
import com.renlalin.vpnsdk.interfaces.ResultListener;
import com.renlalin.vpnsdk.interfaces.ServerListListener;
import com.renlalin.vpnsdk.rest.ApiClient;
import com.renlalin.vpnsdk.rest.ApiInterface;
import com.renlalin.vpnsdk.rest.model.AdblockResponse;
import com.renlalin.vpnsdk.rest.model.AddClientResponse;
import com.renlalin.vpnsdk.rest.model.AuthResponse;
import com.renlalin.vpnsdk.rest.model.BandwidthResponse;
import com.renlalin.vpnsdk.rest.model.CommonResponse;
import com.renlalin.vpnsdk.rest.model.GetProductsResponse;
import com.renlalin.vpnsdk.rest.model.RecommendedProtocol;
import com.renlalin.vpnsdk.rest.model.ServerInfo;
import com.renlalin.vpnsdk.rest.model.ServerListStatus;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.net.Socket;
import java.security.MessageDigest;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import okhttp3.ResponseBody;

class SDKCore {
    public static SDKCore instance;
    static private String TAG = "VPNSDK";
    private long mLastTick = 0;
    private long mBytesIn = 0;
    private long mBytesOut = 0;
    private String mAPIKey = "";
    private Context mContext = null;
    private ConnectStatusChangedListener mStatusChangedListener;
    private LoginManager loginManager = null;
    private BytesUpdatedListener mBytesUpdatedListener = null;
    private String mDisallowedPackages;
    private NotificationListener mNotificationListener;
    private String BROADCAST_STATUS, BROADCAST_BYTECOUNT, BROADCAST_CONTROL;
    interface ResponseListener {
        void onSuccess(CommonResponse response);
        void onFailed(String message);
    }

    /**
     * Every construction replaces the static instance used by NetworkCallback and getInstance.
     */
    public SDKCore() {
        instance = this;
    }

    private OpenVPNState mCurrentState = OpenVPNState.NOT_CONNECTED;
    private BroadcastReceiver statusBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String statusStr = intent.getStringExtra("status");
            mCurrentState = OpenVPNState.fromString(statusStr);
            if (mStatusChangedListener != null) {
                mStatusChangedListener.onStatusChanged(mCurrentState);
            }
        }
    };

    private BroadcastReceiver byteCountBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            long bytesIn = intent.getLongExtra("bytesIn", 0);
            long bytesOut = intent.getLongExtra("bytesOut", 0);

            long speedIn = 0;
            long speedOut = 0;
            long currentTime = System.currentTimeMillis();
            // On the first broadcast mLastTick is still 0, so timePast is the whole epoch time and
            // the computed speed is close to zero.
            long timePast = currentTime - mLastTick;
            // These are deltas against the previous broadcast. A reading below the stored one, for
            // example after connect() resets the counters, gives a negative delta and a negative
            // speed.
            long dataIn = bytesIn - mBytesIn;
            long dataOut = bytesOut - mBytesOut;

            // The counters and tick are stored before the listener runs, so getBytesIn() and
            // getBytesOut() already return the new totals while it is being called.
            mBytesIn = bytesIn;
            mBytesOut = bytesOut;
            mLastTick = currentTime;

            // Two broadcasts in the same millisecond would otherwise divide by zero. Example:
            // 50,000 new bytes over 500 ms gives 50,000 * 1000 / 500 = 100,000 bytes per second.
            if (timePast != 0) {
                speedIn = (dataIn * 1000) / timePast;
                speedOut = (dataOut * 1000) / timePast;
            }
            if (mBytesUpdatedListener != null) {
                mBytesUpdatedListener.updateByteCount(bytesIn, bytesOut, speedIn, speedOut);
            }
        }
    };

    /**
     * Unregistering a receiver that is not registered throws IllegalArgumentException, which is
     * treated as a no-op.
     */
    private void unregisterReceiver(BroadcastReceiver receiver) {
        try {
            if (mContext != null) {
                mContext.unregisterReceiver(receiver);
            }
        } catch (IllegalArgumentException iae) {
            // already unregistered. Ignore
        }
    }

    /**
     * Every line, including the last one, is followed by "\n", and the default charset is used.
     */
    public static String convertStreamToString(InputStream is) throws Exception {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line = null;
        while ((line = reader.readLine()) != null) {
            sb.append(line).append("\n");
        }
        reader.close();
        return sb.toString();
    }

    /**
     * The constructor stores itself in instance, so the first call here creates the shared
     * instance and later calls return it.
     */
    public static SDKCore getInstance() {
        if (instance != null) {
            return instance;
        }
        return new SDKCore();
    }

    /**
     * The string is split into consecutive chunks of partitionSize. For example, 2,500,000
     * characters with a size of 1,000,000 give three chunks, and the last one holds 500,000. An
     * empty string gives an empty list.
     */
    private static List<String> getParts(String string, int partitionSize) {
        List<String> parts = new ArrayList<String>();
        int len = string.length();
        for (int i = 0; i < len; i += partitionSize) {
            parts.add(string.substring(i, Math.min(len, i + partitionSize)));
        }
        return parts;
    }

    public static String getStringFromFile(String filePath) throws Exception {
        File fl = new File(filePath);
        FileInputStream fin = new FileInputStream(fl);
        String ret = convertStreamToString(fin);
        //Make sure you close all streams.
        fin.close();
        return ret;
    }

    // MD5 of the key with the GMT day and hour inserted at the position given by the hour, or at the
    // end of a key shorter than that
    private String getTimeApiKey(String apiKey) {
        String dayOfMonth = "";
        DateFormat df = new SimpleDateFormat("dd", Locale.US);
        df.setTimeZone(TimeZone.getTimeZone("gmt"));
        dayOfMonth = df.format(new Date());

        String hour = "";
        DateFormat dfh = new SimpleDateFormat("HH", Locale.US);
        dfh.setTimeZone(TimeZone.getTimeZone("gmt"));
        hour = dfh.format(new Date());

        // Worked example: with the key "abcdefghij" at 07:xx GMT on day 15, ind is 7, so the
        // hashed text is "abcdefg" + "15" + "07" + "hij" = "abcdefg1507hij". With the key "abc" at
        // 20:xx, ind is capped at 3 and the text is "abc" + day + "20".
        int ind = Math.min(Integer.parseInt(hour), apiKey.length());
        // The hashed text changes every GMT hour and every GMT day, so two calls on either side of
        // an hour boundary give different values.
        String md5String = apiKey.substring(0, ind) + dayOfMonth + hour + apiKey.substring(ind);
        try {
            // Any failure here yields "" as the key, and the callers send that value unchanged.
            byte[] bytes = MessageDigest.getInstance("MD5").digest(md5String.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception ex) {
            return "";
        }
    }

    /**
     * Any VPN network with a positive owner UID counts as up, whatever protocol it uses.
     */
    @RequiresApi(api = Build.VERSION_CODES.R)
    private boolean isIkev2Up() {
        ConnectivityManager manager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        Network[] networks = manager.getAllNetworks();
        for (Network net : networks) {
            NetworkCapabilities nc = manager.getNetworkCapabilities(net);
            // Capabilities can be null for a network that disappeared during the loop.
            if (nc == null) continue;
            // A VPN network owned by some app
            if (!nc.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_VPN) && nc.getOwnerUid() > 0) {
                return true;
            }
        }
        return false;
    }

    private boolean isNetworkAvailableDeprecated(@NonNull ConnectivityManager manager) {
        NetworkInfo activeNetwork = manager.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }

    private boolean isServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        // Since Android O, getRunningServices lists only the caller's own services.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Success is reported only for an HTTP success that has a non-null body whose result equals
     * "success". Every failure path passes a message, which is "" when none can be read.
     * resultListener is called without a null check, so it must not be null.
     */
    private void runCall(Call call, ResponseListener resultListener) {
        call.enqueue(new Callback<CommonResponse>() {
            @Override
            public void onResponse(Call call, Response response) {

                if (response == null || !response.isSuccessful()) {
                    if (response != null && response.errorBody() != null) {
                        try {
                            // On an error response the message is taken from the "message" field
                            // of the JSON error body. A body that is not JSON, or that lacks this
                            // field, is reported as "".
                            JSONObject jObjError = new JSONObject(response.errorBody().string());
                            resultListener.onFailed(jObjError.getString("message"));
                        } catch (Exception e) {
                            resultListener.onFailed("");
                        }
                    } else {
                        resultListener.onFailed("");
                    }
                } else {
                    CommonResponse resp = (CommonResponse) response.body();
                    if (resp == null) {
                        resultListener.onFailed("");
                    } else if ("success".equals(resp.getResult())) {
                        resultListener.onSuccess(resp);
                    } else {
                        resultListener.onFailed(resp.getMessage());
                    }
                }
            }
            @Override
            public void onFailure(Call call, Throwable t) {
                resultListener.onFailed("");
            }
        });
    }

    private void sendServiceCommand(int cmd) {
        Intent intent = new Intent(BROADCAST_CONTROL);
        intent.putExtra("CMD", cmd);
        mContext.sendBroadcast(intent);
    }

    private void sendStatusUpdate(String status) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_STATUS);
        intent.putExtra("status", status);
        mContext.sendBroadcast(intent);
    }

    public void cancelPlan(String type, AddClientListener resultListener) {
        if (!loginManager.isLoggedIn()) {
            if (resultListener != null) {
                resultListener.onFailed("User is not logged in");
            }
            return;
        }

        loginManager.getShortToken(new LoginManager.TokenCallback() {
            @Override
            public void onGetToken(String token) {
                HashMap<String, Object> params = new HashMap<String, Object>();
                // This request sends mAPIKey as is, unlike changePlan, which sends the hourly
                // hash.
                params.put("apikey", mAPIKey);
                // A null or empty type is sent as "other".
                if (type == null || "".equals(type)) {
                    params.put("type", "other");
                } else {
                    params.put("type", type);
                }
                Call<CommonResponse> call = ApiClient.getApiInteface().cancelRequest(token, params);
                runCall(call, new ResponseListener() {
                    @Override
                    public void onSuccess(CommonResponse response) {
                        if (resultListener != null) {
                            resultListener.onSuccess();
                        }
                    }

                    @Override
                    public void onFailed(String message) {
                        if (resultListener != null) {
                            resultListener.onFailed(message);
                        }
                    }
                });
            }
        });
    }

    public void changePlan(String newPlan, AddClientListener resultListener) {
        if ("".equals(mAPIKey)) {
            if (resultListener != null) {
                resultListener.onFailed("No API key provided");
            }
            return;
        }

        if (!loginManager.isLoggedIn()) {
            if (resultListener != null) {
                resultListener.onFailed("User is not logged in");
            }
            return;
        }

        loginManager.getShortToken(new LoginManager.TokenCallback() {
            @Override
            public void onGetToken(String token) {
                HashMap<String, Object> params = new HashMap<String, Object>();
                // The plan change applies to the product id of the currently loaded account
                // details.
                params.put("product_id", loginManager.getAccountDetails().getProductId());
                params.put("new_product_plan", newPlan);
                params.put("apikey", getTimeApiKey(mAPIKey));

                Call<CommonResponse> call = ApiClient.getApiInteface().upgradeProduct(token, params);
                runCall(call, new ResponseListener() {
                    @Override
                    public void onSuccess(CommonResponse response) {
                        if (resultListener != null) {
                            resultListener.onSuccess();
                        }
                    }

                    @Override
                    public void onFailed(String message) {
                        if (resultListener != null) {
                            resultListener.onFailed(message);
                        }
                    }
                });
            }
        });
    }

    public void closeAccount(AddClientListener resultListener) {
        if (!loginManager.isLoggedIn()) {
            if (resultListener != null) {
                resultListener.onFailed("User is not logged in");
            }
            return;
        }

        loginManager.getShortToken(new LoginManager.TokenCallback() {
            @Override
            public void onGetToken(String token) {
                HashMap<String, Object> params = new HashMap<String, Object>();
                // This request sends mAPIKey unhashed.
                params.put("apikey", mAPIKey);
                Call<CommonResponse> call = ApiClient.getApiInteface().closeClient(token, params);
                runCall(call, new ResponseListener() {
                    @Override
                    public void onFailed(String message) {
                        if (resultListener != null) {
                            resultListener.onFailed(message);
                        }
                    }

                    @Override
                    public void onSuccess(CommonResponse response) {
                        if (resultListener != null) {
                            resultListener.onSuccess();
                        }
                    }
                });
            }
        });
    }

    public void connect(String serverName, String protocol, String options, ConnectStatusChangedListener statusListener) {
        connect(serverName, protocol, null, options, false, statusListener);
    }

    public void createAccount(String email, String password, String type, String country, String firstName, String lastName, String companyName, AddClientListener resultListener) {

        if ("".equals(mAPIKey)) {
            if (resultListener != null) {
                resultListener.onFailed("No API key provided");
            }
            return;
        }

        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("email", email);
        params.put("password", password);
        params.put("country", country);
        params.put("type", type);
        params.put("apikey", getTimeApiKey(mAPIKey));
        params.put("use_insecured_passwords", 1);

        if (firstName != null) {
            params.put("first_name", firstName);
        }
        if (lastName != null) {
            params.put("last_name", lastName);
        }
        if (companyName != null) {
            params.put("company_name", companyName);
        }
        Call<AddClientResponse> call = ApiClient.getApiInteface().addClient(params);
        runCall(call, new ResponseListener() {
            @Override
            public void onFailed(String message) {
                if (resultListener != null) {
                    resultListener.onFailed(message);
                }
            }

            @Override
            public void onSuccess(CommonResponse response) {
                if (resultListener != null) {
                    resultListener.onSuccess();
                }
            }
        });
    }

    /**
     * When OpenVPNService is running, the stop request goes to the service through command 1, and
     * the state change comes back by broadcast. Otherwise any IKEv2 profile is torn down and
     * NOT_CONNECTED is reported directly.
     */
    public void disconnect() {
        if (isServiceRunning(OpenVPNService.class)) {
            sendServiceCommand(1);
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                if (isIkev2Up()) {
                    VpnManager vpnManager;
                    vpnManager = (VpnManager) mContext.getSystemService(Context.VPN_MANAGEMENT_SERVICE);
                    // The profile is stopped before it is deleted.
                    vpnManager.stopProvisionedVpnProfile();
                    vpnManager.deleteProvisionedVpnProfile();
                }
            }
            mCurrentState = OpenVPNState.NOT_CONNECTED;
            if (mStatusChangedListener != null) {
                mStatusChangedListener.onStatusChanged(mCurrentState);
            }
        }
    }

    public String executeCMD(String... command) {
        String result = "";
        try {
            ProcessBuilder lsBuilder = new ProcessBuilder(command);
            Process process = lsBuilder.start();
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line = reader.readLine();
            while (line != null) {
                result += line + "\n";
                line = reader.readLine();
            }

            reader.close();

        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    public void finalizeSDK() {
        try {
            mContext.unregisterReceiver(statusBroadcastReceiver);
        } catch (IllegalArgumentException iae) {
            // already unregistered. Ignore
        }
        try {
            mContext.unregisterReceiver(byteCountBroadcastReceiver);
        } catch (IllegalArgumentException iae) {
            // already unregistered. Ignore
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.R)
    public Ikev2VpnProfile generateIkev2Profile(String url) {
        VpnConfig config = loginManager.getVPNConfig();
        Ikev2VpnProfile profile;
        final Ikev2VpnProfile.Builder builder = new Ikev2VpnProfile.Builder(url, config.getUserName());
        builder.setAuthUsernamePassword(config.getUserName(), config.getPassword(), null);
        profile = builder.build();
        return profile;
    }

    public AccountDetails getAccountDetails() {
        return loginManager.getAccountDetails();
    }

    public String getAccountEmail() {
        if (loginManager.isLoggedIn()) {
            return loginManager.getAccountDetails().email;
        }
        return "";
    }

    public String getAccountExpDate() {
        if (loginManager.isLoggedIn()) {
            return loginManager.getAccountDetails().expDate;
        }
        return "";
    }

    public String getAccountStatus() {
        if (loginManager.isLoggedIn()) {
            return loginManager.getAccountDetails().accountStatus;
        }
        return "";
    }

    public String getAccountType() {
        if (loginManager.isLoggedIn()) {
            return loginManager.getAccountDetails().accountType;
        }
        return "";
    }

    public void getAdblock(AdblockListener resultListener) {
        if (!loginManager.isLoggedIn()) {
            if (resultListener != null) {
                resultListener.onFailed("User is not logged in");
            }
            return;
        }
        loginManager.getShortToken(new LoginManager.TokenCallback() {
            @Override
            public void onGetToken(String token) {
                Call<AdblockResponse> call = ApiClient.getApiInteface().getAdblock(token);
                runCall(call, new ResponseListener() {
                    @Override
                    public void onFailed(String message) {
                        if (resultListener != null) {
                            resultListener.onFailed(message);
                        }
                    }

                    @Override
                    public void onSuccess(CommonResponse response) {
                        if (resultListener != null) {
                            resultListener.onSuccess(((AdblockResponse)response).getAdblock());
                        }
                        // The local adblock flag is updated after the listener has been notified.
                        // Only the value "1" counts as enabled.
                        KeyManager.instance.setAdblock(token, "1".equals(((AdblockResponse)response).getAdblock()));
                    }

                });
            }
        });
    }

    public void getBandwidth(String authToken, BandwidthListener resultListener) {
        Call<List<BandwidthResponse>> call = ApiClient.getBandwidthInterface().getBandwidth(authToken);

        call.enqueue(new Callback<List<BandwidthResponse>>() {
            @Override
            public void onResponse(Call<List<BandwidthResponse>> call, Response<List<BandwidthResponse>> response) {
                List<BandwidthResponse> bandwidthResponse = response.body();
                if (bandwidthResponse != null && bandwidthResponse.size() > 0) {
                    // Only the first entry of the returned list is used. An empty list or a null
                    // body counts as a failure.
                    resultListener.onSuccess(bandwidthResponse.get(0).getBandwidth());
                } else {
                    resultListener.onFailed();
                }
            }

            @Override
            public void onFailure(Call<List<BandwidthResponse>> call, Throwable t) {
                resultListener.onFailed();
            }
        });


    }

    public long getBytesIn() {
        return mBytesIn;
    }

    public long getBytesOut() {
        return mBytesOut;
    }

    public String getCPUInfo() {
        String str = "";
        String[] cmd = {"/system/bin/cat", "/proc/cpuinfo"};

        ProcessBuilder processBuilder = new ProcessBuilder(cmd);
        Process cin;
        InputStream inputStream;
        byte[] readByte = new byte[1024];

        try {
            cin = processBuilder.start();
            inputStream = cin.getInputStream();
            int read;
            while ((read = inputStream.read(readByte)) != -1) {
                str = str + new String(readByte, 0, read);
            }

            inputStream.close();

        } catch (IOException e) {
            e.printStackTrace();
        }
        return str;
    }

    /**
     * result[0] is the average latency, result[1] is the whole min/avg/max/mdev value, and
     * result[2] is the packet-loss percentage. Any slot stays null when its value is not found in
     * the output.
     */
    public String[] getLatencyAndPacketLost(String hostIP) {
        String[] result = new String[3];
        // "-c 4" is passed as a single argument.
        String commandStream = executeCMD("/system/bin/ping", "-c " + 4, hostIP);
        // The header "min/avg/max/mdev" also matches this pattern, so the loop keeps the last
        // match, which holds the numbers.
        Pattern patternLatency = Pattern.compile("\\s\\S+/\\S+/\\S+/\\S+\\s");
        Pattern patternPacket = Pattern.compile("\\d+%\\spacket\\sloss");
        String latency = "";
        String packetLossInt = "";
        String packetLoss = "";
        Pattern patternPacketInt = Pattern.compile("\\d+");

        if (!TextUtils.isEmpty(commandStream)) {
            Matcher matcher = patternLatency.matcher(commandStream);

            while (matcher.find()) {
                latency = matcher.group();
            }
            if (!TextUtils.isEmpty(latency)) {
                result[1] = latency.trim();

                // Example: " 10.1/12.3/15.0/1.2 " splits into [" 10.1", "12.3", "15.0", "1.2 "],
                // and parts[1], "12.3", is the average.
                String[] parts = latency.split("/");
                if (parts != null) {
                    if (parts.length > 2) {
                        result[0] = parts[1];
                    }
                }
            }

            matcher = patternPacket.matcher(commandStream);
            while (matcher.find()) {
                packetLoss = matcher.group();

            }
            if (!TextUtils.isEmpty(packetLoss)) {
                // Example: "0% packet loss" yields "0".
                matcher = patternPacketInt.matcher(packetLoss);
                while (matcher.find()) {
                    packetLossInt = matcher.group();

                }
                if (!TextUtils.isEmpty(packetLossInt)) {
                    result[2] = packetLossInt;
                }
            }

        }
        return result;
    }

    public void getProducts(ProductsListener resultListener) {
        if ("".equals(mAPIKey)) {
            if (resultListener != null) {
                resultListener.onFailed("No API key provided");
            }
            return;
        }

        if (!loginManager.isLoggedIn()) {
            if (resultListener != null) {
                resultListener.onFailed("User is not logged in");
            }
            return;
        }

        loginManager.getShortToken(new LoginManager.TokenCallback() {
            @Override
            public void onGetToken(String token) {
                HashMap<String, Object> params = new HashMap<String, Object>();

                params.put("apikey", getTimeApiKey(mAPIKey));

                Call<GetProductsResponse> call = ApiClient.getApiInteface().getProducts(token, params);
                runCall(call, new ResponseListener() {
                    @Override
                    public void onFailed(String message) {
                        if (resultListener != null) {
                            resultListener.onFailed(message);
                        }
                    }

                    @Override
                    public void onSuccess(CommonResponse response) {
                        if (resultListener != null) {
                            resultListener.onSuccess(((GetProductsResponse)response).products);
                        }
                    }
                });
            }
        });
    }

    public void getServerList(Boolean standard, ServerListListener serverListListener) {
        ApiInterface api =  ApiClient.getApiInteface();
        Call<ServerListStatus> statusCall;
        Call<List<ServerInfo>> listCall;
        String postfix = "";
        if (standard) {
            statusCall = api.getServerListStatus();
            listCall = api.getServerList();
        } else {
            statusCall = api.getServerListNPStatus();
            listCall = api.getNPServerList();
            postfix = "_NP";
        }
        DatabaseHandler db = new DatabaseHandler(mContext);

        final Call<List<ServerInfo>> getServerList = listCall;
        // The cache key combines the list kind and the API domain, with dots replaced by "__". For
        // example, standard=false with the domain "a.b" gives "_NP__a__b", so each domain keeps
        // its own cached list.
        final String postfixFinal = postfix + "__" + loginManager.apiDomain.replace(".", "__");
        // This timestamp is read once, before the status request is sent, and the callback
        // compares against that captured value.
        String storedTs = db.getRegistryValue("SERVER_LIST_TS" + postfixFinal);
        statusCall.enqueue(new Callback<ServerListStatus>() {
            @Override
            public void onResponse(Call<ServerListStatus> call, final Response<ServerListStatus> response) {
                // A stored value that is not numeric makes Long.parseLong throw inside the
                // callback.
                long ts = storedTs != null ? Long.parseLong(storedTs) : 0;
                // A status counts only when the HTTP code is exactly 200. Any other result leaves
                // status null, which forces a full download.
                ServerListStatus status = response.isSuccessful() && response.code() == 200 ? response.body() : null;
                long newTs =  status != null ? status.lastUpdate : 0;

                // The full list is downloaded when the status is missing or newer than the cached
                // timestamp. Otherwise the cached JSON is used, and a missing cache is reported as
                // a failure.
                if (status == null || newTs > ts) {
                    getServerList.enqueue(new Callback<List<ServerInfo>>() {
                        @Override
                        public void onResponse(Call<List<ServerInfo>> call, Response<List<ServerInfo>> responseServers) {
                            if (responseServers.isSuccessful()) {
                                List<ServerInfo> serverList = responseServers.body();
                                // The timestamp is stored together with the list. After a failed
                                // status check newTs is 0, so the next successful status with
                                // lastUpdate > 0 triggers a refresh again.
                                db.setRegistryValue("SERVER_LIST_TS" + postfixFinal, Long.toString(newTs));
                                db.setRegistryValue("SERVER_LIST" + postfixFinal, new Gson().toJson(serverList));

                                if (serverListListener != null) {
                                    serverListListener.onSuccess(serverList);
                                }
                            } else {
                                if (serverListListener != null) {
                                    serverListListener.onFailed();
                                }
                            }

                        }
                        @Override
                        public void onFailure(Call<List<ServerInfo>> call, Throwable t) {
                            if (serverListListener != null) {
                                serverListListener.onFailed();
                            }
                        }
                    });
                } else {
                    if (serverListListener != null) {
                        String stored = db.getRegistryValue("SERVER_LIST" + postfixFinal);
                        if (stored == null) {
                            serverListListener.onFailed();
                        } else {
                            Type listType = new TypeToken<ArrayList<ServerInfo>>(){}.getType();
                            List<ServerInfo> serverList = new Gson().fromJson(stored, listType);
                            serverListListener.onSuccess(serverList);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<ServerListStatus> call, Throwable t) {
                // If the status request fails on the network, the cached list is served when one
                // exists, and no download is attempted.
                if (serverListListener != null) {
                    String stored = db.getRegistryValue("SERVER_LIST" + postfixFinal);
                    if (stored == null) {
                        serverListListener.onFailed();
                    } else {
                        Type listType = new TypeToken<ArrayList<ServerInfo>>(){}.getType();
                        List<ServerInfo> serverList = new Gson().fromJson(stored, listType);
                        serverListListener.onSuccess(serverList);
                    }
                }
            }
        });
    }

    public String getUUID() {
        return Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public String getVPNLog() {
        String data = "";
        if (mContext != null) {
            // The log is read from openvpn.log in the cache directory. A missing file or a read
            // error returns "".
            String logFile = mContext.getCacheDir().getAbsolutePath() + File.separator + "openvpn.log";
            File file = new File(logFile);
            if (file.exists()) {
                try {
                    data = getStringFromFile(logFile);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        return data;
    }

    /**
     * The broadcast action names are scoped by package name, so several apps using the SDK do not
     * share them. Registration errors are ignored. Each call registers one more network callback,
     * and the method always returns null.
     */
    public String initializeSDK(Context context, String apiKey) {
        mContext = context;
        mAPIKey = apiKey;

        String packageName = mContext.getPackageName();

        BROADCAST_STATUS = packageName + ".VPN_STATUS";
        BROADCAST_BYTECOUNT = packageName + ".BYTECOUNT";
        BROADCAST_CONTROL = packageName + ".VPNSERVICE";
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // From API level 33 the receivers are registered as not exported, so they only get
                // broadcasts from this app.
                mContext.registerReceiver(statusBroadcastReceiver, new IntentFilter(BROADCAST_STATUS), Context.RECEIVER_NOT_EXPORTED);
                mContext.registerReceiver(byteCountBroadcastReceiver, new IntentFilter(BROADCAST_BYTECOUNT), Context.RECEIVER_NOT_EXPORTED);
            } else {
                mContext.registerReceiver(statusBroadcastReceiver, new IntentFilter(BROADCAST_STATUS));
                mContext.registerReceiver(byteCountBroadcastReceiver, new IntentFilter(BROADCAST_BYTECOUNT));
            }
        } catch(Exception ignored) {}

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            connectivityManager.registerDefaultNetworkCallback(new NetworkCallback());
        }
        return null;
    }

    /**
     * This checks for the substring "aes" anywhere in the lowercased /proc/cpuinfo text. If
     * cpuinfo cannot be read, the result is false.
     */
    public boolean isAESSupproted() {
        return getCPUInfo().toLowerCase().contains("aes");
    }

    public boolean isLoggedIn() {
        return loginManager.isLoggedIn();
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Network activeNetwork = connectivityManager.getActiveNetwork();
            if (activeNetwork == null) {
                return false;
            } else {
                NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(activeNetwork);
                if (capabilities != null) {
                    if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                        return true;
                    } else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                        return true;
                    } else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH)) {
                        return true;
                    } else return capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET);
                } else {
                    return false;
                }
            }
        } else {
            return isNetworkAvailableDeprecated(connectivityManager);
        }
    }

    public boolean isPortOpened(String ip, int port) {
        Socket sock = null;
        try {
            sock = new Socket(ip, port);
            sock.close();
            return true;
        } catch (Exception ex) {
        }
        return false;
    }

    public boolean isRunningOtherKenowVPNProcess() {
        ActivityManager manager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo service : manager.getRunningAppProcesses()) {
            // Processes whose names contain this app's package are skipped, and only an exact
            // match with Constants.PROCESS_NAME counts.
            if (!service.processName.contains(mContext.getPackageName())) {
                if (service.processName.equals(Constants.PROCESS_NAME)) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean isVpnActive() {
        // Any state with a level above 0 counts as active.
        return mCurrentState.getLevel() > 0;
    }

    public void login(String email, String password, String extra, LoginListener loginListener) {
        loginManager.login(email, password, extra, loginListener);
    }

    public void logout(ResultListener resultListener) {
        loginManager.logout(resultListener);
        KeyManager.instance.invalidate();
    }

    public void newProduct(String type, AddClientListener resultListener) {
        if ("".equals(mAPIKey)) {
            if (resultListener != null) {
                resultListener.onFailed("No API key provided");
            }
            return;
        }

        if (!loginManager.isLoggedIn()) {
            if (resultListener != null) {
                resultListener.onFailed("User is not logged in");
            }
            return;
        }

        loginManager.getShortToken(new LoginManager.TokenCallback() {
            @Override
            public void onGetToken(String token) {
                HashMap<String, Object> params = new HashMap<>();
                params.put("type", type);
                params.put("apikey", getTimeApiKey(mAPIKey));
                Call<CommonResponse> call = ApiClient.getApiInteface().newProduct(token, params);
                runCall(call, new ResponseListener() {
                    @Override
                    public void onFailed(String message) {
                        if (resultListener != null) {
                            resultListener.onFailed(message);
                        }
                    }

                    @Override
                    public void onSuccess(CommonResponse response) {
                        if (resultListener != null) {
                            resultListener.onSuccess();
                        }
                    }
                });
            }
        });
    }

    public boolean notAuthorized() {
        return loginManager == null;
    }

    public void pauseSDK() {
        unregisterReceiver(statusBroadcastReceiver);
        unregisterReceiver(byteCountBroadcastReceiver);
    }

    public void postLogs(ResultListener resultListener) {
        postLogs(getVPNLog(), resultListener);
    }

    public void resetPassword(String username, AddClientListener resultListener) {
        // TODO: Implement
        resultListener.onFailed("Not supported");
    }

    /**
     * This re-registers the receivers removed by pauseSDK. Unlike initializeSDK, registration
     * errors are not caught here.
     */
    public void resumeSDK() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mContext.registerReceiver(statusBroadcastReceiver, new IntentFilter(BROADCAST_STATUS), Context.RECEIVER_NOT_EXPORTED);
            mContext.registerReceiver(byteCountBroadcastReceiver, new IntentFilter(BROADCAST_BYTECOUNT), Context.RECEIVER_NOT_EXPORTED);
        } else {
            mContext.registerReceiver(statusBroadcastReceiver, new IntentFilter(BROADCAST_STATUS));
            mContext.registerReceiver(byteCountBroadcastReceiver, new IntentFilter(BROADCAST_BYTECOUNT));
        }
    }

    /**
     * Until the auth callback succeeds, mAPIKey is "" and loginManager is null. During that time
     * notAuthorized() returns true, and the methods that dereference loginManager throw.
     */
    public void setAPIDomain(final String apiDomain, final String apiKey, final AuthResultListener result) {
        ApiClient.setApiDomain(mContext, apiDomain);
        mAPIKey = "";
        loginManager = null;

        // The hourly hash is built from the new apiKey, because mAPIKey has just been cleared.
        final Call<AuthResponse> call = ApiClient.getApiInteface().authSDK(getTimeApiKey(apiKey));
        call.enqueue(new Callback<AuthResponse>() {
            @Override
            public void onResponse(Call<AuthResponse> call, Response<AuthResponse> response) {
                if (response == null || !response.isSuccessful()) {
                    result.onFailed();
                } else {
                    AuthResponse resp = response.body();
                    if (resp != null && resp.isSuccess()) {
                        // The key and the LoginManager are set only after a successful auth, so a
                        // failed call leaves the SDK unauthorized.
                        mAPIKey = apiKey;
                        loginManager = new LoginManager(apiDomain, mContext);
                        List<RecommendedProtocol> protocols = new ArrayList<>();

                        for(AuthResponse.Recommendation recommend : resp.geoRecommendation) {
                            protocols.add(recommend.getProtocol());
                        }
                        result.onSuccess(protocols);
                    } else {
                        result.onFailed();
                    }
                }
            }

            @Override
            public void onFailure(Call<AuthResponse> call, Throwable t) {
                result.onFailed();
            }
        });
    }

    public void setAccountDetails(String email, String newPassword, ResultListener resultListener) {
        loginManager.setAccountDetails(email, newPassword, resultListener);
    }

    public void setAdblock(final String adblock, AdblockListener resultListener) {

        if (!loginManager.isLoggedIn()) {
            if (resultListener != null) {
                resultListener.onFailed("User is not logged in");
            }
            return;
        }
        loginManager.getShortToken(new LoginManager.TokenCallback() {
            @Override
            public void onGetToken(String token) {
                // The local flag is set before the request is sent, so it keeps the new value even
                // if the server call fails.
                KeyManager.instance.setAdblock(token,"1".equals(adblock));
                HashMap<String, Object> params = new HashMap<String, Object>();
                params.put("set", adblock);
                Call<CommonResponse> call = ApiClient.getApiInteface().setAdblock(token, params);
                runCall(call, new ResponseListener() {
                    @Override
                    public void onSuccess(CommonResponse response) {
                        if (resultListener != null) {
                            resultListener.onSuccess(null);
                        }
                    }

                    @Override
                    public void onFailed(String message) {
                        if (resultListener != null) {
                            resultListener.onFailed(message);
                        }
                    }
                });
            }
        });
    }

    public void setBytesUpdatedListener(BytesUpdatedListener statusListener) {
        mBytesUpdatedListener = statusListener;
    }

    public void setDisallowedPackages(String packages) {
        mDisallowedPackages = packages;
    }

    public void setLogging(boolean logging) {
        ApiClient.setLogging(logging);
    }

    public void setStatusChangedListener(ConnectStatusChangedListener statusListener) {
        mStatusChangedListener = statusListener;
    }

    /**
     * When OpenVPNService is running, the service is asked to report its state with command 2, and
     * the answer arrives later as a status broadcast. Otherwise the state is set here, and
     * CONNECTED is reported only for level 1 with a VPN network up.
     */
    public String updateState(int level) {
        if (isServiceRunning(OpenVPNService.class)) {
            sendServiceCommand(2);
        } else {

            if (level == 1 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && isIkev2Up()) {
                mCurrentState = OpenVPNState.CONNECTED;
            } else {
                mCurrentState = OpenVPNState.NOT_CONNECTED;
            }

            if (mStatusChangedListener != null) {
                mStatusChangedListener.onStatusChanged(mCurrentState);
            }
        }
        return null;
    }

    public void connect(String serverName, String protocol, String entry, String options, boolean lan, ConnectStatusChangedListener statusListener) {
		// The listener is replaced before any check, so it stays in place even when this call
		// returns early.
		mStatusChangedListener = statusListener;

        // For any protocol other than ipsec, a provisioned IKEv2 profile is stopped and deleted
        // first. Errors are ignored because there may be no profile to remove.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && !"ipsec".equals(protocol)) {
            try {
                VpnManager vpnManager = (VpnManager) mContext.getSystemService(Context.VPN_MANAGEMENT_SERVICE);
                vpnManager.stopProvisionedVpnProfile();
                vpnManager.deleteProvisionedVpnProfile();
            } catch (Exception ignored) {
            }
        }

	    // Without a VPN config the method returns without sending a status update, so the listener
	    // hears nothing.
	    VpnConfig mVPNConfig = loginManager.getVPNConfig();
        if (mVPNConfig == null) {
            return;
        }

	    // The counters are reset for the new session, but mLastTick is not, so the first speed
	    // reading covers the gap since the previous session.
	    mBytesIn = 0;
	    mBytesOut = 0;

        if ("wg".equals(protocol)) {
            // Free accounts are refused by broadcasting FINISHED. That broadcast reaches
            // statusBroadcastReceiver, which updates mCurrentState and the listener.
            if (loginManager.getAccountDetails().isFree()) {
                sendStatusUpdate("FINISHED");
                return;
            }
            String deviceId = getUUID();
            // options holds one or two space-separated proxy IPs. "A" gives mask "0" and no second
            // IP, while "A B" gives mask "1" and passes B to getFullIp.
            String extra[] = options.split(" ");
	        final String wgProxyIp = extra[0];
	        final String wgProxyIp2 = extra.length > 1 ? extra[1] : null;
	        final String wgProxyIp2Mask = wgProxyIp2 == null ? "0" : "1";
	        KeyManager.instance.getWGConnectData(loginManager, deviceId, wgProxyIp2Mask, new KeyManager.Callback<KeyManager.WGConfigData>() {
		        @Override
		        public void onResult(KeyManager.WGConfigData wgConfigData, KeyManager.DnsConfig dnsConfig) {
			        if (wgConfigData != null && dnsConfig != null) {
				        mVPNConfig.generateWgConfig(mContext, serverName, entry, wgProxyIp, wgConfigData.getKey(),wgConfigData.getFullIp(wgProxyIp2), dnsConfig, new ConfigListener() {
                            @Override public void onConfigReceived(String config) {
                                // The WireGuard config is generated asynchronously, so the client
                                // file is written only after onConfigReceived runs. No CONNECTING
                                // status is sent on this path.
                                mVPNConfig.generateConfigFileForClient(mContext, "", "wg", "", lan, config, mDisallowedPackages);
                            }
                        });
			        } else {
				        sendStatusUpdate("FINISHED");
			        }
		        }
	        });
        } else if ("ss2".equals(protocol)) {
	        if (loginManager.getAccountDetails().isFree()) {
		        sendStatusUpdate("FINISHED");
		        return;
	        }
	        String deviceId = getUUID();
	        KeyManager.instance.getSS2ConnectData(loginManager, deviceId, new KeyManager.Callback<String>() {
	        	@Override
		        public void onResult(String key, KeyManager.DnsConfig config) {
			        if (key != null && config != null) {
				        sendStatusUpdate("CONNECTING");
				        // The payload is "&&&"-separated: key, DNS 1, DNS 2.
				        key = key + "&&&" + config.getDns1() + "&&&" + config.getDns2();
				        mVPNConfig.generateConfigFileForClient(mContext, serverName,"ss2",entry,lan,key, mDisallowedPackages);
			        } else {
				        sendStatusUpdate("FINISHED");
			        }
		        }
	        });
        } else if ("np".equals(protocol)) {
	        if (loginManager.getAccountDetails().isFree()) {
		        sendStatusUpdate("FINISHED");
		        return;
	        }
	        String deviceId = getUUID();
	        KeyManager.instance.getNPConnectData(loginManager, deviceId, new KeyManager.Callback<String>() {
		        @Override
		        public void onResult(String key, KeyManager.DnsConfig config) {
			        // The np protocol needs DoH settings. A plain DnsConfig ends the attempt with
			        // FINISHED.
			        if (key != null && config instanceof KeyManager.DoHConfig) {
				        sendStatusUpdate("CONNECTING");
				        KeyManager.DoHConfig dohConfig = (KeyManager.DoHConfig)config;
				        // The payload is "&&&"-separated: key, DNS 1, DNS 2, DoH host, DoH path,
				        // DoH DNS IP.
				        key = key + "&&&" + config.getDns1() + "&&&" + config.getDns2() + "&&&" + dohConfig.getHost() + "&&&" + dohConfig.getPath() + "&&&" + dohConfig.dnsIP;
				        mVPNConfig.generateConfigFileForClient(mContext, serverName,"np",entry,lan,key, mDisallowedPackages);
			        } else {
				        sendStatusUpdate("FINISHED");
			        }
		        }
	        });
        } else if ("ipsec".equals(protocol) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            VpnManager vpnManager;
            vpnManager = (VpnManager) mContext.getSystemService(Context.VPN_MANAGEMENT_SERVICE);
            // From API level 33 the session variant of the start call is used, and older levels
            // use startProvisionedVpnProfile.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                vpnManager.startProvisionedVpnProfileSession();
            } else {
                vpnManager.startProvisionedVpnProfile();
            }
        } else {
            // For all other protocols, options is passed through as the config payload. CONNECTING
            // is sent only after the config file has been generated.
            mVPNConfig.generateConfigFileForClient(mContext, serverName, protocol, entry, lan, options, mDisallowedPackages);
            sendStatusUpdate("CONNECTING");
        }
    }

    public void postLogs(String data, ResultListener resultListener) {
        if (loginManager.isLoggedIn()) {
            // Logs are sent in chunks of up to 1,000,000 characters, one request per chunk, so
            // resultListener may be called once for each chunk. Empty data sends nothing and never
            // calls the listener, and neither does a logged-out user.
            List<String> parts = getParts(data, 1000000);
            for (String part : parts) {
                HashMap<String, Object> params = new HashMap<>();
                VpnConfig config = loginManager.getVPNConfig();
                if (config.getServerName() != null) {
                    params.put("server_ip", config.getServerName());
                }
                if (config.getServerPort() != null) {
                    params.put("server_port", config.getServerPort());
                }
                // Each chunk gets its own millisecond timestamp.
                params.put("timestamp", System.currentTimeMillis());
                params.put("client_email", getAccountDetails().getEmail());
                params.put("data", part);

                Call<ResponseBody> call = ApiClient.getApiInteface().postLog(params);
                call.enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        if (resultListener != null) {
                            resultListener.onFailed();
                        }
                    }

                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        if (response.isSuccessful()) {
                            if (resultListener != null) {
                                resultListener.onSuccess();
                            }
                        } else {
                            if (resultListener != null) {
                                resultListener.onFailed();
                            }
                        }
                    }
                });
            }
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.R)
    public static class NetworkCallback extends ConnectivityManager.NetworkCallback {
        @Override
        public void onCapabilitiesChanged(@NonNull Network network, @NonNull NetworkCapabilities networkCapabilities) {
            super.onCapabilitiesChanged(network, networkCapabilities);
            // This uses the static instance, so an SDKCore must have been constructed before
            // network changes arrive. Every capability change on the default network re-evaluates
            // the state.
            instance.updateState(1);
        }
    }
}
