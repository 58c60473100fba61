/*
 * The constructor takes the binding's inflate function, and onCreate sets up preferences,
 * analytics and the premium flag before the binding exists. Premium state is one companion-object
 * flag that all instances read, and it is reloaded from preferences whenever any screen is
 * created. A loading dialog is built lazily per activity, and helpers gate ad setup and billing
 * attributes.
 */
package com.lordanor.firevpn.ui.base

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import androidx.appcompat.app.AppCompatActivity
import androidx.viewbinding.ViewBinding
import app.prefs.AppPreferences
import com.google.android.gms.ads.MobileAds
import com.google.firebase.analytics.FirebaseAnalytics
import com.lordanor.firevpn.R
import com.revenuecat.purchases.Purchases
import locale.LocaleHelper
import java.util.Locale

/**
 * Base of every screen: inflates the screen's binding, sets it as content and hands over to
 * bindView. It holds the preferences, analytics, the premium state and the dialogs the screens
 * share.
 */
abstract class BaseActivity<VB : ViewBinding>(private val inflate: (LayoutInflater) -> VB) : AppCompatActivity() {
    lateinit var binding: VB
    lateinit var sharedPrefManager: AppPreferences
    lateinit var firebaseAnalytics: FirebaseAnalytics
    var dialogRestoreFailed: Dialog? = null
    var dialogPurchaseSucces: Dialog? = null
    var dialogRestoreSuccess: Dialog? = null
    private var dialogLoading: Dialog? = null

    /**
     * Reads the shared companion flag, so it always matches isPremium() and every other screen's
     * value.
     */
    val isPremiumUser: Boolean
        get() = isVipUser()

    /** The device's ANDROID_ID, or empty when the platform gives none. */
    val deviceId: String
        get() = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID) ?: ""

    val currentLanguage: Locale
        get() = LocaleHelper.currentLocale(this) ?: Locale.getDefault()

    abstract fun bindView(savedInstanceState: Bundle?)


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        sharedPrefManager = AppPreferences(this)
        firebaseAnalytics = FirebaseAnalytics.getInstance(this)
        // Preferences must exist first; this overwrites the shared flag with the stored value on
        // each screen creation, so a value set only through setPremiumUser lasts until the next
        // one.
        setVipUser(sharedPrefManager.isVipUpdate())
        binding = inflate(layoutInflater)
        setContentView(binding.root)
        // bindView runs last, so subclasses may use binding, preferences and analytics inside it.
        bindView(savedInstanceState)
    }

    fun isPremium(): Boolean = isVipUser()

    fun setPremiumUser(premium: Boolean) {
        setVipUser(premium)
    }

    fun initAdmob() {
        // The ads SDK is initialized only for non-premium users, judged by the flag at call time.
        if (!isPremiumUser) MobileAds.initialize(this) {}
    }

    /** Tells the billing service which VPN account and plan this user has. */
    fun setRCUserData() {
        Purchases.sharedInstance.setAttributes(
            mapOf("email" to sharedPrefManager.getUserEmail(), "plan" to sharedPrefManager.getPlanName())
        )
    }

    fun showProgress() {
        // The dialog is built once and reused; later calls only show it again.
        if (dialogLoading == null) {
            dialogLoading = Dialog(this, R.style.MyAlertDialogStyle)
            dialogLoading?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            dialogLoading?.setCancelable(false)
            dialogLoading?.setContentView(R.layout.dialog_loading)
        }
        // Showing is skipped while the activity is finishing or destroyed, so no dialog opens over
        // a screen that is going away.
        if (!isFinishing && !isDestroyed) dialogLoading?.show()
    }

    fun hideProgress() {
        // Does nothing when showProgress was never called, since the dialog is then still null.
        dialogLoading?.dismiss()
    }

    companion object {
        /**
         * Process-wide rather than per activity: one value for every screen, and gone when the
         * process ends.
         */
        private var vipUser = false

        fun setVipUser(vip: Boolean) {
            vipUser = vip
        }

        fun isVipUser(): Boolean = vipUser
    }
}
