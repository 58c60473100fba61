/*
 * Runs the startup sequence: bindView initialises the VPN SDK, loads an app-open ad for
 * non-premium users and copies remote config values into sharedPrefManager. Once the SDK's API
 * domain is set, the user is signed in, either with stored credentials or by registering a
 * device-based guest account and then logging in with it. A successful login stores plan and token
 * data and decides premium status, after which setDefaultLanguage and showAdIfAvailable lead to
 * MainActivity. A failed step opens a reusable dialog whose buttons retry the guest signup or
 * close the app, and onDestroy shuts the SDK down unless MainActivity is already active.
 */
package com.lordanor.firevpn.ui.activity.splash

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import com.google.android.gms.tasks.Task
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import com.renlalin.vpnsdk.VPNSDK.CmdProc
import com.renlalin.vpnsdk.VPNSDK.OVS_CMD_CODES.OVS_CMD_ADD_CLIENT
import com.renlalin.vpnsdk.VPNSDK.OVS_CMD_CODES.OVS_CMD_GET_STATUS
import com.renlalin.vpnsdk.VPNSDK.OVS_CMD_CODES.OVS_CMD_LOGIN
import com.renlalin.vpnsdk.VPNSDK.OVS_CMD_CODES.OVS_CMD_SET_API_DOMAIN
import com.renlalin.vpnsdk.VPNSDK.OVS_CMD_CODES.OVS_CMD_SET_IOCOUNT
import com.renlalin.vpnsdk.VPNSDK.OVS_CMD_CODES.OVS_CMD_SET_LOGGING
import com.renlalin.vpnsdk.VPNSDK.CommandNotifyCB
import com.renlalin.vpnsdk.VPNSDK.FinalizeOVSCore
import com.renlalin.vpnsdk.VPNSDK.InitOVSCore
import com.lordanor.firevpn.MainActivity
import com.lordanor.firevpn.R
import com.lordanor.firevpn.application.MainApplication
import com.lordanor.firevpn.application.MainApplication.OnShowAdCompleteListener
import com.lordanor.firevpn.databinding.ActivitySplashBinding
import com.lordanor.firevpn.ui.base.BaseActivity
import java.util.Locale
import locale.setLocale
import utils.defaultLanguage
import utils.getDeviceInfo

@SuppressLint("CustomSplashScreen")
class SplashActivity : BaseActivity<ActivitySplashBinding>(ActivitySplashBinding::inflate),
    CommandNotifyCB {
    /**
     * Set only by the delayed start path in initOVS; onDestroy uses both fields to cancel a post
     * that is still pending.
     */
    private var runnable: Runnable? = null
    private var handler: Handler? = null


    private fun fetchRemoteData() {
        val remoteConfig: FirebaseRemoteConfig = FirebaseRemoteConfig.getInstance()

        // Other fetches reuse cached values younger than an hour, but the fetch below passes its
        // own 720-second limit.
        val configSetting = FirebaseRemoteConfigSettings.Builder()
            .setMinimumFetchIntervalInSeconds(3600)
            .build()

        remoteConfig.setConfigSettingsAsync(configSetting)
        // The values in remote_config_defaults are what getString and getLong return for keys the
        // fetched config lacks.
        remoteConfig.setDefaultsAsync(R.xml.remote_config_defaults)


        remoteConfig.fetch(720)
            .addOnCompleteListener { task: Task<Void> ->
                if (task.isSuccessful) {
                    // The reads below start once activate() has completed.
                    remoteConfig.activate().addOnCompleteListener {
                        sharedPrefManager.setTryForFree(remoteConfig.getString("try_for_free"))
                        // free_limitation is scaled by 1024 × 1024 before it is stored, so a
                        // remote value of 500 is saved as 524,288,000.
                        sharedPrefManager.setFreeLimitation(
                            remoteConfig.getLong("free_limitation") * 1024L * 1024L
                        )
                        sharedPrefManager.setUpgradePlan(remoteConfig.getString("upgrade_plan"))
                    }
                }
            }.addOnFailureListener {
                // Fetch failures are ignored; the defaults stay in use
            }
    }


    @SuppressLint("SetTextI18n")
    private fun initOVS() {
        InitOVSCore(this, this)
        // The later SDK commands run only inside this callback; a non-zero error here skips login
        // and shows the failure dialog.
        CmdProc(
            OVS_CMD_SET_API_DOMAIN, { _: Int, error: Int, extra: Any? ->
                if (error == 0) {
                    CmdProc(OVS_CMD_SET_LOGGING, null, "enable")
                    CmdProc(OVS_CMD_GET_STATUS, null)
                    CmdProc(OVS_CMD_SET_IOCOUNT, null, true)

                    // An empty stored email means there is no account yet, so a guest account is
                    // created; otherwise the stored email and password are reused.
                    if (sharedPrefManager.getUserEmail().isEmpty()) {
                        signupAsGuest()
                    } else if (sharedPrefManager.isUserLoggedIn() || sharedPrefManager.getUserEmail().isNotEmpty()) {
                        login(
                            sharedPrefManager.getUserEmail(),
                            sharedPrefManager.getUserPassword()
                        )
                    } else {
                        runnable = Runnable {
                            setDefaultLanguage()
                            showAdIfAvailable(this)
                        }
                        handler = Handler(Looper.myLooper()!!)
                        handler!!.postDelayed(runnable!!, 2500)
                    }
                } else {
                    showLoginFailedDialog()
                }
            },
            "api.service.example",
            "YOUR_API_KEY"
        )
    }

    private fun login(email: String, password: String) {
        try {
            binding.progressSplash.visibility = View.VISIBLE
        } catch (e: NullPointerException) {
        }
        // The callback's third argument is read as a map holding name, long_token and product_id.
        CmdProc(OVS_CMD_LOGIN, { _: Int, error: Int, retval: Any? ->
            if (error == 0) {
                val returnData = retval as Map<String, String>
                val name = returnData["name"].toString()
                sharedPrefManager.setUserEmail(email)
                sharedPrefManager.setUserPassword(password)
                sharedPrefManager.setPlanName(returnData["name"].toString())
                sharedPrefManager.setLongToken(returnData["long_token"].toString())
                sharedPrefManager.setPlanId(returnData["product_id"].toString())
                // toString on a missing name yields "null", so premium is granted only when the
                // name is present and is neither "Non-premium" nor "null", ignoring case; "Gold"
                // gives true, "non-premium" gives false.
                sharedPrefManager.setVipUpdate(!(name.equals("Non-premium", true) || name.isEmpty() || name.equals("null",true)))
                setPremiumUser(sharedPrefManager.isVipUpdate())
                sharedPrefManager.setUserLoggedIn(true)
                setRCUserData()
                setDefaultLanguage()
                showAdIfAvailable(this)
            } else {
                // setUserLoggedIn(true) is written only after a successful login, so a user who
                // logged in before and still has an email goes on to the app with the stored data;
                // anyone else sees the failure dialog.
                if (!sharedPrefManager.isUserLoggedIn() || sharedPrefManager.getUserEmail()
                        .isEmpty()
                ) {
                    showLoginFailedDialog()
                } else {
                    setDefaultLanguage()
                    showAdIfAvailable(this)
                }
            }
        }, email, password)
    }

    override fun onNotify(i: Int, error: Int, extra: Any?) {
    }

    private fun onUserCreated(error: Int, email: String, password: String) {
        // Error code 9 is handled like success: the signup event is logged and the same
        // credentials are used to log in.
        if (error == 0) {
            //Analytics - SIGNUP-NEW
            val bundle = Bundle()
            firebaseAnalytics.logEvent("NEW_SIGNUP", bundle)
            login(email, password)
        } else if (error == 9) {
            val bundle = Bundle()
            firebaseAnalytics.logEvent("NEW_SIGNUP", bundle)
            login(email, password)
        } else {
            showLoginFailedDialog()
        }
    }

    private fun setDefaultLanguage() {
        //Set Default Language
        val defaultLanguage: String? = MainApplication.getInstance()
            .prefs.getString("pref_current_language", defaultLanguage())
        // The stored pref_current_language takes priority, falling back to defaultLanguage();
        // currentLanguage is used only if the stored value is null.
        setLocale(this, Locale(defaultLanguage ?: currentLanguage.language))
    }

    private fun showAdIfAvailable(activity: Activity) {
        // Premium users skip the app-open ad and go straight to MainActivity; finishAffinity
        // removes the splash and any activities below it in the task.
        if (isPremiumUser) {
            startActivity(Intent(this, MainActivity::class.java))
            finishAffinity()
            return
        }

        // For other users, MainActivity is started only from onComplete, once the ad manager
        // reports that the ad flow has finished.
        MainApplication.getInstanceOrNull()?.appOpenAdManager?.showAd(
            activity = activity, object : OnShowAdCompleteListener {
                override fun onComplete() {
                    startActivity(Intent(this@SplashActivity, MainActivity::class.java))
                    finishAffinity()
                }
            })
    }


    private fun showLoginFailedDialog() {
        //Analytics - SPLASH_ERROR
        firebaseAnalytics.logEvent("SPLASH_ERROR", null)

        try {
            binding.progressSplash.visibility = View.GONE
        } catch (e: NullPointerException) {
        }

        // The dialog is built once and reused, so repeated failures only show it again; its
        // listeners are attached only on that first build.
        if (dialogRestoreFailed == null) {
            dialogRestoreFailed = Dialog(this, R.style.MyAlertDialogStyle)
            dialogRestoreFailed?.window?.setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            dialogRestoreFailed?.window?.setWindowAnimations(R.style.DialogAnimationPopup)
            dialogRestoreFailed?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            dialogRestoreFailed?.setCanceledOnTouchOutside(false)
            dialogRestoreFailed?.setCancelable(false)

            // getIdentifier looks up the platform title divider by name; when it is found, it is
            // made transparent so no line shows above the custom content.
            val titleDivider: View? =
                dialogRestoreFailed?.context?.resources?.getIdentifier("android:id/titleDivider",
                    null,
                    null,
                )?.let { dialogRestoreFailed?.findViewById(it) }

            if (titleDivider != null) {
                try {


                    titleDivider.setBackgroundColor(Color.TRANSPARENT)
                } catch (e: NullPointerException) {
                }
            }

            dialogRestoreFailed?.setContentView(R.layout.dialog_login)

            val btnTryNow: Button =
                dialogRestoreFailed!!.findViewById(R.id.btnTryNow)
            val btnCancel: Button =
                dialogRestoreFailed!!.findViewById(R.id.btnCancel)


            btnCancel.setOnClickListener {
                dialogRestoreFailed?.dismiss()

                finishAffinity()
            }

            // Try now restarts from signupAsGuest, which logs in directly if an email is already
            // stored, so a retry for a saved user does not register another guest account.
            btnTryNow.setOnClickListener {
                dialogRestoreFailed?.dismiss()

                signupAsGuest()
            }
        }

        if (dialogRestoreFailed?.isShowing == true) {
            return
        }
        // Showing a dialog for a finishing or destroyed activity fails, so the show is skipped in
        // that case.
        if (!this.isFinishing && !this.isDestroyed)
            dialogRestoreFailed?.show()
    }


    private fun signupAsGuest() {
        try {
            binding.progressSplash.visibility = View.VISIBLE
        } catch (e: NullPointerException) {
        }
        if (sharedPrefManager.getUserEmail().isNotEmpty()) {
            login(sharedPrefManager.getUserEmail(), sharedPrefManager.getUserPassword())
            return
        }
        val email = "vpn${
            deviceId.ifEmpty {
                System.currentTimeMillis()
            }
        }v10@guest.example"
        // ADD_CLIENT reports its result code in the callback's second argument, which
        // onUserCreated treats as the error.
        CmdProc(OVS_CMD_ADD_CLIENT,
            { _: Int, retval: Int, _: Any? ->
                onUserCreated(retval, email, "GUEST_PASSWORD_PLACEHOLDER")
            },
            email, "GUEST_PASSWORD_PLACEHOLDER",
            getDeviceInfo(this), "np")
    }


    override fun bindView(bundle: Bundle?) {
        initOVS()
        initAdmob()

        // The ad is loaded early so it can be ready by the time login completes; premium users
        // skip the load.
        if (!isPremiumUser) {
            MainApplication.getInstanceOrNull()?.appOpenAdManager?.loadAd(this)
        }

        fetchRemoteData()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The main screen, started before this one ends, has taken the SDK's receivers over
        if (!MainActivity.isActive()) FinalizeOVSCore()
        // Cancels the delayed start if it is still queued, so it cannot open MainActivity after
        // the splash is gone.
        if (runnable != null && handler != null)
            handler!!.removeCallbacks(runnable!!)
    }
}
