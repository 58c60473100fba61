/*
 * Declares the Retrofit endpoints of the main API, resolved against ApiClient's base URL and sent
 * through its retry and unescaping interceptors. Most calls are form-encoded POSTs; account-scoped
 * ones take a token or key as the Authorization header, and several share a path while differing
 * only in whether they send a token or email and password fields. Raw ResponseBody results carry
 * text payloads such as the config template and certificate text, which callers read with
 * string().
 */
package com.renlalin.vpnsdk.rest;

import com.renlalin.vpnsdk.rest.model.AccountDetailsResponse;
import com.renlalin.vpnsdk.rest.model.AdblockResponse;
import com.renlalin.vpnsdk.rest.model.AddClientResponse;
import com.renlalin.vpnsdk.rest.model.AddKeyResponse;
import com.renlalin.vpnsdk.rest.model.AddNPKeyResponse;
import com.renlalin.vpnsdk.rest.model.AddWgKeyResponse;
import com.renlalin.vpnsdk.rest.model.AuthResponse;
import com.renlalin.vpnsdk.rest.model.CommonResponse;
import com.renlalin.vpnsdk.rest.model.GetProductsResponse;
import com.renlalin.vpnsdk.rest.model.RefreshTokenResponse;
import com.renlalin.vpnsdk.rest.model.ServerInfo;
import com.renlalin.vpnsdk.rest.model.ServerListStatus;

import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Streaming;

import okhttp3.ResponseBody;

public interface ApiInterface {

    @GET("config/openvpn-android-sdk.tpl")
    @Streaming
    Call<ResponseBody> getTempConfiguration();

    @FormUrlEncoded
    @POST("api/amapi/AddClient")
    Call<AddClientResponse> addClient(@FieldMap HashMap<String, Object> fields);

    @FormUrlEncoded
    @POST("api/amapi/CancelRequest")
    Call<CommonResponse> cancelRequest(@Header("Authorization") String key, @FieldMap HashMap<String, Object> fields);

    @FormUrlEncoded
    @POST("api/amapi/CloseClient")
    Call<CommonResponse> closeClient(@Header("Authorization") String key, @FieldMap HashMap<String, Object> fields);

    /**
     * Result is a raw body, so the caller reads or closes the reply itself.
     */
    @FormUrlEncoded
    @POST("api/public/save_log")
    Call<ResponseBody> postLog(@FieldMap HashMap<String, Object> fields);

    @FormUrlEncoded
    @POST("api/amapi/GetProducts")
    Call<GetProductsResponse> getProducts(@Header("Authorization") String key, @FieldMap HashMap<String, Object> fields);

    @FormUrlEncoded
    @POST("api/public/packages")
    Call<AccountDetailsResponse> getAccountDetails(@Header("Authorization") String token, @Field("device_id") String device_id);

    @FormUrlEncoded
    @POST("api/public/packages")
    Call<AccountDetailsResponse> getAccountDetails(@Field("email") String email, @Field("password") String password, @Field("device_id") String device_id);

    @FormUrlEncoded
    @POST("api/public/packages")
    Call<AccountDetailsResponse> getAccountDetails(@Field("email") String email, @Field("password") String password, @Field("device_id") String device_id, @Field("hcaptcha_response") String hcaptcha_response);

    /**
     * Key endpoints name the device field deviceid, unlike device_id on the account endpoints; the
     * spelling given here is exactly what is sent.
     */
    @FormUrlEncoded
    @POST("api/public/addkey/naive")
    Call<AddNPKeyResponse> getNPKey(@Header("Authorization") String token, @Field("deviceid") String deviceId);

    @FormUrlEncoded
    @POST("api/public/addSS2key")
    Call<AddKeyResponse> getSS2Key(@Field("email") String email, @Field("password") String password, @Field("deviceid") String deviceId);

    @FormUrlEncoded
    @POST("api/public/addSS2key")
    Call<AddKeyResponse> getSS2Key(@Header("Authorization") String token, @Field("deviceid") String deviceId);

    /**
     * ipv6 goes out as a string form field and is left out entirely when null.
     */
    @FormUrlEncoded
    @POST("api/public/addWGkey")
    Call<AddWgKeyResponse> getWgKey(@Field("email") String email, @Field("password") String password, @Field("deviceid") String deviceId, @Field("ipv6") String ipv6);

    @FormUrlEncoded
    @POST("api/public/addWGkey")
    Call<AddWgKeyResponse> getWgKey(@Header("Authorization") String token, @Field("deviceid") String deviceId, @Field("ipv6") String ipv6);

    @FormUrlEncoded
    @POST("api/public/mobilelogin")
    Call<AccountDetailsResponse> getMobileAccountDetails(@Field("email") String email, @Field("country") String country, @Field("device_id") String device_id);

    @POST("api/public/logout")
    Call<CommonResponse> logout(@Header("Authorization") String token);

    /**
     * Plain GETs; the second is the non-premium variant of the first.
     */
    @GET("api/public/timestamp-ip")
    Call<ServerListStatus> getServerListStatus();

    @GET("api/public/timestamp-ip/non-premium")
    Call<ServerListStatus> getServerListNPStatus();

    /**
     * Bodiless POSTs whose JSON array is parsed into a list of ServerInfo.
     */
    @POST("api/serverlist/")
    Call<List<ServerInfo>> getServerList();

    @POST("api/non-premium-serverlist/")
    Call<List<ServerInfo>> getNPServerList();

    @POST("api/public/GetAdBlock")
    Call<AdblockResponse> getAdblock(@Header("Authorization") String token);

    @FormUrlEncoded
    @POST("api/public/SetAdBlock")
    Call<CommonResponse> setAdblock(@Header("Authorization") String token, @FieldMap HashMap<String, Object> fields);

    /**
     * Sends csid as the only field and takes no Authorization header.
     */
    @FormUrlEncoded
    @POST("api/public/install")
    Call<AuthResponse> authSDK(@Field("csid") String csid);

    /**
     * Retrofit URL-encodes the path value, so a slash in serverIP would be sent as %2F rather than
     * splitting the path.
     */
    @GET("api/public/tlscrypt/{SERVER_IP}")
    @Streaming
    Call<ResponseBody> getTLSCert(@Path("SERVER_IP") String serverIP);

    @GET("api/public/tlscryptv2")
    @Streaming
    Call<ResponseBody> getTLS2Cert();

    @FormUrlEncoded
    @POST("api/amapi/UpgradeProduct")
    Call<CommonResponse> upgradeProduct(@Header("Authorization") String key, @FieldMap HashMap<String, Object> fields);

    @FormUrlEncoded
    @POST("api/amapi/NewProduct")
    Call<CommonResponse> newProduct(@Header("Authorization") String key, @FieldMap HashMap<String, Object> fields);

    /**
     * Unlike the other maps this one is typed String to String, and the Authorization header comes
     * after it.
     */
    @FormUrlEncoded
    @POST("api/public/token_refresh")
    Call<RefreshTokenResponse> refreshToken(@FieldMap HashMap<String, String> fields, @Header("Authorization") String token);
}
