/*
 * Stores account details, plan, free-tier quota, traffic counters, the chosen server's connection
 * settings and the state of rating and purchase prompts. Everything except the password lives in
 * one app-private SharedPreferences file. Every setter shown writes through a single shared Editor
 * and commits synchronously. Getters read that file directly and fall back to fixed defaults when
 * a key is missing. The password is held in a separate encrypted file that is opened the first
 * time it is read or written.
 */
package app.prefs

import android.content.Context
import android.content.SharedPreferences
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKeys

class AppPreferences(mContext: Context) {
    /**
     * Each private string field is the key under which one value is saved, not the value itself.
     * Changing one of these strings makes anything saved under the old key unreachable.
     */
    private val isVipUpdate: String = "pref_is_vip_update"
    private val isRateBefore: String = "pref_is_rate_before"
    private val purchasesAppearTime: String = "pref_is_purchases_appear"
    private val lastTimeUploaded: String = "pref_last_time_uploaded"

    private val tryForFree: String = "pref_try_for_free"
    private val user: String = "pref_user"
    private val userLoggedIn: String = "pref_user_is_logged_in"
    private val isFree: String = "pref_is_free"
    private val planName: String = "pref_plan_name"
    private val planId: String = "pref_plan_id"
    private val userEmail: String = "pref_user_email"
    private val userName: String = "pref_user_name"
    private val userPassword: String = "pref_user_password"
    private val freeLimitation: String = "pref_free_limitation"
    private val downloaded: String = "pref_downloaded"
    private val uploaded: String = "pref_uploaded"
    private val lastDay: String = "pref_last_day"
    private val vpnType: String = "pref_vpn_type"
    private val offerMessage: String = "pref_offer_message"
    private val upgradePlan: String = "pref_upgrade_plan"
    private val serverFlag: String = "pref_serverFlag"
    private val serverName: String = "pref_serverName"
    private val serverIp: String = "pref_serverIP"
    private val port: String = "pref_port"
    private val serverWgPublic: String = "pref_serverWgPublic"
    private val ipv6Prefix: String = "pref_ipv6Prefix"
    private val hostName: String = "pref_hostName"
    private val ratingShown: String = "pref_rating_showen"
    private val lastTimeRatingShown: String = "pref_last_time_shownig_rating"
    private val stealthMode: String = "pref_stealth_mode"
    private val freeTime: String = "pref_free_time"
    private val shortToken: String = "pref_short_token"
    private val longToken: String = "pref_long_token"



    /**
     * MODE_PRIVATE keeps the file readable only by this app's user ID. Other parts of the app that
     * use the same file name share these values.
     */
    private val preferences: SharedPreferences =
        mContext.getSharedPreferences("HOTVPN9201_SHAREDPREFS", Context.MODE_PRIVATE)
    /**
     * One Editor is reused by every setter. A commit writes all changes pending on this editor, so
     * a setter's commit also saves any other put that has not yet been committed.
     */
    private val editor: SharedPreferences.Editor = preferences.edit()

    // The account password is kept encrypted; one that an earlier version stored in plain text is
    // still read, and removed at the next save.
    private val securePreferences: SharedPreferences by lazy {
        // The master key is fetched from the Android Keystore, or created there, on first use.
        // AES256_SIV encrypts keys deterministically, so the same key name always maps to the same
        // stored entry. AES256_GCM encrypts the values.
        EncryptedSharedPreferences.create(
            "HOTVPN9201_SECURE_PREFS", MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC), mContext,
            EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
            EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
        )
    }

    init {
        editor.apply()
    }

    fun isUserLoggedIn(): Boolean {
        return preferences.getBoolean(this.userLoggedIn, false)
    }

    /**
     * commit() writes to disk on the calling thread before returning. Its boolean result is not
     * checked here or in any other setter.
     */
    fun setUserLoggedIn(v: Boolean) {
        editor.putBoolean(this.userLoggedIn, v)
        editor.commit()

    }

    /**
     * When nothing is saved, this returns a JSON object that maps language codes to a discount
     * text. The value after ?: is used only if getString yields null.
     */
    fun getOfferMessage(): String {
        return preferences.getString(
            offerMessage,
            "{   \"en\": \"Up to 30% OFF\",   \"ar\": \"خصم يصل ل 30٪\",   \"id\": \"DISKON hingga 30%\" }"
        ) ?: "{   \"en\": \"Up to 30% OFF\",   \"ar\": \"خصم يصل إلى 30٪\",   \"in\": \"DISKON 30%\" }"
    }


    /**
     * Returns "Non-premium" until setPlanName has saved a name.
     */
    fun getPlanName(): String {
        return preferences.getString(
            planName,
            "Non-premium"
        ) ?: "Non-premium"
    }

    fun setPlanName(v: String) {
        editor.putString(this.planName, v)
        editor.commit()
    }

    fun setPlanId(v: String) {
        editor.putString(this.planId, v)
        editor.commit()
    }


    /**
     * An unset key yields "month". An empty string is returned only if getString yields null.
     */
    fun getTryForFree(): String {
        return preferences.getString(this.tryForFree, "month") ?: ""
    }

    fun setTryForFree(v: String) {
        editor.putString(this.tryForFree, v)
        editor.commit()
    }


    fun setUserEmail(v: String) {
        editor.putString(this.userEmail, v)
        editor.commit()
    }

    fun getUserEmail(): String {
        return preferences.getString(this.userEmail, "") ?: ""
    }

    /**
     * The encrypted copy is committed first, and only then is the plain-text entry removed.
     * Reversing this order would leave a moment with no stored password.
     */
    fun setUserPassword(v: String) {
        securePreferences.edit().putString(this.userPassword, v).commit()
        editor.remove(this.userPassword)
        editor.commit()
    }

    /**
     * Trace: with no encrypted entry and a plain entry "abc", this returns "abc". With neither
     * entry, it returns "".
     */
    fun getUserPassword(): String {
        return securePreferences.getString(this.userPassword, null) ?: preferences.getString(this.userPassword, "") ?: ""
    }


    fun setLongToken(v: String) {
        editor.putString(this.longToken, v)
        editor.commit()
    }


    fun setFreeLimitation(v: Long) {
        editor.putLong(this.freeLimitation, v)
        editor.commit()
    }

    fun getFreeLimitation(): Long {
        // 200 * 1024 * 1024 = 209,715,200 is computed as an Int and then widened. This fits below
        // Int's maximum of 2,147,483,647. A first factor above 2047 would overflow before toLong
        // runs.
        return preferences.getLong(this.freeLimitation, (200 * 1024 * 1024).toLong())
    }

    /**
     * The traffic counters are stored as Long, and both getters return 0 before anything has been
     * saved. Each setter replaces the stored total; it does not add to it.
     */
    fun setDownloaded(v: Long) {
        editor.putLong(this.downloaded, v)
        editor.commit()
    }

    fun setPurchasesAppearTime(v: Long) {
        editor.putLong(this.purchasesAppearTime, v)
        editor.commit()
    }

    fun setLastTimeRatingShown(v: Long) {
        editor.putLong(this.lastTimeRatingShown, v)
        editor.commit()
    }
    /**
     * Both timestamps read as 0 when they have never been set.
     */
    fun getPurchasesAppearTime(): Long {
        return preferences.getLong(this.purchasesAppearTime, 0)
    }

    fun getUploaded(): Long {
        return preferences.getLong(this.uploaded, 0)
    }
    fun getLastTimeRatingShown(): Long {
        return preferences.getLong(this.lastTimeRatingShown, 0)
    }


    fun setUploaded(v: Long) {
        editor.putLong(this.uploaded, v)
        editor.commit()
    }

    fun getDownloaded(): Long {
        return preferences.getLong(this.downloaded, 0)
    }


    fun setLastDay(v: Int) {
        editor.putInt(this.lastDay, v)
        editor.commit()
    }

    /**
     * Returns -1 when no day has been saved, unlike the 0 default of the Long getters.
     */
    fun getLastDay(): Int {
        return preferences.getInt(this.lastDay, -1)
    }


    /**
     * Every server setting reads as "" until it is saved, so a non-empty check tells whether a
     * server has been chosen.
     */
    fun getServerWgPublic(): String {
        return preferences.getString(serverWgPublic, "") ?: ""
    }

    fun setServerWgPublic(v: String) {
        editor.putString(this.serverWgPublic, v)
        editor.commit()
    }

    fun getIpv6Prefix(): String {
        return preferences.getString(ipv6Prefix, "") ?: ""
    }

    fun setIpv6Prefix(v: String) {
        editor.putString(this.ipv6Prefix, v)
        editor.commit()
    }

    fun getHostName(): String {
        return preferences.getString(hostName, "") ?: ""
    }

    fun setHostName(v: String) {
        editor.putString(this.hostName, v)
        editor.commit()
    }


    /**
     * The port is kept as a String, so no numeric check or range limit is applied when it is
     * stored.
     */
    fun setPort(v: String) {
        editor.putString(this.port, v)
        editor.commit()
    }

    fun getPort(): String {
        return preferences.getString(port, "") ?: ""
    }


    fun setUpgradePlan(v: String) {
        editor.putString(this.upgradePlan, v)
        editor.commit()
    }


    fun setServerFlag(v: String) {
        editor.putString(this.serverFlag, v)
        editor.commit()
    }

    fun getServerFlag(): String {
        return preferences.getString(serverFlag, "") ?: ""
    }


    fun setServerName(v: String) {
        editor.putString(this.serverName, v)
        editor.commit()
    }

    fun getServerName(): String {
        return preferences.getString(serverName, "") ?: ""
    }


    fun setServerIp(v: String) {
        editor.putString(this.serverIp, v)
        editor.commit()
    }

    fun getServerIp(): String {
        return preferences.getString(serverIp, "") ?: ""
    }




    /**
     * Each Boolean flag below reads as false until its setter stores true.
     */
    fun isRateBefore(): Boolean {
        return preferences.getBoolean(this.isRateBefore, false)
    }

    fun setRateBefore(v: Boolean) {
        editor.putBoolean(this.isRateBefore, v)
        editor.commit()
    }


    fun isVipUpdate(): Boolean {
        return preferences.getBoolean(this.isVipUpdate, false)
    }

    fun setVipUpdate(v: Boolean) {
        editor.putBoolean(this.isVipUpdate, v)
        editor.commit()
    }


    fun isRatingShown(): Boolean {
        return preferences.getBoolean(this.ratingShown, false)
    }

    fun setRatingShown(v: Boolean) {
        editor.putBoolean(this.ratingShown, v)
        editor.commit()
    }


    /**
     * Stealth mode is a plain Boolean that defaults to false, and it is committed immediately like
     * every other setting.
     */
    fun setStealthMode(v: Boolean) {
        editor.putBoolean(this.stealthMode, v)
        editor.commit()
    }

    fun isStealthMode(): Boolean {
        return preferences.getBoolean(stealthMode, false)
    }


}
