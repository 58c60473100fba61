/*
 * Application entry point that, on process start, sets up per-process WebView data directories,
 * MultiDex, RevenueCat, Firebase Crashlytics, OneSignal and the AndroidNetworking HTTP client, and
 * also Google Mobile Ads unless AppPreferences reports isVipUpdate. Notification taps are routed
 * by a numeric type in the payload to the splash screen, the purchase screen, the store listing or
 * a link from the payload. The inner AppOpenAdManager holds at most one loaded app open ad, treats
 * it as stale after four hours, and reloads after each show or failure. The companion object keeps
 * the instance stored in onCreate so other code can reach it and its context statically.
 */
package com.lordanor.firevpn.application

import android.app.Activity
import android.app.Application
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.webkit.WebView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.multidex.MultiDex
import androidx.work.Configuration
import app.prefs.AppPreferences
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.appopen.AppOpenAd
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.onesignal.notifications.INotificationClickEvent
import com.onesignal.notifications.INotificationClickListener
import com.revenuecat.purchases.Purchases
import com.revenuecat.purchases.PurchasesConfiguration
import com.lordanor.firevpn.R
import com.lordanor.firevpn.ui.activity.purchase.PurchaseActivity
import com.lordanor.firevpn.ui.activity.splash.SplashActivity
import extensions.withLaunchFlags
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONException
import com.androidnetworking.AndroidNetworking
import com.google.firebase.FirebaseApp
import com.onesignal.OneSignal
import com.onesignal.debug.LogLevel
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import java.util.Date
import java.util.concurrent.TimeUnit

class MainApplication : Application(), Configuration.Provider, Application.ActivityLifecycleCallbacks,
    LifecycleObserver {
    /**
     * Last activity reported by onActivityStarted; it is only updated once initAds has registered
     * these callbacks, so it stays null for isVipUpdate users.
     */
    private var currentActivity: Activity? = null
    /**
     * Created early in onCreate; initAds reads it, so it must be set before that call.
     */
    private var sharedPrefManager: AppPreferences? = null
    /**
     * Looked up by name in private mode on every read, so all callers share the same named
     * preferences file.
     */
    val prefs: SharedPreferences
        get() = getSharedPreferences("HOTVPN9201_SHAREDPREFS", MODE_PRIVATE)

    /**
     * Assigned only at the end of initAds; when isVipUpdate returns true it is never set, and
     * reading it then throws UninitializedPropertyAccessException.
     */
    lateinit var appOpenAdManager: AppOpenAdManager
    /**
     * Built anew on every read; it only lowers WorkManager's minimum log level to DEBUG.
     */
    override val workManagerConfiguration: Configuration
        get() = Configuration.Builder()
            .setMinimumLoggingLevel(Log.DEBUG)
            .build()

    /**
     * Of these activity callbacks only onActivityStarted acts, remembering the started activity as
     * current.
     */
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityStarted(activity: Activity) {
        currentActivity = activity
    }

    override fun onActivityResumed(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onCreate() {
        super.onCreate()
        // Stored before any other setup so getInstance and appContext return this object rather
        // than building a new one.
        mInstance = this
        sharedPrefManager = AppPreferences(this)

        // From API 28 each process gets its own WebView data directory named after the process,
        // because processes cannot share one; the call throws if a WebView was already used in
        // this process, and the empty catch swallows that.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val processName = getProcessName()
            try {
                WebView.setDataDirectorySuffix(processName)
            } catch (ignored: Throwable) {
            }
        }
        initMultidex()
        initRevenueCat()
        initFireBase()
        initOneSignal()
        initNetwork()
        initAds()
    }

    private fun initAds() {
        // Ad setup is skipped entirely when isVipUpdate reports true, leaving the activity
        // callbacks unregistered and appOpenAdManager unset.
        if (sharedPrefManager?.isVipUpdate() == true) return
        registerActivityLifecycleCallbacks(this)
        // SDK initialisation runs on the IO dispatcher so it does not block onCreate; the empty
        // completion callback ignores the result, and nothing waits for it before appOpenAdManager
        // is created.
        CoroutineScope(Dispatchers.IO).launch {
            MobileAds.initialize(this@MainApplication) {}
        }
        // Registers this object for process ON_START events, which are delivered to
        // onMoveToForeground.
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)
        appOpenAdManager = AppOpenAdManager()
    }

    private fun initFireBase() {
        FirebaseApp.initializeApp(this)
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true)
    }

    private fun initMultidex() {
        MultiDex.install(this)
    }

    private fun initNetwork() {
        // A single client for AndroidNetworking with ten-minute connect, write and read timeouts,
        // so a stalled request can wait up to ten minutes per phase before failing; the logging
        // interceptor is added at network level.
        val okHttpClient: OkHttpClient = OkHttpClient().newBuilder()
            .connectTimeout(10, TimeUnit.MINUTES)
            .writeTimeout(10, TimeUnit.MINUTES)
            .readTimeout(10, TimeUnit.MINUTES)
            .addNetworkInterceptor(HttpLoggingInterceptor())
            .build()
        AndroidNetworking.initialize(applicationContext, okHttpClient)
    }

    private fun initOneSignal() {

        // Verbose SDK logging is switched on with no build check around it.
        OneSignal.Debug.logLevel = LogLevel.VERBOSE

        // OneSignal Initialization
        OneSignal.initWithContext(this)
        OneSignal.initWithContext(this, ONESIGNAL_APP_ID)
        // When the tapped notification has a launch URL nothing happens here; otherwise the
        // integer under "type" in its extra data picks the destination. Example: type 2 opens
        // PurchaseActivity, type 3 opens the store listing, type 7 falls to the else branch and
        // opens SplashActivity, and data without "type" makes getInt throw JSONException, which
        // also opens SplashActivity. A notification with neither a launch URL nor extra data is
        // ignored.
        OneSignal.Notifications.addClickListener(object : INotificationClickListener {
            override fun onClick(event: INotificationClickEvent) {
                val launchURL = event.notification.launchURL
                if (launchURL != null) {
                } else {
                    val additionalData = event.notification.additionalData
                    if (additionalData != null) {
                        try {
                            when (additionalData.getInt(TYPE)) {
                                1 -> startActivity(
                                    Intent(
                                        this@MainApplication,
                                        SplashActivity::class.java
                                    ).withLaunchFlags()
                                )
                                2 -> startActivity(
                                    Intent(
                                        this@MainApplication,
                                        PurchaseActivity::class.java
                                    ).withLaunchFlags()
                                )
                                // Opens the string under "url" in whatever app handles it, and if
                                // no app can, the tap is dropped silently; a missing "url" key
                                // throws JSONException to the outer catch, which opens
                                // SplashActivity.
                                4 -> try {
                                    startActivity(
                                        Intent(
                                            Intent.ACTION_VIEW,
                                            Uri.parse(additionalData.getString(URL_KEY))
                                        ).withLaunchFlags()
                                    )
                                } catch (ignored: ActivityNotFoundException) {
                                }
                                3 -> updateApp()
                                else -> startActivity(
                                    Intent(
                                        this@MainApplication,
                                        SplashActivity::class.java
                                    ).withLaunchFlags()
                                )
                            }
                        } catch (ex: JSONException) {
                            ex.printStackTrace()
                            startActivity(Intent(this@MainApplication, SplashActivity::class.java).withLaunchFlags())
                        }
                    }
                }
            }
        })
    }

    private fun initRevenueCat() {
        // Configures the RevenueCat Purchases singleton at startup with the application context,
        // which must happen before any other Purchases call.
        Purchases.configure(
            PurchasesConfiguration.Builder(applicationContext, "REVENUECAT_API_KEY")
                .build()
        )
    }

    /**
     * Tries the store app's market URI first; if no app handles it, the same listing opens as a
     * web page, and a failure there is not caught.
     */
    private fun updateApp() {
        try {
            startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=$packageName")
                ).withLaunchFlags()
            )
        } catch (anfe: ActivityNotFoundException) {
            startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=$packageName")
                ).withLaunchFlags()
            )
        }
    }

    /**
     * Callback handed to showAd. It fires once when the ad is dismissed, fails to show, or is not
     * available, but not when showAd returns early because an ad is already on screen.
     */
    interface OnShowAdCompleteListener {
        fun onComplete()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onMoveToForeground() {
    }

    /** Inner class that loads and shows app open ads.  */
    inner class AppOpenAdManager {
        /** Keep track of the time an app open ad is loaded to ensure you don't show an expired ad.  */
        private var loadTime: Long = 0
        /**
         * The single cached ad, cleared once it has been shown or has failed to show, so each
         * loaded ad is shown at most once.
         */
        private var ad: AppOpenAd? = null
        /**
         * True between an AppOpenAd.load call and its success or failure callback, which blocks
         * overlapping requests.
         */
        private var isLoading = false
        /**
         * Set just before show and cleared by the dismiss or show-failure callbacks; while it is
         * true, showAd does nothing.
         */
        private var isShowingAd = false
        val tag = "Hot_Tag"

        /** Check if ad exists and can be shown.  */
        private val isAdAvailable: Boolean
            /**
             * An ad counts only while held and under four hours old. Example: it is still
             * available 14,399,999 ms after loadTime but not at 14,400,000 ms (4 × 3,600,000),
             * since the comparison is strict.
             */
            private get() = (ad != null) && wasLoadTimeLessThanNHoursAgo(4)

        private fun wasLoadTimeLessThanNHoursAgo(numHours: Long): Boolean {
            // Milliseconds since the last successful load; loadTime starts at 0, but ad is still
            // null then, so isAdAvailable stays false.
            val dateDifference = Date().time - loadTime
            val numMilliSecondsPerHour: Long = 3600000
            return dateDifference < numMilliSecondsPerHour * numHours
        }

        /** Request an ad.  */
        fun loadAd(context: Context) { // Do not load ad if there is an unused ad or one is already loading.
            // If a cached ad is over four hours old this check lets the call through, and the new
            // ad replaces the old one when it loads.
            if (isLoading || isAdAvailable) {
                return
            }
            isLoading = true
            val request: AdRequest = AdRequest.Builder().build()
            // Requests a portrait ad for the unit id in app_open_ad_unit_id. The result arrives
            // asynchronously through the callback below, which also clears isLoading on failure so
            // a later call can retry.
            AppOpenAd.load(
                context,
                getString(R.string.app_open_ad_unit_id),
                request,
                AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT,
                object : AppOpenAd.AppOpenAdLoadCallback() {
                    override fun onAdLoaded(appOpenAd: AppOpenAd) { // Called when an app open ad has loaded.
                        ad = appOpenAd
                        isLoading = false
                        loadTime = Date().time
                    }

                    override fun onAdFailedToLoad(loadAdError: LoadAdError) { // Called when an app open ad has failed to load.
                        isLoading = false
                    }
                })
        }

        /**
         * The dismiss and show-failure callbacks use this to clear the showing flag.
         */
        fun setShowing(showingAd: Boolean) {
            isShowingAd = showingAd
        }

        fun showAd(activity: Activity, onShowAdCompleteListener: OnShowAdCompleteListener) {
            // If the app open ad is already showing, do not show the ad again.
            if (isShowingAd) {
                return
            }

            // If the app open ad is not available yet, invoke the callback then load the ad.
            if (!isAdAvailable) {
                // The listener is told at once so the caller can carry on without waiting, and a
                // fresh load starts for a later call.
                onShowAdCompleteListener.onComplete()
                loadAd(activity)
                return
            }
            if (ad != null) {
                // The callback is attached before show so a dismissal or show failure clears the
                // ad, resets isShowingAd, notifies the listener and starts the next load with this
                // activity as context.
                ad!!.fullScreenContentCallback = object : FullScreenContentCallback() {
                    override fun onAdDismissedFullScreenContent() { // Called when fullscreen content is dismissed.
                        // Set the reference to null so isAdAvailable() returns false.
                        ad = null
                        setShowing(false)
                        onShowAdCompleteListener.onComplete()
                        loadAd(activity)
                    }

                    override fun onAdFailedToShowFullScreenContent(adError: AdError) { // Called when fullscreen content failed to show.
                        ad = null
                        setShowing(false)
                        onShowAdCompleteListener.onComplete()
                        loadAd(activity)
                    }

                    override fun onAdShowedFullScreenContent() { // Called when fullscreen content is shown.


                        // Make sure to set isShowingAd to false when the ad is dismissed or
                        // fails to show.
                    }
                }
            }
            // Marked as showing before show is called, so a second showAd call arriving while the
            // ad is on screen returns at once.
            isShowingAd = true
            ad?.show(activity)
        }
    }

    companion object {
        const val ONE_SIGNAL_TAG = "OneSignalTag"
        private var mInstance: MainApplication? = null
        private const val ONESIGNAL_APP_ID = "YOUR_ONESIGNAL_APP_ID"

        /**
         * Synchronized so concurrent first calls do not each create an instance. It returns the
         * object stored in onCreate; if none is stored, a MainApplication is built with its
         * constructor and kept, so later calls return that same object.
         */
        @Synchronized
        fun getInstance(): MainApplication {
            if (getInstanceOrNull() == null) setInstance(MainApplication())
            return getInstanceOrNull()!!
        }

        /**
         * Application context of whatever getInstance returns.
         */
        fun appContext(): Context = getInstance().applicationContext

        fun getInstanceOrNull(): MainApplication? {
            return mInstance
        }

        fun setInstance(application: MainApplication?) {
            mInstance = application
        }

        /**
         * Keys read from a notification's extra data: TYPE picks the tap destination and URL_KEY
         * holds the link opened for type 4.
         */
        private const val TYPE = "type"
        private const val URL_KEY = "url"
    }
}
