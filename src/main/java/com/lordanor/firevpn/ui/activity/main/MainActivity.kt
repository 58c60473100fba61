package com.lordanor.firevpn.ui.activity.main

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Resources
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.drawerlayout.widget.DrawerLayout

import com.Modzilla.dlg
import com.anchorfree.sdk.NotificationConfig
import com.anchorfree.sdk.SessionConfig
import com.anchorfree.sdk.exceptions.PartnerApiException
import com.anchorfree.sdk.h5_2
import com.anchorfree.sdk.rules.TrafficRule
import com.anchorfree.sdk.t5_2
import com.anchorfree.vpnsdk.exceptions.o_2
import com.anchorfree.vpnsdk.exceptions.p_2
import com.anchorfree.vpnsdk.exceptions.q_2
import com.anchorfree.vpnsdk.exceptions.r_2
import com.anchorfree.vpnsdk.transporthydra.g_2
import com.anchorfree.vpnsdk.vpnservice.VPNState
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.material.snackbar.Snackbar
import com.lordanor.hotvpn.R
import com.lordanor.firevpn.application.MainApplication
import com.lordanor.firevpn.ui.activity.about.AboutActivity
import com.lordanor.firevpn.ui.activity.contact.ContactUsActivity
import com.lordanor.firevpn.ui.activity.country.ChooseCountryActivity
import com.lordanor.firevpn.ui.activity.language.LanguagesActivity
import com.lordanor.firevpn.ui.activity.privacy.PrivacyActivity
import com.lordanor.firevpn.ui.activity.purchase.PurchaseActivity
import com.lordanor.firevpn.ui.base.BaseActivity

import java.util.ArrayList
import java.util.LinkedList
import java.util.Locale

import kotlinx.android.synthetic.main.activity_main.*

import n0.b_2
import n0.f_2
import n0.i_2

import o0.a_2

import t5.c_2

@z5.a_2(layout = R.layout.activity_main, menu = R.menu.menu_main)
open class MainActivity : BaseActivity(), View.OnClickListener,
    f_2, i_2, DrawerLayout.DrawerListener {

    private val mUIHandler = Handler(Looper.getMainLooper())

    /**
     * Read and cleared in handleIdleStatus(), but nothing in this class ever sets it to true, so
     * the idle branch always runs.
     */
    private var forReconnecting = false

    private var isLimitedDialogShowed = false

    private val mUIUpdateRunnable = object : Runnable {
        override fun run() {
            updateUI()
            checkRemainingTraffic()
            // Re-arms itself every 10,000 ms, so one post starts a loop that only
            // stopUIUpdateTask() ends; onPause() calls it, so the loop stops while the activity is
            // paused.
            mUIHandler.postDelayed(this, 10_000)
        }
    }

    private var pastTime: Long = 0

    var dialogLimited: Dialog? = null

    companion object {

        const val BUNDLE_FOR_PURCHASE = "bundle_for_purchase"
        /**
         * Kept in the companion object, so it is shared by every MainActivity instance: bindView()
         * sets it true and onDestroy() sets it false.
         */
        private var isActive = false
        fun isActive(): Boolean = isActive
        const val BUNDLE_SMART_PROXY_APPS = "bundle_smart_proxy_apps"
        private const val REQUEST_CHOOSE_COUNTRY = 90
        private const val SMART_PROXY_REQUEST = 2
        const val UPDATE_FLEXIBLE_REQUEST_CODE = 6708
    }

    override fun onDestroy() {
        super.onDestroy()
        isLimitedDialogShowed = false
        isActive = false
    }


    private fun updateMenuUi() {
        if (!sharedPrefManager.c()) {
            ivRateUs.visibility = View.VISIBLE
            tvRateUs.visibility = View.VISIBLE
            tvRateUsDesc.visibility = View.VISIBLE
        } else {
            ivRateUs.visibility = View.GONE
            tvRateUs.visibility = View.GONE
            tvRateUsDesc.visibility = View.GONE
        }
    }

    override fun onDrawerSlide(drawerView: View, slideOffset: Float) {

    }

    override fun onDrawerOpened(drawerView: View) {

    }

    override fun onDrawerClosed(drawerView: View) {

    }

    override fun onDrawerStateChanged(newState: Int) {

    }

    override fun bindView(savedInstanceState: Bundle?) {
        isActive = true
        initAdMost()
        loadRectangleAd(adView)
        loadInterstitialAd()
        getBundleData()
        setListeners()
        setDrawerMenuListeners()
        getOffer()
        // The result may arrive off the main thread, so the view update is posted with
        // runOnUiThread.
        getCurrentServer(object : b_2<String> {
            override fun a(e: o_2) {
                handleError(e)
            }

            override fun b(country: String) {
                runOnUiThread { setCurrentServerData(country) }
            }

        })
        val prefManager = s5.c_2(this)
        // When this flag is set, the timestamp update below is skipped entirely.
        if (prefManager.d()) {
            return
        }
        val currentTime: Long = System.currentTimeMillis()
        // 259,900,000 ms is a little over three days (3 × 86,400,000 = 259,200,000). The stored
        // timestamp moves forward only once that much time has passed since the last stored value.
        if (currentTime - prefManager.a() > 259900000L) {
            prefManager.e(currentTime)

        }
    }

    private fun setListeners() {
        btnConnect.setOnClickListener(this)
        ivLocationIcon.setOnClickListener { viewBg.performClick() }
        viewBg.setOnClickListener(this)
        ivMenu.setOnClickListener(this)
        animation_view.setOnClickListener(this)
    }

    override fun onClick(v: View) {
        when (v.id) {
            animation_view.id -> {

            }
            viewBg.id -> {
                chooseServer()
            }
            ivMenu.id -> {
                drawerLayout.openDrawer(Gravity.START)
            }
            btnConnect.id -> {
                // isRunning() decides the branch; otherwise the SDK state is checked again, so a
                // session that is already connected is shut down instead of started a second time.
                if (isRunning()) {
                    disconnectingUi()
                    disconnectFromVnp()
                } else {
                    connectingUi()
                    isConnected(object :
                        b_2<Boolean> {
                        // When the state query fails, the button goes back to "connect" so the
                        // user is not left on the disabled "connecting" view.
                        override fun a(e: o_2) {
                            connectUi()
                        }

                        override fun b(isConnected: Boolean) {
                            if (isConnected) {
                                disconnectFromVnp()
                            } else {
                                connectToVpn()
                            }
                        }
                    })
                }
            }
        }

    }


    internal fun connectUi() {
        btnConnect.setTextColor(ContextCompat.getColor(this@MainActivity, R.color.colorWhite))
        tvStatus.text = getString(R.string.text_tap_to_connect)
        btnConnect.text = getString(R.string.text_connect)
        btnConnect.setBackgroundResource(R.drawable.btn_connect_bg)
        btnConnect.isClickable = true
        btnConnect.isFocusable = true
    }

    private fun connectingUi() {
        btnConnect.setTextColor(ContextCompat.getColor(this@MainActivity, R.color.colorPrimary))
        btnConnect.text = getString(R.string.text_connecting)
        tvStatus.text = getString(R.string.please_wait)
        btnConnect.setBackgroundResource(R.drawable.btn_connecting_bg)
        btnConnect.isClickable = false
        btnConnect.isFocusable = false
    }

    private fun disconnectingUi() {
        btnConnect.setTextColor(ContextCompat.getColor(this@MainActivity, R.color.colorPrimary))
        btnConnect.text = getString(R.string.text_disconnecting)
        tvStatus.text = getString(R.string.please_wait)
        btnConnect.setBackgroundResource(R.drawable.btn_connecting_bg)
        btnConnect.isClickable = false
        btnConnect.isFocusable = false
    }

    private fun connectedUi() {
        btnConnect.setTextColor(ContextCompat.getColor(this@MainActivity, R.color.colorWhite))
        btnConnect.text = getString(R.string.text_disconnect)
        tvStatus.text = getString(R.string.text_connected)
        btnConnect.setBackgroundResource(R.drawable.btn_connected_bg2)
        btnConnect.isClickable = true
        btnConnect.isFocusable = true
    }

    /**
     * Starts a session tagged "m_ui" over the "hydra" transport, for MainApplication.countryCode.
     * Requests to the two bypass domains are sent outside the tunnel.
     */
    private fun connect() {

        val trustedApps: MutableList<String> = ArrayList()
        trustedApps.add("hydra")
        trustedApps.add("openvpn_tcp")
        trustedApps.add("openvpn_udp")

        val bypassDomains: MutableList<String> = LinkedList()
        bypassDomains.add("*iconfinder.com")
        bypassDomains.add("*icons8.com")
        val trafficRule = TrafficRule.b_2.a()
            .b(bypassDomains)
        // The "m_ui" tag must match the one passed to the stop call in disconnectFromVnp() and
        // reconnect().
        var config = SessionConfig.b_2()
            .v("m_ui")
            .x(trustedApps)
            .w("hydra")
            .y(MainApplication.countryCode)
            .r(true)
            .o(trafficRule)
            .p()
        t5_2.d()
            .b()
            .a(
                config,
                object :
                    n0.c_2 {
                    override fun a(e: o_2) {
                        updateUI()
                        handleError(e)
                    }

                    override fun complete() {
                        // The periodic UI refresh starts only after the SDK reports the session
                        // has started.
                        startUIUpdateTask()
                    }
                })
    }

    /**
     * Same as connect(), but it passes smartProxyApps to the session config and does not set the
     * r(true) flag.
     */
    private fun connect(smartProxyApps: ArrayList<String>?) {
        val trustedApps: MutableList<String> = ArrayList()
        trustedApps.add("hydra")
        trustedApps.add("openvpn_tcp")
        trustedApps.add("openvpn_udp")
        val bypassDomains: MutableList<String> = LinkedList()
        bypassDomains.add("*iconfinder.com")
        bypassDomains.add("*icons8.com")
        val trafficRule = TrafficRule.b_2.a()
            .b(bypassDomains)
        t5_2.d()
            .b()
            .a(
                SessionConfig.b_2()
                    .v("m_ui")
                    .x(trustedApps)
                    .w("hydra")
                    .y(MainApplication.countryCode)
                    .q(smartProxyApps)
                    .o(trafficRule)
                    .p(),
                object :
                    n0.c_2 {
                    override fun a(e: o_2) {
                        updateUI()
                        handleError(e)
                    }

                    override fun complete() {
                        startUIUpdateTask()
                    }
                })
    }

    private fun disconnectFromVnp() {
        t5_2.d()
            .b()
            .b("m_ui", object : n0.c_2 {
                override fun a(e: o_2) {
                    // On both failure and success the UI returns to the idle state before anything
                    // else happens.
                    handleIdleStatus()
                    updateUI()
                    handleError(e)
                }

                override fun complete() {
                    handleIdleStatus()
                    stopUIUpdateTask()
                }
            })
    }

    private fun isConnected(callback: b_2<Boolean>) {
        t5_2.i(object : b_2<VPNState> {
            override fun a(e: o_2) {
                callback.a(e)
            }

            override fun b(vpnState: VPNState) {
                // Only CONNECTED counts; connecting or paused states report false.
                callback.b(vpnState === VPNState.CONNECTED)
            }
        })
    }

    /**
     * With smartProxyApps null, it ends in the plain connect(); otherwise it uses the smart-proxy
     * variant.
     */
    private fun loginToVpn(smartProxyApps: ArrayList<String>? = null) {
        val anonymousAuthMethod = r.a_2.a()
        t5_2.d().a()
            .i(anonymousAuthMethod, object : b_2<w.c_2> {
                override fun a(e: o_2) {
                    updateUI()
                    handleError(e)
                }

                override fun b(apiCredentials: w.c_2) {
                    val userId = apiCredentials?.b()?.a()
                    val size = apiCredentials?.b()?.b()?.size ?: 0

                    // This builder is never used, so building it has no effect.
                    StringBuilder().append("userId: ").append(userId).append(", purchase size: ").append(size)
                        .append(",purchases: ").append(apiCredentials?.b()?.b())

                    // A null or empty purchase list means the user is not premium. The premium
                    // flag is written to prefs and to the activity state together.
                    if (apiCredentials?.b()?.b() == null || apiCredentials?.b()?.b()!!.isEmpty()
                    ) {
                        sharedPrefManager.h(
                            false
                        )
                        setPremium(false)
                    } else {
                        // Premium is decided by searching the list's toString() for
                        // "active_purchase=true", ignoring case, so at least one purchase whose
                        // text contains that flag is enough.
                        if (apiCredentials?.b()?.b()
                                .toString().contains("active_purchase=true", true)
                        ) {
                            sharedPrefManager.h(
                                true
                            )
                            setPremium(true)
                        } else {
                            sharedPrefManager.h(
                                false
                            )
                            setPremium(false)
                        }
                    }

                    if (smartProxyApps == null) connect() else connect(smartProxyApps)
                }
            })
    }

    override fun onMenuItemClickListener(menuItem: MenuItem?, menuItemId: Int) {
        super.onMenuItemClickListener(menuItem, menuItemId)
        when (menuItemId) {
            R.id.action_countries -> {
                chooseServer()
            }
        }
    }

    override fun onBackPressed() {
        if (drawerLayout.isDrawerOpen(navigationView))
            drawerLayout.closeDrawer(Gravity.START)
        else
            super.onBackPressed()
    }

    override fun onPause() {
        super.onPause()
        stopUIUpdateTask()
    }

    override fun onResume() {
        // Runs before super.onResume().
        dlg.mods(this)
        super.onResume()
        // Only a connected state is handled here. Any other state is left to the listener
        // callbacks that onStart() registers.
        isConnected(object : b_2<Boolean> {
            override fun a(e: o_2) {}
            override fun b(isConnected: Boolean) {
                if (isConnected) {
                    connectedUi()
                    startUIUpdateTask()
                    checkRemainingTraffic()
                }
            }
        })

    }

    override fun onStart() {
        super.onStart()

        updateMenuUi()
        // Registers this activity as a listener in onStart() and unregisters it in onStop(), so
        // callbacks only arrive while it is visible.
        t5_2.b(this)
        t5_2.c(this)

        if (isPremium()) {
            adView.visibility = View.INVISIBLE
            animation_view.visibility = View.INVISIBLE
            ivCrown.visibility = View.VISIBLE
        } else {
            adView.visibility = View.VISIBLE
            animation_view.visibility = View.VISIBLE
            ivCrown.visibility = View.GONE
        }

        // An interstitial ad is shown at most once every 200,000 ms (200 s) of onStart calls.
        // pastTime starts at 0, so the first start always shows one.
        if (System.currentTimeMillis() >= ((pastTime + 200000))) {
            showInterstitial()
            pastTime = System.currentTimeMillis()
        }
    }

    override fun onStop() {
        super.onStop()
        t5_2.l(this)
        t5_2.k(this)
    }

    private fun connectToVpn() {
        // When the SDK reports it is already logged in, the connection starts directly; otherwise
        // the anonymous login runs first.
        if (t5_2.d().a().b()) {
            connect()
        } else {
            loginToVpn()
        }
    }

    internal fun connectToVpn(smartProxyApps: ArrayList<String>) {
        if (t5_2.d().a().b()) {
            connect(smartProxyApps)
        } else {
            loginToVpn(smartProxyApps)
        }
    }

    /**
     * If already connected, the session is stopped and a new one started with the given app list.
     * If not connected, it simply connects.
     */
    private fun reconnect(smartProxyApps: ArrayList<String>) {
        t5_2.i(object : b_2<VPNState> {
            override fun a(e: o_2) {
                handleError(e)
                connectUi()
            }

            override fun b(vpnState: VPNState) {
                if (vpnState === VPNState.CONNECTED) {
                    showMessage(getString(R.string.reconnecting_to_smart_proxy))
                    t5_2.d()
                        .b()
                        .b("m_ui", object : n0.c_2 {
                            override fun a(e: o_2) {
                                connectUi()
                                handleError(e)
                            }

                            override fun complete() {
                                connectToVpn(smartProxyApps)
                            }

                        })
                } else {
                    connectToVpn(smartProxyApps)
                }
            }
        })
    }

    private fun getCurrentServer(callback: b_2<String>) {
        t5_2.i(object : b_2<VPNState> {
            override fun a(e: o_2) {
                callback.a(e)
            }

            override fun b(vpnState: VPNState) {
                // A non-idle state asks the SDK for the session's country. When that lookup fails,
                // the last known code is used.
                if (vpnState !== VPNState.IDLE) {
                    t5_2.h(object :
                        b_2<h5_2> {
                        override fun a(e: o_2) {
                            setCurrentServerData(MainApplication.countryCode)
                            callback.b(MainApplication.countryCode)
                        }

                        override fun b(session: h5_2) {
                            // The callback receives the code before countryCode is updated, and
                            // setCurrentServerData() stores it again anyway.
                            callback.b(a_2.a(session.c()))
                            MainApplication.countryCode = a_2.a(session.c())
                            setCurrentServerData(MainApplication.countryCode)
                        }
                    })
                } else {
                    callback.b(MainApplication.countryCode)
                    setCurrentServerData(MainApplication.countryCode)
                }
            }
        })
    }

    internal fun setCurrentServerData(cCode: String) {
        MainApplication.countryCode = cCode
        var country = getString(R.string.text_fastest_server)
        // An empty code means "fastest server": the optimal icon is shown instead of a flag.
        if (cCode == "") {
            ivFlag.visibility = View.INVISIBLE
            ivOptimal.visibility = View.VISIBLE
        } else {
            ivOptimal.visibility = View.INVISIBLE
            ivFlag.visibility = View.VISIBLE
            // Locale("", code).displayCountry turns a region code into a localized name; for
            // example, "DE" shows as "Germany" in an English locale.
            country = Locale("", MainApplication.countryCode).displayCountry
            // The flag drawable is found by name as "flag_" plus the code, exactly as given. If no
            // such drawable exists, getIdentifier returns 0.
            val resID: Int = resources.getIdentifier("flag_" + MainApplication.countryCode,
                "drawable", packageName)
            ivFlag.setImageResource(resID)
        }
        tvCountryName.text = country

        // Each server change rebuilds the VPN notification so its title shows the current country.
        val config = NotificationConfig.newBuilder()
            .title(country)
            .smallIconId(R.drawable.ic_vpn)
            .channelId("vpn")
            .build()
        t5_2.n(config)
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A country picked while connected is not applied; the user is asked to disconnect first.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CHOOSE_COUNTRY) {
            if (isConnected()) {
                // Snackbar styling reaches into its internal text view. Any failure there falls
                // back to a plain Toast.
                try {
                    val snackbar =
                        Snackbar.a0(consContainer, getString(R.string.pleas_disconnect_vpn), 0)
                    val snackbarLayout = snackbar.E()
                    val textView =
                        snackbarLayout.findViewById(R.id.snackbar_text) as TextView
                    textView.setTextColor(Color.WHITE);
                    snackbarLayout.setBackgroundColor(
                        ContextCompat.getColor(
                            this@MainActivity,
                            R.color.colorPrimary
                        )
                    )
                    snackbar.Q()
                } catch (e: Exception) {
                    Toast.makeText(
                        this, getString(R.string.pleas_disconnect_vpn), Toast.LENGTH_LONG
                    ).show()
                }

            } else {
                if (data != null) {
                    val code = data.getStringExtra("code")
                    if (code != null) {
                        setCurrentServerData(code!!)
                        // Picking a country while disconnected starts a connection to it straight
                        // away.
                        connectToVpn()
                    }
                }
            }
        }
    }

    /**
     * Below API 23, or with a null context, this always returns true.
     */
    private fun hasPermissions(context: Context?, vararg permissions: String): Boolean {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null) {
            for (permission in permissions) {
                if (ContextCompat.checkSelfPermission(context, permission)
                    != PackageManager.PERMISSION_GRANTED
                ) {
                    return false
                }
            }
        }
        return true
    }

    protected fun showMessage(msg: String) {
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show()
    }

    protected fun startUIUpdateTask() {
        // Removing any pending run first keeps a single loop alive; without it, each connect or
        // resume would add another 10-second chain.
        stopUIUpdateTask()
        mUIHandler.post(mUIUpdateRunnable)
    }

    protected fun stopUIUpdateTask() {
        mUIHandler.removeCallbacks(mUIUpdateRunnable)
    }


    /**
     * Resets the UI to "connect" and clears the connected and connecting flags.
     */
    private fun handleIdleStatus() {
        if (forReconnecting) {
            forReconnecting = false
        } else {
            connectUi()
            setConnected(false)
            setConnecting(false)
        }
    }

    override fun vpnError(e: o_2) {
        updateUI()
        handleError(e)

    }

    override fun vpnStateChanged(vpnState: VPNState) {
        updateUI()
    }

    override fun onTrafficUpdate(downloadSpeed: Long, uploadSpeed: Long) {}

    @SuppressLint("SetTextI18n")
    private fun updateUI() {
        t5_2.i(object : b_2<VPNState> {
                override fun a(e: o_2) {

                }

                override fun b(vpnState: VPNState) {
                    when (vpnState) {
                        VPNState.IDLE -> {
                            handleIdleStatus()
                        }
                        VPNState.CONNECTED -> {
                            // The interstitial is shown only when isRunning() is still false at
                            // the moment the CONNECTED state arrives.
                            if (!isRunning()) showInterstitial()
                            getCurrentServer(object : b_2<String> {
                                override fun a(e: o_2) {
                                    handleError(e)
                                }

                                override fun b(country: String) {
                                    runOnUiThread {
                                        setCurrentServerData(country)
                                    }
                                }

                            })
                            connectedUi()
                            setConnected(true)

                            // Both flags are set to true for CONNECTED.
                            setConnecting(true)
                        }
                        VPNState.CONNECTING_VPN, VPNState.CONNECTING_CREDENTIALS, VPNState.CONNECTING_PERMISSIONS -> {
                            setConnected(false)
                            setConnecting(true)
                            connectingUi()
                        }
                        // A paused session is shown as "connecting".
                        VPNState.PAUSED -> {
                            setConnected(false)
                            setConnecting(true)
                            connectingUi()
                        }
                        else -> {
                            setConnected(false)
                            setConnecting(false)
                        }
                    }
                }
            })
    }

    private fun getBundleData() {
        if (intent.hasExtra(BUNDLE_FOR_PURCHASE)) {
            if (intent.getBooleanExtra(
                    BUNDLE_FOR_PURCHASE,
                    false
                ) == true
            ) {

            }
        }
    }

    private fun checkRemainingTrafficForError() {
        t5_2.d().a()
            .h(object : b_2<w.b_2> {
                override fun a(e: o_2) {
                    updateUI()
                    handleError(e)
                }

                override fun b(remainingTraffic: w.b_2) {

                    val isUnlimited = remainingTraffic?.e()
                    StringBuilder().append("isUnlimited: ").append(isUnlimited).toString().also {
                    }

                    val trafficLimit = remainingTraffic?.a()
                    StringBuilder().append("trafficLimit: ").append(trafficLimit).toString().also {
                    }

                    val trafficUsed = remainingTraffic?.d()
                    StringBuilder().append("trafficUsed: ").append(trafficUsed).toString().also {
                    }

                    val trafficRemaining = remainingTraffic?.b()
                    StringBuilder().append("trafficRemaining: ").append(trafficRemaining)
                        .toString().also {

                        }

                    // Assumes the result is non-null even though the lines above use safe calls.
                    val trafficStart = c_2.a(remainingTraffic.c())
                    StringBuilder().append("trafficStart: ").append(trafficStart).toString().also {
                    }

                    // The dialog appears only when no traffic remains and the plan is not
                    // unlimited, and only while the activity is still alive, so a finished window
                    // never shows it.
                    if (remainingTraffic!!.b() <= 0 && !remainingTraffic!!.e() && !isFinishing() && !isDestroyed()) {
                        showLimitedDialog()
                    }
                }

            })
    }

    /**
     * Called every 10 s by the refresh loop. Only a failure has an effect: it refreshes the UI and
     * reports the error.
     */
    private fun checkRemainingTraffic() {
        t5_2.d().a()
            .h(object : b_2<w.b_2> {
                override fun a(e: o_2) {
                    updateUI()
                    handleError(e)
                }

                override fun b(remainingTraffic: w.b_2) {
                }
            })
    }

    /**
     * Every error is logged to analytics with the country and message, and the button is reset to
     * "connect", before a message for the specific type is picked.
     */
    open fun handleError(e: Throwable?) {
        val vpnLaunchBundle = Bundle()
        vpnLaunchBundle.putString("country", t5.a_2.b(this))
        vpnLaunchBundle.putString("error", "Exception: " + e + ", Message: " + e?.message)
        firebaseAnalytics.a("error_vpn", vpnLaunchBundle)

        connectUi()

        if (e is com.anchorfree.vpnsdk.exceptions.i_2) {
            showMessage(getString(R.string.text_check_intenet_connection))
        } else if (e is o_2) {

            if (e is r_2)
                showMessage(getString(R.string.revoked_permission))
            else if (e is p_2)
                showMessage(getString(R.string.cancel_permission))
            else if (e is g_2) {
                // Transport error codes 181 and 191 get their own messages; every other code gets
                // the generic transport message.
                when ((e as g_2).code) {
                    181 -> {
                        showMessage(getString(R.string.connection_vpn_lost))
                    }
                    191 -> {
                        showMessage(getString(R.string.trafic_exceeded))
                    }
                    else -> showMessage(getString(R.string.error_vpn_transport))
                }
            } else if (e is q_2)
            else checkRemainingTrafficForError()
        } else if (e is PartnerApiException) {
            // Chooses the message by comparing the exception's content with known strings.
            when ((e as PartnerApiException).content) {
                "TRAFFIC_EXCEED" -> showMessage("Server unavailable")
                "NOT_AUTHORIZED" -> showMessage("User unauthorized")
                else -> showMessage("Other error. Check PartnerApiException constants")
            }
        }
    }

    private fun chooseServer() {
        if (isConnected()) {
            try {
                val snackbar =
                    Snackbar.a0(consContainer, getString(R.string.pleas_disconnect_vpn), 0)
                val snackbarLayout = snackbar.E()
                val textView =
                    snackbarLayout.findViewById(R.id.snackbar_text) as TextView
                textView.setTextColor(Color.WHITE);
                snackbarLayout.setBackgroundColor(
                    ContextCompat.getColor(
                        this@MainActivity,
                        R.color.colorPrimary
                    )
                )
                snackbar.Q()
            } catch (e: Exception) {
                Toast.makeText(
                    this, getString(R.string.pleas_disconnect_vpn), Toast.LENGTH_LONG
                ).show()
            }
        } else {
            startActivityForResult(
                Intent(this@MainActivity, ChooseCountryActivity::class.java),
                REQUEST_CHOOSE_COUNTRY
            )
        }
    }

    /**
     * A SecurityException from the viewer is swallowed, and the drawer closes either way.
     */
    private fun openUrl(url: String) {
        try {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse(url)
            startActivity(intent)
        } catch (exception: SecurityException) {
        }
        drawerLayout.closeDrawer(Gravity.START)
    }

    private fun setDrawerMenuListeners() {
        drawerLayout.addDrawerListener(this)

        tvAppVersion.text = "1.5.8"

        tvBecomeVip.setOnClickListener {
            drawerLayout.closeDrawer(Gravity.START)
        }

        ivBecomeVip.setOnClickListener {
            tvBecomeVip.performClick()
        }

        btnUpgrade.setOnClickListener {
            tvBecomeVip.performClick()
        }
        tvAboutApp.setOnClickListener {
            startActivity(Intent(this, AboutActivity::class.java))
            drawerLayout.closeDrawer(Gravity.START)
        }
        ivAboutApp.setOnClickListener {
            tvAboutApp.performClick()
        }
        tvContactUs.setOnClickListener {
            startActivity(Intent(this, ContactUsActivity::class.java))
            drawerLayout.closeDrawer(Gravity.START)
        }
        ivContactUs.setOnClickListener {
            tvContactUs.performClick()
        }
        tvShareWithFriends.setOnClickListener {
            shareThaApp()
            drawerLayout.closeDrawer(Gravity.START)
        }
        ivShareWithFriends.setOnClickListener {
            tvShareWithFriends.performClick()
        }
        tvPrivacyPolicy.setOnClickListener {
            startActivity(Intent(this, PrivacyActivity::class.java))
            drawerLayout.closeDrawer(Gravity.START)
        }
        ivPrivacyPolicy.setOnClickListener {
            tvPrivacyPolicy.performClick()
        }

        tvChangeLanguage.setOnClickListener {
            startActivity(Intent(this, LanguagesActivity::class.java))
            drawerLayout.closeDrawer(Gravity.START)
        }
        ivChangeLanguage.setOnClickListener {
            tvChangeLanguage.performClick()
        }

        tvRateUs.setOnClickListener {
            t5.a_2.e(this)
            drawerLayout.closeDrawer(Gravity.START)
            // The flag is set after the rate screen is opened, so updateMenuUi() hides the rate
            // entries on the next start.
            sharedPrefManager.f(true)
        }
        tvRateUsDesc.setOnClickListener {
            tvRateUs.performClick()
        }
        ivRateUs.setOnClickListener {
            tvRateUs.performClick()
        }
        tvFollowUs.setOnClickListener {
            openUrl("https://www.facebook.com/examplepage")
        }
        ivFollowUs.setOnClickListener {
            tvFollowUs.performClick()
        }
    }


    private fun shareThaApp() {
        var sharingText = getString(R.string.text_share)
        // The share text resource needs a format placeholder that receives the store link for this
        // package.
        sharingText = String.format(sharingText, "https://play.google.com/store/apps/details?id=" + packageName)
        val intent = Intent()
        intent.action = Intent.ACTION_SEND
        intent.putExtra(Intent.EXTRA_TEXT, sharingText)
        intent.type = "text/plain"
        startActivity(intent)
    }

    private fun showLimitedDialog() {

        // The dialog is built once and reused; later calls only show it again.
        if (dialogLimited == null) {
            dialogLimited = Dialog(this, R.style.MyAlertDialogStyle)
            dialogLimited?.getWindow()?.setLayout(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            dialogLimited?.getWindow()?.setWindowAnimations(R.style.DialogAnimationPopup)
            dialogLimited?.getWindow()?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            dialogLimited?.setCanceledOnTouchOutside(false)
            dialogLimited?.setCancelable(false)
            val context: Context? = dialogLimited?.getContext()
            val resources: Resources? = context?.getResources()
            // The title divider is looked up by name and may not exist; every step allows for
            // null.
            val identifier: Int? =
                if ((dialogLimited == null || context == null || resources == null)) null else resources.getIdentifier(
                    "android:id/titleDivider",
                    null,
                    null
                ) as Int
            val dialogTitle: View? =
                if ((identifier == null)) null else dialogLimited?.findViewById(identifier)
            if (dialogTitle != null) {
                try {
                    // Make the title divider transparent
                    (dialogTitle).setBackgroundColor(Color.TRANSPARENT)
                } catch (exception: NullPointerException) {
                }
            }
            dialogLimited?.setContentView(R.layout.dialog_linmited_today)

            val btnTryNow: Button =
                dialogLimited!!.findViewById<View>(R.id.btnTryNow) as Button
            val btnCancel: Button =
                dialogLimited!!.findViewById<View>(R.id.btnCancel) as Button


            btnCancel.setOnClickListener {
                dialogLimited?.dismiss()
            }
            btnTryNow.setOnClickListener {
                PurchaseActivity.b(true)
                dialogLimited?.dismiss()

            }
        }
        // Returns early when the dialog is already showing, so it is never stacked.
        if (dialogLimited?.isShowing() == true)
            return
        // Showing a dialog on a finishing or destroyed activity is skipped, which avoids a
        // window-token crash.
        if (!isFinishing() && !isDestroyed())
            dialogLimited?.show()

    }

    private fun getOffer() {
        val mFirebaseRemoteConfig = com.google.firebase.remoteconfig.a_2.h()
        val configSettings = r4.j_2.b_2()
            .d(3600)
            .c()
        mFirebaseRemoteConfig.q(configSettings)
        mFirebaseRemoteConfig.r(R.xml.remote_config_defaults)
        // 12 * 60 = 720 seconds, so cached values newer than 12 minutes are reused rather than
        // fetched again.
        val cacheExpiration: Long = 12 * 60
        mFirebaseRemoteConfig.g(cacheExpiration).addOnCompleteListener(
            OnCompleteListener<Void?> { task ->
                if (!task.isSuccessful) {
                    return@OnCompleteListener
                }
                // The fetched values are activated before reading, so "try_for_free" returns the
                // new value rather than the previous one.
                mFirebaseRemoteConfig.f()
                val from_php = mFirebaseRemoteConfig.j("try_for_free")
                sharedPrefManager.g(from_php)
            })
    }

}
