/*
 * Manages a VPN account session for one API domain. It keeps a long-lived token, a short bearer
 * token and their expiry times in an encrypted file named after the domain, and keeps the account
 * details through Preferences. login() logs out first, except in the reload and get-token modes,
 * then doLogin() picks a request from the username form. Account replies pass through one shared
 * callback that stores tokens and details and then notifies the LoginListener. getShortToken()
 * gates every authenticated call by reusing the cached short token or refreshing it with the long
 * token, all asynchronously through Retrofit callbacks that change the shared fields.
 */
package com.renlalin.vpnsdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.provider.Settings;

import androidx.security.crypto.EncryptedSharedPreferences;
import androidx.security.crypto.MasterKeys;

import com.renlalin.vpnsdk.interfaces.LoginListener;
import com.renlalin.vpnsdk.interfaces.ResultListener;
import com.renlalin.vpnsdk.rest.ApiClient;
import com.renlalin.vpnsdk.rest.model.AccountDetailsResponse;
import com.renlalin.vpnsdk.rest.model.CommonResponse;
import com.renlalin.vpnsdk.rest.model.Product;
import com.renlalin.vpnsdk.rest.model.Products;
import com.renlalin.vpnsdk.rest.model.RefreshTokenResponse;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginManager {
    /**
     * The domain also serves as a storage name with its dots turned into "__", so "a.b.com"
     * becomes "a__b__com" both for the "Cfg" token file and for the Preferences account keys.
     */
    String apiDomain;
    /**
     * Both expiry fields are Unix times in seconds, since getShortToken compares them with
     * currentTimeMillis()/1000; an expiry of 0 forces a refresh.
     */
    String longToken;
    String shortToken;
    long longTokenExpire;
    long shortTokenExpire;
    /**
     * Cached copy of the stored details; null makes isLoggedIn() false and getVPNConfig() return
     * null.
     */
    private AccountDetails accountDetails;

    Context mContext;

    /**
     * Loads the stored tokens and details synchronously, so isLoggedIn() reflects the last session
     * right after construction.
     */
    public LoginManager(String apiDomain, Context context) {
        this.apiDomain = apiDomain;
        mContext = context;

        loadDetails();
    }

    private void clearAccountDetails() {
        Preferences.clearAccountDetails(mContext, this.apiDomain.replaceAll("\\.", "__"));
        accountDetails = null;
    }

    /**
     * Resets tokens and expiries in memory, wipes the stored account details, then writes the
     * cleared values so the next loadDetails() also starts logged out.
     */
    private void clearDetails() {
        longTokenExpire = 0;
        shortTokenExpire = 0;
        longToken = null;
        shortToken = null;
        clearAccountDetails();
        saveDetails();
    }

    /**
     * The markers "$$token$$", "$$reload$$", "$$get_token$$" and "$$short_token$$" and the
     * "$RCAnonymousID:" prefix select token-based modes; any other username is sent with its
     * password. Every mode that fetches account details shares the callback below.
     */
    private void doLogin(String username, String password, String captcha, final LoginListener loginListener) {
        Callback<AccountDetailsResponse> callback = new Callback<AccountDetailsResponse>() {
            @Override
            public void onResponse(Call<AccountDetailsResponse> call, Response<AccountDetailsResponse> response) {
                // An HTTP error, a missing body or a transport failure all report LOGIN_FAILED;
                // only a body whose result is "success" can log in.
                if (response.isSuccessful()) {
                    AccountDetailsResponse accountDetailsResponse = response.body();
                    if (accountDetailsResponse == null) {
                        if (loginListener != null) {
                            loginListener.onLoginFailed(LoginListener.FailReason.LOGIN_FAILED);
                        }
                        return;
                    }
                    if ("success".equals(accountDetailsResponse.result)) {
                        Products products = accountDetailsResponse.products;
                        Product activeProduct = null;
                        if (products != null) {
                            // The loop keeps the last element, so with three products the third is
                            // used; an empty list or null products object leaves activeProduct
                            // null and reports NO_ACTIVE_PLAN.
                            for (Product product : products.productList) {
                                activeProduct = product;
                            }
                        }
                        if (activeProduct == null) {
                            if (loginListener != null) {
                                loginListener.onLoginFailed(LoginListener.FailReason.NO_ACTIVE_PLAN);
                            }
                        } else {
                            // Email and account password are stored empty; the plan counts as free
                            // unless productType is "1", and debug is on only for the exact string
                            // "on".
                            AccountDetails accountDetails = new AccountDetails("", "",
                                    activeProduct.vpnUserName,
                                    activeProduct.vpnUserPassword,
                                    activeProduct.name,
                                    activeProduct.nextDueDate,
                                    activeProduct.status,
                                    !"1".equals(activeProduct.productType),
                                    "on".equals(accountDetailsResponse.debug),
                                    activeProduct.expiredTs, activeProduct.id,
                                    accountDetailsResponse.clientId,
                                    accountDetailsResponse.lastProductChange,
                                    accountDetailsResponse.longToken,
                                    accountDetailsResponse.getFirstName(),
                                    accountDetailsResponse.getLastName(),
                                    accountDetailsResponse.getCompanyName(),
                                    accountDetailsResponse.clientNo);
                            // Tokens are stored before the details and the listener is called
                            // last, so isLoggedIn() already holds inside onLoginSuccess.
                            LoginManager.this.shortToken = accountDetailsResponse.shortToken;
                            LoginManager.this.shortTokenExpire = accountDetailsResponse.shortTokenExpireTs;
                            LoginManager.this.longToken = accountDetailsResponse.longToken;
                            LoginManager.this.longTokenExpire = accountDetailsResponse.longTokenExpireTs;
                            saveDetails();
                            LoginManager.this.setAccountDetails(accountDetails);
                            if (loginListener != null) {
                                loginListener.onLoginSuccess(accountDetails);
                            }
                        }
                    } else {
                        // A 417 code with an hCaptcha payload asks the caller to solve it and call
                        // login() again with the captcha; without a listener nothing is reported.
                        if (accountDetailsResponse.code == 417 && accountDetailsResponse.hCaptcha != null) {
                            if (loginListener != null) {
                                loginListener.onCaptchaRequired(accountDetailsResponse.hCaptcha);
                                return;
                            }
                        }
                        if (loginListener != null) {
                            loginListener.onLoginFailed(LoginListener.FailReason.LOGIN_FAILED);
                        }
                    }
                } else {
                    if (loginListener != null) {
                        loginListener.onLoginFailed(LoginListener.FailReason.LOGIN_FAILED);
                    }
                }
            }

            @Override
            public void onFailure(Call<AccountDetailsResponse> call, Throwable t) {
                if (loginListener != null) {
                    loginListener.onLoginFailed(LoginListener.FailReason.LOGIN_FAILED);
                }
            }
        };

        // The password is taken as a long token. login() logged out first, so shortTokenExpire is
        // 0 and getShortToken() refreshes with this long token before fetching details.
        if ("$$token$$".equals(username)) {
            longToken = password;
            this.getShortToken(new TokenCallback() {
                @Override
                public void onGetToken(String token) {
                    // A failed refresh wipes all state, including the long token just set, before
                    // reporting failure.
                    if (token == null) {
                        clearDetails();
                        loginListener.onLoginFailed(LoginListener.FailReason.LOGIN_FAILED);
                    } else {
                        Call<AccountDetailsResponse> call = ApiClient.getApiInteface().getAccountDetails(token, getUUID());
                        call.enqueue(callback);
                    }
                }
            });
        } else if ("$$reload$$".equals(username)) {
            // No logout runs for this mode; details are fetched again with the current or a
            // refreshed short token.
            this.getShortToken(new TokenCallback() {
                @Override
                public void onGetToken(String token) {
                    if (token == null) {
                        clearDetails();
                        loginListener.onLoginFailed(LoginListener.FailReason.LOGIN_FAILED);
                    } else {
                        Call<AccountDetailsResponse> call = ApiClient.getApiInteface().getAccountDetails(token, getUUID());
                        call.enqueue(callback);
                    }
                }
            });
        } else if ("$$get_token$$".equals(username)) {
            // Only passes the bearer token, or null, to onShortToken; account details stay as they
            // are.
            this.getShortToken(new TokenCallback() {
                @Override
                public void onGetToken(String token) {
                    loginListener.onShortToken(token);
                }
            });
        } else if ("$$short_token$$".equals(username)) {
            // The password here is a raw short token, so the "Bearer " prefix is added locally;
            // getShortToken() already returns prefixed tokens.
            Call<AccountDetailsResponse> call = ApiClient.getApiInteface().getAccountDetails("Bearer " + password, getUUID());
            call.enqueue(callback);
        } else if (username.startsWith("$RCAnonymousID:")) {
            Call<AccountDetailsResponse> call = ApiClient.getApiInteface().getMobileAccountDetails(username, this.getCountry(), getUUID());
            call.enqueue(callback);
        } else {
            Call<AccountDetailsResponse> call;
            // After onCaptchaRequired the caller passes the solved captcha, which selects the
            // four-argument request.
            if (captcha == null) {
                call = ApiClient.getApiInteface().getAccountDetails(username, password, getUUID());
            } else {
                call = ApiClient.getApiInteface().getAccountDetails(username, password, getUUID(), captcha);
            }
            call.enqueue(callback);
        }
    }

    private String getCountry() {
        // Region part of the current locale, e.g. "US" for en_US.
        Configuration config = mContext.getResources().getConfiguration();
        return config.locale.getCountry();
    }

    private String getUUID() {
        return Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    private void loadAccountDetails() {
        this.accountDetails = Preferences.getAccountDetails(mContext, apiDomain.replaceAll("\\.", "__"));
    }

    /**
     * Opening the encrypted file creates or reuses an AES256-GCM master key in the Android
     * keystore. If that fails the tokens are reset and accountDetails stays unloaded, so the
     * manager starts logged out.
     */
    private void loadDetails() {

        SharedPreferences sharedPreferences;
        try {
            String masterKeyAlias = MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC);
            sharedPreferences = EncryptedSharedPreferences.create(
                    "Cfg" + this.apiDomain.replaceAll("\\.", "__"),
                    masterKeyAlias,
                    mContext,
                    EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                    EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
            );
        } catch (Exception e) {
            longTokenExpire = 0;
            shortTokenExpire = 0;
            longToken = null;
            shortToken = null;
            return;
        }

        this.longTokenExpire = sharedPreferences.getLong("longTokenExpire", 0);
        this.shortTokenExpire = sharedPreferences.getLong("shortTokenExpire", 0);
        this.longToken = sharedPreferences.getString("longToken", null);
        this.shortToken = sharedPreferences.getString("shortToken", null);
        loadAccountDetails();
    }

    /**
     * Writes the four token fields synchronously with commit(); if the encrypted file can't be
     * opened, memory keeps the values but nothing is persisted.
     */
    private void saveDetails() {
        String masterKeyAlias;
        SharedPreferences sharedPreferences;
        try {
            masterKeyAlias = MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC);
            sharedPreferences = EncryptedSharedPreferences.create(
                    "Cfg" + this.apiDomain.replaceAll("\\.", "__"),
                    masterKeyAlias,
                    mContext,
                    EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                    EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
            );
        } catch (Exception e) {
            return;
        }
        sharedPreferences
                .edit()
                .putString("longToken", this.longToken)
                .putString("shortToken", this.shortToken)
                .putLong("longTokenExpire", this.longTokenExpire)
                .putLong("shortTokenExpire", this.shortTokenExpire)
                .commit();
    }

    private void setAccountDetails(AccountDetails details) {
        Preferences.setAccountDetails(mContext, this.apiDomain.replaceAll("\\.", "__"), details);
        this.accountDetails = details;
    }

    public AccountDetails getAccountDetails() {
        return this.accountDetails;
    }


    /**
     * Delivers "Bearer <token>" or null, either at once or after a network round trip, so callers
     * can't rely on which. Null means there is no long token or the refresh failed.
     */
    public void getShortToken(final TokenCallback tokenCallback) {
        if (this.longToken == null) {
            tokenCallback.onGetToken(null);
            return;
        }

        //If short token has expired, fetch a new one. If not use cached one...
        if ((System.currentTimeMillis() / 1000 + 5) >= this.shortTokenExpire) {

            // Reached when the current time in seconds plus a 5-second margin has reached
            // shortTokenExpire: with an expiry of 1000, a clock at 995 already refreshes. The
            // request sends an empty map and the long token as a Bearer header.
            HashMap<String, String> params = new HashMap<>();
            Call<RefreshTokenResponse> call = ApiClient
                    .getApiInteface()
                    .refreshToken(params, "Bearer " + this.longToken);

            call.enqueue(new Callback<RefreshTokenResponse>() {
                @Override
                public void onResponse(Call<RefreshTokenResponse> call, Response<RefreshTokenResponse> response) {
                    if (response.isSuccessful() && response.body() != null) {
                        // The reply also replaces the long token and its expiry, and all four
                        // values are persisted before the callback runs.
                        LoginManager.this.shortToken = response.body().shortToken;
                        LoginManager.this.shortTokenExpire = response.body().shortTokenExpireTs;
                        LoginManager.this.longToken = response.body().longToken;
                        LoginManager.this.longTokenExpire = response.body().longTokenExpireTs;
                        saveDetails();
                        tokenCallback.onGetToken("Bearer " + response.body().shortToken);
                    } else {
                        // Stored tokens stay untouched here; logout() and doLogin() decide whether
                        // to clear them.
                        tokenCallback.onGetToken(null);
                    }
                }

                @Override
                public void onFailure(Call<RefreshTokenResponse> call, Throwable t) {
                    tokenCallback.onGetToken(null);
                }
            });
        } else {
            tokenCallback.onGetToken("Bearer " + this.shortToken);
        }
    }

    /**
     * Tunnel credentials come from the active product's VPN user name and password, tagged with
     * this app's package name.
     */
    public VpnConfig getVPNConfig() {
        if (accountDetails == null)
            return null;
        return new VpnConfig(accountDetails.getUserName(), accountDetails.getPassword(), this.mContext.getPackageName());
    }

    /**
     * Expiry times are not checked here.
     */
    public boolean isLoggedIn() {
        return (this.longToken != null && this.shortToken != null && this.accountDetails != null);
    }

    public void login(final String username, final String password, final String captcha, final LoginListener loginListener) {
        // These two modes reuse the current session, so they skip the logout that precedes other
        // logins.
        if ("$$get_token$$".equals(username) || "$$reload$$".equals(username)) {
            doLogin(username, password, captcha, loginListener);
        } else {
            // Both outcomes continue with the new login, since logout clears local state either
            // way.
            this.logout(new ResultListener() {
                @Override
                public void onFailed() {
                    doLogin(username, password, captcha, loginListener);
                }

                @Override
                public void onSuccess() {
                    doLogin(username, password, captcha, loginListener);
                }
            });
        }
    }

    /**
     * Always ends in onSuccess with local state cleared: without a token the server call is
     * skipped, otherwise the server logout is attempted and its result ignored.
     */
    public void logout(final ResultListener resultListener) {
        this.getShortToken(new TokenCallback() {
            @Override
            public void onGetToken(String token) {
                if (token == null) {
                    clearDetails();
                    resultListener.onSuccess();
                } else {
                    Call<CommonResponse> call = ApiClient.getApiInteface().logout(token);
                    call.enqueue(new Callback<CommonResponse>() {
                        @Override
                        public void onResponse(Call<CommonResponse> call, Response<CommonResponse> response) {
                            //We are logged out either way, clear the details anyway
                            clearDetails();
                            resultListener.onSuccess();
                        }

                        @Override
                        public void onFailure(Call<CommonResponse> call, Throwable t) {
                            //We are logged out either way, clear the details anyway
                            clearDetails();
                            resultListener.onSuccess();
                        }
                    });
                }
            }
        });
    }

    /**
     * Replaces only the VPN user name and password and stores the result; other fields are copied,
     * except the product id, which becomes 0. Without current details it reports onFailed and
     * changes nothing.
     */
    public void setAccountDetails(String username, String password, ResultListener resultListener) {
        if (this.accountDetails == null) {
            resultListener.onFailed();
            return;
        }
        AccountDetails details = new AccountDetails(
                this.accountDetails.getEmail(),
                this.accountDetails.getAccountPassword(),
                username, password,
                this.accountDetails.getAccountType(),
                this.accountDetails.getExpDate(),
                this.accountDetails.getAccountStatus(),
                this.accountDetails.isFree(),
                this.accountDetails.isDebug(),
                this.accountDetails.getExpired(),
                0,
                this.accountDetails.getClientId(),
                this.accountDetails.getLastProductChange(),
                this.accountDetails.getLongToken(),
                this.accountDetails.getFirstName(),
                this.accountDetails.getLastName(),
                this.accountDetails.getCompanyName(),
                this.accountDetails.clientNo
        );
        setAccountDetails(details);
        this.accountDetails = details;
        resultListener.onSuccess();
    }

    /**
     * Receives a token with its "Bearer " prefix, ready for an Authorization header, or null.
     */
    public interface TokenCallback {
        void onGetToken(String token);
    }
}
