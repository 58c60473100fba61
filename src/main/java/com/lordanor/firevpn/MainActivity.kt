/*
 * Runs the main VPN screen: one button starts or stops a tunnel through VPNSDK, a drawer opens the
 * secondary screens, and a counter enforces a daily free traffic limit. A tap goes through onClick
 * to connectToVpn, which logs in with the stored account when needed and then sends the connect
 * command. The SDK answers asynchronously through onNotify, which maps each notify code onto the
 * connecting, connected or idle UI state. The connected and connecting flags, together with the
 * server choice kept in sharedPrefManager, are the state that every path reads. After a connect
 * request, a handler loop polls status and checks the remaining traffic every 10 seconds until
 * pause or disconnect stops it.
 */
package com.lordanor.firevpn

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
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.drawerlayout.widget.DrawerLayout

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import com.renlalin.vpnsdk.VPNSDK
import com.renlalin.vpnsdk.VPNSDK.OVS_CMD_CODES.OVS_CMD_CONNECT
import com.renlalin.vpnsdk.VPNSDK.OVS_CMD_CODES.OVS_CMD_DISALLOW_PACKAGES
import com.renlalin.vpnsdk.VPNSDK.OVS_CMD_CODES.OVS_CMD_DISCONNECT
import com.renlalin.vpnsdk.VPNSDK.OVS_CMD_CODES.OVS_CMD_GET_SERVLIST_BYGEO
import com.renlalin.vpnsdk.VPNSDK.OVS_CMD_CODES.OVS_CMD_GET_STATUS
import com.renlalin.vpnsdk.VPNSDK.OVS_CMD_CODES.OVS_CMD_LOGIN
import com.renlalin.vpnsdk.VPNSDK.OVS_CMD_CODES.OVS_CMD_SET_IOCOUNT
import com.renlalin.vpnsdk.VPNSDK.OVS_ERROR_CODES
import com.renlalin.vpnsdk.VPNSDK.OVS_NOTIFY_CODES
import com.renlalin.vpnsdk.rest.model.ServerInfo
import com.lordanor.firevpn.databinding.ActivityHomeBinding
import com.lordanor.firevpn.ui.activity.about.AboutActivity
import com.lordanor.firevpn.ui.activity.contact.ContactUsActivity
import com.lordanor.firevpn.ui.activity.country.ChooseCountryActivity
import com.lordanor.firevpn.ui.activity.language.LanguagesActivity
import com.lordanor.firevpn.ui.activity.privacy.PrivacyActivity
import com.lordanor.firevpn.ui.activity.purchase.PurchaseActivity
import com.lordanor.firevpn.ui.base.BaseActivity

import java.util.ArrayList
import java.util.Calendar
import java.util.Locale

import n8.ImageLoader

/**
 * Acts as click listener, SDK notify callback and drawer listener at once, so the views, the SDK
 * and the drawer all call back into the one object that owns the connection flags.
 */
open class MainActivity : BaseActivity<ActivityHomeBinding>(ActivityHomeBinding::inflate), View.OnClickListener,
    VPNSDK.CommandNotifyCB, DrawerLayout.DrawerListener {

    /**
     * Bound to the main looper, so the refresh runnable and the UI work it triggers run on the UI
     * thread whatever thread posts it.
     */
    private val mUIHandler = Handler(Looper.getMainLooper())

    /**
     * When true, handleIdleStatus swallows the next idle status once and resets the flag, leaving
     * the button as it is instead of returning it to the connect state.
     */
    private var forReconnecting = false

    private var isLimitedDialogShowed = false

    /**
     * isRunning() is true when either flag is set, and the connect button uses that to choose
     * between disconnecting and connecting.
     */
    private var connected = false
    private var connecting = false

    /**
     * Reschedules itself, so a single post starts an endless chain. Each pass asks the SDK for
     * status, whose answer comes back as a GET_STATUS notify, and checks the traffic left.
     */
    private val mUIUpdateRunnable = object : Runnable {
        override fun run() {
            updateUI()
            checkRemainingTraffic()
            mUIHandler.postDelayed(this, 10_000)
        }
    }

    /**
     * Created lazily by showLimitedDialog and reused on every later call. onDestroy dismisses it.
     */
    var dialogLimited: Dialog? = null

    companion object {

        const val BUNDLE_FOR_PURCHASE = "bundle_for_purchase"
        /**
         * Held in the companion, so the value is shared by all instances. It is true from bindView
         * until onDestroy.
         */
        private var isActive = false
        fun isActive(): Boolean = isActive
        const val BUNDLE_SMART_PROXY_APPS = "bundle_smart_proxy_apps"
        /**
         * The only request code that onActivityResult acts on.
         */
        private const val REQUEST_CHOOSE_COUNTRY = 90
        private const val SMART_PROXY_REQUEST = 2
        const val UPDATE_FLEXIBLE_REQUEST_CODE = 6708
    }

    override fun onDestroy() {
        super.onDestroy()
        // Dismissing here stops the dialog window from outliving the activity that owns it.
        dialogLimited?.dismiss()
        isLimitedDialogShowed = false
        isActive = false
    }


    /**
     * The rate-us entries stay visible until the user has tapped Rate us once. That tap sets the
     * flag, and onStart calls this method so the drawer shows the change when the user comes back.
     */
    private fun updateMenuUi() {
        if (!sharedPrefManager.isRateBefore()) {
            binding.ivRateUs.visibility = View.VISIBLE
            binding.tvRateUs.visibility = View.VISIBLE
            binding.tvRateUsDesc.visibility = View.VISIBLE
        } else {
            binding.ivRateUs.visibility = View.GONE
            binding.tvRateUs.visibility = View.GONE
            binding.tvRateUsDesc.visibility = View.GONE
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

    /**
     * Runs in this order: mark active, read extras, wire the listeners, start the remote-config
     * fetch, then show the stored server. The rating timestamp is only touched when the rating has
     * not been shown and more than 259900000 ms have passed since the stored time.
     */
    override fun bindView(savedInstanceState: Bundle?) {
        isActive = true
        getBundleData()
        setListeners()
        setDrawerMenuListeners()
        getOffer()
        // An empty stored flag makes setCurrentServerData show the fastest-server label instead of
        // a country.
        setCurrentServerData(sharedPrefManager.getServerFlag())
        val prefManager = sharedPrefManager
        if (prefManager.isRatingShown()) {
            return
        }
        val currentTime: Long = System.currentTimeMillis()
        if (currentTime - prefManager.getLastTimeRatingShown() > 259900000L) {
            prefManager.setLastTimeRatingShown(currentTime)

        }
    }

    private fun setListeners() {
        binding.btnConnect.setOnClickListener(this)
        // The location icon forwards to viewBg, so both open the server choice through the same
        // onClick branch.
        binding.ivLocationIcon.setOnClickListener { binding.viewBg.performClick() }
        binding.viewBg.setOnClickListener(this)
        binding.ivMenu.setOnClickListener(this)
        binding.animationView.setOnClickListener(this)
    }

    override fun onClick(v: View) {
        when (v.id) {
            binding.animationView.id -> {

            }
            binding.viewBg.id -> {
                chooseServer()
            }
            binding.ivMenu.id -> {
                binding.drawerLayout.openDrawer(Gravity.START)
            }
            // connectingUi and disconnectingUi make the button unclickable until a notify or
            // callback turns it back on, so repeated taps cannot send commands twice.
            binding.btnConnect.id -> {
                if (isRunning()) {
                    disconnectingUi()
                    disconnectFromVpn()
                } else {
                    connectingUi()
                    // The SDK state is checked again, so a session that is already connected is
                    // shut down instead of started a second time.
                    if (VPNSDK.isVpnActive()) {
                        disconnectFromVpn()
                    } else {
                        connectToVpn()
                    }
                }
            }
        }

    }


    /**
     * The idle state. handleIdleStatus and handleError both call it, so any failure makes the
     * button clickable again.
     */
    internal fun connectUi() {
        binding.btnConnect.setTextColor(ContextCompat.getColor(this@MainActivity, R.color.colorWhite))
        binding.tvStatus.text = getString(R.string.text_tap_to_connect)
        binding.btnConnect.text = getString(R.string.text_connect)
        binding.btnConnect.setBackgroundResource(R.drawable.btn_connect_bg)
        binding.btnConnect.isClickable = true
        binding.btnConnect.isFocusable = true
    }

    /**
     * Shares the background and the disabled button with disconnectingUi; only the button text
     * differs.
     */
    private fun connectingUi() {
        binding.btnConnect.setTextColor(ContextCompat.getColor(this@MainActivity, R.color.colorPrimary))
        binding.btnConnect.text = getString(R.string.text_connecting)
        binding.tvStatus.text = getString(R.string.please_wait)
        binding.btnConnect.setBackgroundResource(R.drawable.btn_connecting_bg)
        binding.btnConnect.isClickable = false
        binding.btnConnect.isFocusable = false
    }

    private fun disconnectingUi() {
        binding.btnConnect.setTextColor(ContextCompat.getColor(this@MainActivity, R.color.colorPrimary))
        binding.btnConnect.text = getString(R.string.text_disconnecting)
        binding.tvStatus.text = getString(R.string.please_wait)
        binding.btnConnect.setBackgroundResource(R.drawable.btn_connecting_bg)
        binding.btnConnect.isClickable = false
        binding.btnConnect.isFocusable = false
    }

    /**
     * Keeps the button clickable, so the next tap takes the disconnect branch of onClick.
     */
    private fun connectedUi() {
        binding.btnConnect.setTextColor(ContextCompat.getColor(this@MainActivity, R.color.colorWhite))
        binding.btnConnect.text = getString(R.string.text_disconnect)
        binding.tvStatus.text = getString(R.string.text_connected)
        binding.btnConnect.setBackgroundResource(R.drawable.btn_connected_bg2)
        binding.btnConnect.isClickable = true
        binding.btnConnect.isFocusable = true
    }

    /**
     * Connects to the server chosen on the country screen, over TCP to its port, with the IPv6
     * leak protection on and the kill switch off. With none chosen ("Fastest server"), the first
     * server of the free list is used, and not stored as the choice.
     */
    private fun connect() {
        // An empty stored IP means no server was chosen. The server list is fetched by geo and the
        // first entry is used; when that entry has no tcpPorts, "443" is used. A stored but empty
        // port also falls back to "443".
        if (sharedPrefManager.getServerIp().isEmpty()) {
            VPNSDK.CmdProc(OVS_CMD_GET_SERVLIST_BYGEO, { _: Int, error: Int, retval: Any? ->
                if (error != 0) handleError(error)
                else (retval as List<ServerInfo>)[0].let { connect(it.serverIP, it.tcpPorts?.get(0) ?: "443") }
            }, false)
        } else connect(sharedPrefManager.getServerIp(), sharedPrefManager.getPort().ifEmpty { "443" })
    }

    /**
     * The callback is null, so the outcome reaches this activity only through onNotify.
     */
    private fun connect(serverIp: String, port: String) {
        VPNSDK.CmdProc(OVS_CMD_CONNECT, null, serverIp, "tcp", port, 1, 0)
        // The periodic UI refresh starts once the connection has been asked for.
        startUIUpdateTask()
    }

    /**
     * Same as connect(), but the apps in smartProxyApps are kept out of the tunnel.
     */
    private fun connect(smartProxyApps: ArrayList<String>?) {
        // The packages are joined with ";", so ["a.b", "c.d"] becomes "a.b;c.d", and a null list
        // sends "". The command goes out before connect() so the list is already set when the
        // connect command is issued.
        VPNSDK.CmdProc(OVS_CMD_DISALLOW_PACKAGES, null, smartProxyApps?.joinToString(";") ?: "")
        connect()
    }

    /**
     * The callback ignores its error value. The UI goes idle and the refresh loop stops whatever
     * the result.
     */
    private fun disconnectFromVpn() {
        VPNSDK.CmdProc(OVS_CMD_DISCONNECT, { _: Int, _: Int, _: Any? ->
            // The UI returns to the idle state before anything else happens.
            handleIdleStatus()
            stopUIUpdateTask()
        })
    }

    private fun isConnected(): Boolean = connected

    /**
     * Counts a pending connect as running, so a tap while connecting takes the disconnect branch.
     */
    private fun isRunning(): Boolean = connected || connecting

    private fun setConnected(value: Boolean) {
        connected = value
    }

    private fun setConnecting(value: Boolean) {
        connecting = value
    }

    /**
     * Sends the stored email and password. On an error, a status request brings the UI back in
     * line, the error is reported and no connect is tried.
     */
    private fun loginToVpn(smartProxyApps: ArrayList<String>? = null) {
        VPNSDK.CmdProc(OVS_CMD_LOGIN, { _: Int, error: Int, retval: Any? ->
            if (error != 0) {
                updateUI()
                handleError(error)
                return@CmdProc
            }
            // The plan name decides premium, as at sign-in. The premium flag is written to prefs
            // and to the activity state together.
            val name = (retval as Map<String, String>)["name"].toString()
            // A missing "name" key turns into the string "null" through toString(), so that case
            // is treated as free as well. For example, "Non-premium" gives false and any other
            // non-empty name gives true.
            sharedPrefManager.setVipUpdate(!(name.equals("Non-premium", true) || name.isEmpty() || name.equals("null", true)))
            setPremiumUser(sharedPrefManager.isVipUpdate())
            sharedPrefManager.setUserLoggedIn(true)

            // Passes smartProxyApps on, so the login path ends at the same connect overload as the
            // direct path.
            if (smartProxyApps == null) connect() else connect(smartProxyApps)
        }, sharedPrefManager.getUserEmail(), sharedPrefManager.getUserPassword())
    }

    override fun onBackPressed() {
        // With the drawer open, Back only closes it; otherwise the activity handles Back as usual.
        if (binding.drawerLayout.isDrawerOpen(binding.navigationView))
            binding.drawerLayout.closeDrawer(Gravity.START)
        else
            super.onBackPressed()
    }

    override fun onPause() {
        super.onPause()
        // Stops polling while the screen is not visible. onResume restarts the loop only if the
        // VPN is active.
        stopUIUpdateTask()
    }

    override fun onResume() {
        super.onResume()
        // Only a connected state is handled here. Any other state is left to the notifications
        // that onStart() registers for.
        if (VPNSDK.isVpnActive()) {
            connectedUi()
            // Setting the flag here makes the button's isRunning check pick disconnect after the
            // screen comes back.
            setConnected(true)
            startUIUpdateTask()
            checkRemainingTraffic()
        }

    }

    override fun onStart() {
        super.onStart()

        updateMenuUi()
        // The SDK reports state changes and byte counts to this activity while it is visible.
        VPNSDK.InitOVSCore(this, this)
        // Asks the SDK for byte counts, which arrive as OVS_NOTIFY_VPN_IOCOUNT and feed
        // onTrafficUpdate.
        VPNSDK.CmdProc(OVS_CMD_SET_IOCOUNT, null, true)

        if (isPremium()) {
            // INVISIBLE, unlike GONE, keeps the space of the ad and the animation, so the layout
            // does not move for premium users.
            binding.adView.visibility = View.INVISIBLE
            binding.animationView.visibility = View.INVISIBLE
            binding.ivCrown.visibility = View.VISIBLE
        } else {
            binding.adView.visibility = View.VISIBLE
            binding.animationView.visibility = View.VISIBLE
            binding.ivCrown.visibility = View.GONE
        }
    }

    private fun connectToVpn() {
        // A user who signed in at the splash connects directly; otherwise the stored account logs
        // in first.
        if (sharedPrefManager.isUserLoggedIn()) {
            connect()
        } else {
            loginToVpn()
        }
    }

    /**
     * The entry point for a connect that keeps the given apps out of the tunnel. It follows the
     * same logged-in check as the no-argument overload.
     */
    internal fun connectToVpn(smartProxyApps: ArrayList<String>) {
        if (sharedPrefManager.isUserLoggedIn()) {
            connect(smartProxyApps)
        } else {
            loginToVpn(smartProxyApps)
        }
    }

    /**
     * An empty code shows the optimal icon and the fastest-server label. Any other code shows the
     * flag, built from the flag_url string with the code filled in, and the stored server name.
     */
    internal fun setCurrentServerData(cCode: String) {
        var country = getString(R.string.text_fastest_server)
        if (cCode == "") {
            binding.ivFlag.visibility = View.INVISIBLE
            binding.ivOptimal.visibility = View.VISIBLE
        } else {
            binding.ivOptimal.visibility = View.INVISIBLE
            binding.ivFlag.visibility = View.VISIBLE
            // The name is the one the country screen returned with this flag.
            country = sharedPrefManager.getServerName()
            ImageLoader.loadImage(binding.ivFlag, getString(R.string.flag_url, cCode), R.drawable.flag)
        }
        binding.tvCountryName.text = country
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful return from the country screen is handled; any other result or request
        // code is ignored.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CHOOSE_COUNTRY) {
            if (isConnected()) {
                try {
                    // Passing 0 as the duration is Snackbar.LENGTH_LONG. If styling the snackbar
                    // throws, for example on the cast of snackbar_text, the catch shows the same
                    // text as a Toast.
                    val snackbar =
                        Snackbar.make(binding.consContainer, getString(R.string.pleas_disconnect_vpn), 0)
                    val snackbarLayout = snackbar.view
                    val textView =
                        snackbarLayout.findViewById(R.id.snackbar_text) as TextView
                    textView.setTextColor(Color.WHITE);
                    snackbarLayout.setBackgroundColor(
                        ContextCompat.getColor(
                            this@MainActivity,
                            R.color.colorPrimary
                        )
                    )
                    snackbar.show()
                } catch (e: Exception) {
                    Toast.makeText(
                        this, getString(R.string.pleas_disconnect_vpn), Toast.LENGTH_LONG
                    ).show()
                }

            } else {
                // Results without a "flag" extra change nothing. Other missing extras are stored
                // as "", and an empty IP later makes connect() fall back to the geo list.
                if (data != null) {
                    val code = data.getStringExtra("flag")
                    if (code != null) {
                        sharedPrefManager.setServerIp(data.getStringExtra("serverIP") ?: "")
                        sharedPrefManager.setPort(data.getStringExtra("port") ?: "")
                        sharedPrefManager.setServerName(data.getStringExtra("serverName") ?: "")
                        sharedPrefManager.setServerFlag(code)
                        sharedPrefManager.setServerWgPublic(data.getStringExtra("wg_public") ?: "")
                        sharedPrefManager.setIpv6Prefix(data.getStringExtra("ipv6Prefix") ?: "")
                        sharedPrefManager.setHostName(data.getStringExtra("hostName") ?: "")
                        setCurrentServerData(code!!)
                        // Choosing a server while idle starts the connection right away.
                        connectToVpn()
                    }
                }
            }
        }
    }

    /**
     * Returns true below API 23, for a null context or for an empty permission list. Otherwise it
     * returns false at the first permission that is not granted.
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
        // Clearing first means repeated calls from connect and onResume never stack two chains.
        // post runs the first pass at once rather than after 10 s.
        stopUIUpdateTask()
        mUIHandler.post(mUIUpdateRunnable)
    }

    protected fun stopUIUpdateTask() {
        mUIHandler.removeCallbacks(mUIUpdateRunnable)
    }


    /**
     * Shared by the disconnect callback and the DISCONNECTED state. It resets both flags unless
     * forReconnecting asks for this one status to be skipped.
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

    /**
     * State changes and byte counts from the SDK: 3 connecting, 4 connected, 5 disconnected,
     * 6 failed, 7 dropped, 8 the answer to GET_STATUS, 0x13 the byte counts.
     */
    override fun onNotify(code: Int, error: Int, extra: Any?) {
        when (code) {
            OVS_NOTIFY_CODES.OVS_NOTIFY_VPN_CONNECTING -> updateUI(VPNSDK.VPN_NOTIFY_STATUS.VPN_NOTIFY_CONNECTING)
            OVS_NOTIFY_CODES.OVS_NOTIFY_VPN_CONNECTED -> updateUI(VPNSDK.VPN_NOTIFY_STATUS.VPN_NOTIFY_CONNECTED)
            OVS_NOTIFY_CODES.OVS_NOTIFY_VPN_DISCONNECTED -> {
                updateUI(VPNSDK.VPN_NOTIFY_STATUS.VPN_NOTIFY_DISCONNECTED)
                // A clean disconnect, with error 0, shows no message.
                if (error != 0) handleError(error)
            }
            OVS_NOTIFY_CODES.OVS_NOTIFY_VPN_CONNECT_FAILED, OVS_NOTIFY_CODES.OVS_NOTIFY_VPN_ABNOMARLY_DISCONNECTED -> {
                updateUI(VPNSDK.VPN_NOTIFY_STATUS.VPN_NOTIFY_DISCONNECTED)
                // With error 0 the notify code itself is passed on, so an abnormal drop reaches
                // the OVS_NOTIFY_VPN_ABNOMARLY_DISCONNECTED branch of handleError and shows
                // connection_vpn_lost.
                handleError(if (error != 0) error else code)
            }
            // The GET_STATUS answer carries the state under "VPN_Status". A non-zero error leaves
            // the UI unchanged.
            OVS_NOTIFY_CODES.OVS_NOTIFY_GET_STATUS -> if (error == 0) updateUI(((extra as Map<*, *>)["VPN_Status"] as Number).toInt())
            OVS_NOTIFY_CODES.OVS_NOTIFY_VPN_IOCOUNT -> onTrafficUpdate(extra as Map<*, *>)
        }
    }

    /** Adds the bytes moved since the last count to the day's download and upload totals. */
    private fun onTrafficUpdate(counts: Map<*, *>) {
        // Both values must arrive as Numbers; each is added to the stored total before the limit
        // is checked again.
        sharedPrefManager.setDownloaded(sharedPrefManager.getDownloaded() + (counts["speed_in"] as Number).toLong())
        sharedPrefManager.setUploaded(sharedPrefManager.getUploaded() + (counts["speed_out"] as Number).toLong())
        checkRemainingTraffic()
    }

    /**
     * Changes no view itself. The status comes back later through onNotify as
     * OVS_NOTIFY_GET_STATUS.
     */
    private fun updateUI() {
        VPNSDK.CmdProc(OVS_CMD_GET_STATUS, null)
    }

    @SuppressLint("SetTextI18n")
    private fun updateUI(vpnState: Int) {
        // Every state other than disconnected and connected, such as connecting, goes to the last
        // branch.
        when (vpnState) {
            VPNSDK.VPN_NOTIFY_STATUS.VPN_NOTIFY_DISCONNECTED -> {
                handleIdleStatus()
            }
            VPNSDK.VPN_NOTIFY_STATUS.VPN_NOTIFY_CONNECTED -> {
                setCurrentServerData(sharedPrefManager.getServerFlag())
                connectedUi()
                setConnected(true)

                setConnecting(true)
            }
            else -> {
                setConnected(false)
                setConnecting(true)
                connectingUi()
            }
        }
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

    /**
     * The traffic left today is the free limitation less what was downloaded and uploaded; the
     * totals start again on a new day.
     */
    private fun remainingTraffic(): Long {
        // Compares only the day of the year. For example, a stored 45 and today 46 reset both
        // totals to zero before the subtraction.
        val today = Calendar.getInstance().get(Calendar.DAY_OF_YEAR)
        if (sharedPrefManager.getLastDay() != today) {
            sharedPrefManager.setLastDay(today)
            sharedPrefManager.setDownloaded(0)
            sharedPrefManager.setUploaded(0)
        }
        // For example, a limit of 500 with 300 down and 250 up gives -50. Any result of 0 or less
        // counts as used up.
        return sharedPrefManager.getFreeLimitation() - sharedPrefManager.getDownloaded() - sharedPrefManager.getUploaded()
    }

    /**
     * Called every 10 s by the refresh loop and on each byte count. The dialog appears only for a
     * free user with no traffic left, and only while the activity is still alive, so a finished
     * window never shows it.
     */
    private fun checkRemainingTraffic() {
        // isPremium() is tested first, so for premium users remainingTraffic(), and with it the
        // daily reset, is never reached here.
        if (!isPremium() && remainingTraffic() <= 0 && !isFinishing() && !isDestroyed()) {
            // The tunnel is shut down before the dialog is shown.
            disconnectFromVpn()
            showLimitedDialog()
        }
    }

    /**
     * Logs an "error_vpn" analytics event with the stored flag and "Error: <code>", resets the
     * button, then shows a message for the code. The open modifier lets a subclass replace this
     * handling.
     */
    open fun handleError(error: Int) {
        val vpnLaunchBundle = Bundle()
        vpnLaunchBundle.putString("country", sharedPrefManager.getServerFlag())
        vpnLaunchBundle.putString("error", "Error: $error")
        firebaseAnalytics.logEvent("error_vpn", vpnLaunchBundle)

        connectUi()

        when (error) {
            OVS_ERROR_CODES.OVS_ERR_INTERNET_DISCONNECTED -> showMessage(getString(R.string.text_check_intenet_connection))
            OVS_ERROR_CODES.OVS_ERR_NO_PERMISSION -> showMessage(getString(R.string.cancel_permission))
            OVS_ERROR_CODES.OVS_ERR_LOGIN_FAILED, OVS_ERROR_CODES.OVS_ERR_NOT_AUTHORIZED -> showMessage("User unauthorized")
            OVS_ERROR_CODES.OVS_ERR_NO_ACTIVE_PLAN -> showMessage(getString(R.string.trafic_exceeded))
            // A notify code sits among the error codes because onNotify passes the code itself
            // when the error is 0.
            OVS_NOTIFY_CODES.OVS_NOTIFY_VPN_ABNOMARLY_DISCONNECTED -> showMessage(getString(R.string.connection_vpn_lost))
            else -> showMessage(getString(R.string.error_vpn_transport))
        }
    }

    private fun chooseServer() {
        // Only a connected state blocks the choice. While connecting, isConnected() is false and
        // the country screen still opens.
        if (isConnected()) {
            try {
                val snackbar =
                    Snackbar.make(binding.consContainer, getString(R.string.pleas_disconnect_vpn), 0)
                val snackbarLayout = snackbar.view
                val textView =
                    snackbarLayout.findViewById(R.id.snackbar_text) as TextView
                textView.setTextColor(Color.WHITE);
                snackbarLayout.setBackgroundColor(
                    ContextCompat.getColor(
                        this@MainActivity,
                        R.color.colorPrimary
                    )
                )
                snackbar.show()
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
     * A SecurityException is swallowed, and the drawer closes either way.
     */
    private fun openUrl(url: String) {
        try {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse(url)
            startActivity(intent)
        } catch (exception: SecurityException) {
        }
        binding.drawerLayout.closeDrawer(Gravity.START)
    }

    private fun setDrawerMenuListeners() {
        // Registers this activity as the drawer listener. The values shown in the drawer and the
        // click handlers are set below.
        binding.drawerLayout.addDrawerListener(this)

        binding.tvAppVersion.text = "1.5.8"

        binding.tvBecomeVip.setOnClickListener {
            startActivity(Intent(this, PurchaseActivity::class.java))
            binding.drawerLayout.closeDrawer(Gravity.START)
        }

        // Each icon forwards to its text view's performClick, so both run one handler.
        binding.ivBecomeVip.setOnClickListener {
            binding.tvBecomeVip.performClick()
        }

        binding.btnUpgrade.setOnClickListener {
            binding.tvBecomeVip.performClick()
        }
        binding.tvAboutApp.setOnClickListener {
            startActivity(Intent(this, AboutActivity::class.java))
            binding.drawerLayout.closeDrawer(Gravity.START)
        }
        binding.ivAboutApp.setOnClickListener {
            binding.tvAboutApp.performClick()
        }
        binding.tvContactUs.setOnClickListener {
            startActivity(Intent(this, ContactUsActivity::class.java))
            binding.drawerLayout.closeDrawer(Gravity.START)
        }
        binding.ivContactUs.setOnClickListener {
            binding.tvContactUs.performClick()
        }
        binding.tvShareWithFriends.setOnClickListener {
            shareTheApp()
            binding.drawerLayout.closeDrawer(Gravity.START)
        }
        binding.ivShareWithFriends.setOnClickListener {
            binding.tvShareWithFriends.performClick()
        }
        binding.tvPrivacyPolicy.setOnClickListener {
            startActivity(Intent(this, PrivacyActivity::class.java))
            binding.drawerLayout.closeDrawer(Gravity.START)
        }
        binding.ivPrivacyPolicy.setOnClickListener {
            binding.tvPrivacyPolicy.performClick()
        }

        binding.tvChangeLanguage.setOnClickListener {
            startActivity(Intent(this, LanguagesActivity::class.java))
            binding.drawerLayout.closeDrawer(Gravity.START)
        }
        binding.ivChangeLanguage.setOnClickListener {
            binding.tvChangeLanguage.performClick()
        }

        binding.tvRateUs.setOnClickListener {
            openUrl("https://play.google.com/store/apps/details?id=$packageName")
            // The flag is set once the store link has been opened, and updateMenuUi hides the rate
            // entries on the next onStart.
            sharedPrefManager.setRateBefore(true)
        }
        binding.tvRateUsDesc.setOnClickListener {
            binding.tvRateUs.performClick()
        }
        binding.ivRateUs.setOnClickListener {
            binding.tvRateUs.performClick()
        }
        binding.tvFollowUs.setOnClickListener {
            openUrl("https://www.facebook.com/examplepage")
        }
        binding.ivFollowUs.setOnClickListener {
            binding.tvFollowUs.performClick()
        }
    }


    private fun shareTheApp() {
        var sharingText = getString(R.string.text_share)
        // The store link for this package fills the placeholder in text_share.
        sharingText = String.format(sharingText, "https://play.google.com/store/apps/details?id=" + packageName)
        val intent = Intent()
        intent.action = Intent.ACTION_SEND
        intent.putExtra(Intent.EXTRA_TEXT, sharingText)
        intent.type = "text/plain"
        startActivity(intent)
    }

    private fun showLimitedDialog() {

        // The dialog is built once. It cannot be cancelled by Back or by touching outside, so it
        // closes only through its two buttons.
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
            // Looks up the platform title divider by name; when the dialog, its context or its
            // resources are null, no lookup is done.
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
                // createTryNowIntent(true) builds the intent, and setClass then points it at
                // PurchaseActivity.
                startActivity(PurchaseActivity.createTryNowIntent(true).setClass(this, PurchaseActivity::class.java))
                dialogLimited?.dismiss()

            }
        }
        // checkRemainingTraffic can run every 10 s and on each byte count, so this check keeps an
        // open dialog from being shown again.
        if (dialogLimited?.isShowing() == true)
            return
        if (!isFinishing() && !isDestroyed())
            dialogLimited?.show()

    }

    private fun getOffer() {
        // Sets a minimum fetch interval of 3600 s, but the fetch below passes its own expiration
        // of 12 * 60 = 720 s.
        val mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance()
        val configSettings = FirebaseRemoteConfigSettings.Builder()
            .setMinimumFetchIntervalInSeconds(3600)
            .build()
        mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings)
        mFirebaseRemoteConfig.setDefaultsAsync(R.xml.remote_config_defaults)
        val cacheExpiration: Long = 12 * 60
        mFirebaseRemoteConfig.fetch(cacheExpiration).addOnCompleteListener(
            OnCompleteListener<Void?> { task ->
                if (!task.isSuccessful) {
                    return@OnCompleteListener
                }
                // Activating first makes getString read the fetched values rather than the
                // defaults.
                mFirebaseRemoteConfig.activate()
                val from_php = mFirebaseRemoteConfig.getString("try_for_free")
                sharedPrefManager.setTryForFree(from_php)
            })
    }

}
