/*
 * Runs the screen for buying or restoring a VIP subscription. The plan list comes from a Firestore
 * collection, and prices come from Purchases store products. A successful purchase or restore then
 * logs the user in to VPNSDK. Loading is a chain of callbacks: bindView calls getPurchase, which
 * fills products and skuList, then calls fetchSubscriptions, which fills storeProducts and builds
 * the list UI. A purchase and a restore share the same steps after the store succeeds: store the
 * credentials, send the VPNSDK login command, save the plan and VIP flag, then show a dialog that
 * restarts MainActivity. The companion flag isActive lets other screens check whether this screen
 * is alive.
 */
package com.lordanor.firevpn.ui.activity.purchase

import android.app.Dialog
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.gms.common.GoogleApiAvailability
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.Query
import com.revenuecat.purchases.CustomerInfo
import com.revenuecat.purchases.Purchases
import com.revenuecat.purchases.PurchasesError
import com.revenuecat.purchases.interfaces.GetStoreProductsCallback
import com.revenuecat.purchases.models.StoreProduct
import com.revenuecat.purchases.models.StoreTransaction
import com.revenuecat.purchases.purchaseProductWith
import com.revenuecat.purchases.restorePurchasesWith
import com.renlalin.vpnsdk.VPNSDK
import com.lordanor.firevpn.MainActivity
import com.lordanor.firevpn.R
import com.lordanor.firevpn.data.Product
import com.lordanor.firevpn.databinding.ActivityPurchaseBinding
import com.lordanor.firevpn.ui.base.BaseActivity
import push.PushManager
import util.CountryUtils

class PurchaseActivity : BaseActivity<ActivityPurchaseBinding>(ActivityPurchaseBinding::inflate), View.OnClickListener,
    ProductsAdapter.ItemClickListener {
    private var restoreFirst = false

    /**
     * True when the screen was opened with the try-now extra. fetchSubscriptions then buys a trial
     * plan as soon as prices arrive.
     */
    private var tryNow = false
    /**
     * Filled from Firestore in index order. Each entry's position matches the entry at the same
     * position in skuList, because both lists are appended together in getPurchase.
     */
    private var products = ArrayList<Product>()
    private var skuList = ArrayList<String>()
    /**
     * Products returned by Purchases for skuList. Their order is not tied to products or skuList,
     * so lookups match on id or name first and fall back to a position.
     */
    private var storeProducts = ArrayList<StoreProduct>()
    private var selectedProductId = "6"

    var db: FirebaseFirestore = FirebaseFirestore.getInstance()

    /**
     * Buys the yearly plan when the stored try-for-free type is "year" in any case, and the
     * monthly plan otherwise. Each branch first looks for a store product whose productId, type
     * name or productType name matches the plan. It falls back to position 0 for yearly and 1 for
     * monthly. If the list is empty or too short, the fallback throws IndexOutOfBoundsException,
     * which is caught, so nothing is bought and no progress is shown.
     */
    fun onTryForFree() {
        try {
            val type = sharedPrefManager.getTryForFree()
            if (type.equals("year", true)) {
                selectedProductId = "12"
                purchasePackage(
                    storeProducts.firstOrNull { p -> p.purchasingData.productId == "12_months_plan" || p.purchasingData.productId == "12" || p.type
                        .name == "12_months_plan" || p.type.name == "12" || p.purchasingData
                        .productType.name == "12_months_plan" || p.purchasingData.productType.name == "12" }
                        ?: storeProducts[0])
            } else {
                selectedProductId = "1"
                purchasePackage(
                    storeProducts.firstOrNull { p -> p.purchasingData.productId == "1_month_plan" || p.purchasingData.productId == "1" || p.type
                        .name == "1_month_plan" || p.type.name == "1" || p.purchasingData
                        .productType.name == "1_month_plan" || p.purchasingData.productType.name == "1" }
                        ?: storeProducts[1])
            }
        } catch (e: IndexOutOfBoundsException) {
        }
    }

    /**
     * Sets the static isActive flag before any loading starts. It reads the intent extras before
     * getPurchase, because fetchSubscriptions later checks tryNow. It then logs a screen visit
     * with Play services availability and the country code as string parameters.
     */
    override fun bindView(bundle: Bundle?) {
        isActive = true
        getBundleData()
        setToolbar()
        setListeners()
        getPurchase()
        val bundle2 = Bundle()
        bundle2.putString("gms_available", isGooglePlayServicesAvailable.toString())
        bundle2.putString("country", CountryUtils.getCountryZipCode(this))
        firebaseAnalytics.logEvent("visit_purchase_screen", bundle2)
    }

    /**
     * GoogleApiAvailability returns 0 (ConnectionResult.SUCCESS) only when Play services are
     * usable, so any other status code gives false.
     */
    private val isGooglePlayServicesAvailable: Boolean
        get() = GoogleApiAvailability.getInstance()
            .isGooglePlayServicesAvailable(this) == 0

    /**
     * Only whether each extra is present counts, not its value. An intent from
     * createTryNowIntent(false) still sets tryNow to true.
     */
    private fun getBundleData() {
        restoreFirst = intent.hasExtra("bundle_restore")
        tryNow = intent.hasExtra("bundle_try_now")
    }

    /**
     * The error message text and the try-again button both trigger a reload. The restore button
     * starts a restore; see onClick.
     */
    private fun setListeners() {
        binding.btnRestore.setOnClickListener(this)
        binding.layoutError.tvErrorMessage.setOnClickListener(this)
        binding.layoutError.btnTryAgain.setOnClickListener(this)
    }

    /**
     * With the default empty sku, this only loads prices and shows the list. A non-empty sku comes
     * from onItemClick when a plan was tapped before prices were loaded, and that plan is bought
     * as soon as the products arrive.
     */
    private fun fetchSubscriptions(sku: String = "") {
        Purchases.sharedInstance.getProducts(
            skuList.toList(),
            object : GetStoreProductsCallback {
                override fun onReceived(storeProducts: List<StoreProduct>) {
                    // Replaces the field with a copy of the callback list, so later lookups see
                    // only the latest response.
                    this@PurchaseActivity.storeProducts = ArrayList<StoreProduct>(storeProducts)
                    try {
                        // Copies each store price string into the first Firestore Product whose
                        // sku equals the store product's id, its productId or its productType
                        // name. Products with no match keep their Firestore value. Any exception
                        // is shown as a toast, and the UI is still revealed.
                        for (product in this@PurchaseActivity.storeProducts) {
                            products.firstOrNull { p -> p.sku == product.id || p.sku == product.purchasingData.productId || p.sku == product.purchasingData.productType.name }
                                ?.value = product.price.formatted
                        }
                    } catch (e: Exception) {
                        Toast.makeText(
                            this@PurchaseActivity,
                            "Error: " + e.message,
                            Toast.LENGTH_LONG
                        ).show()
                    }
                    // Hides the spinner and shows the plan list. This runs even when no prices
                    // were matched.
                    binding.progressLayout.visibility = View.GONE
                    binding.tvNoCommitment.visibility = View.VISIBLE
                    binding.tvFreeTrial.visibility = View.VISIBLE
                    binding.lnBenefits.visibility = View.VISIBLE
                    initAdapter()

                    // Opened for a trial: buy the yearly or monthly plan right away
                    if (tryNow) {
                        if (sharedPrefManager.getTryForFree().equals("year", true)) {
                            selectedProductId = "12"
                            purchasePackage(
                                storeProducts.firstOrNull { p -> p.purchasingData.productId == "12_months_plan" || p.purchasingData.productId == "12" || p.type
                                    .name == "12_months_plan" || p.type.name == "12" || p.purchasingData
                                    .productType.name == "12_months_plan" || p.purchasingData.productType.name == "12" }
                                    ?: storeProducts[0])
                        } else {
                            selectedProductId = "1"
                            purchasePackage(
                                storeProducts.firstOrNull { p -> p.purchasingData.productId == "1_month_plan" || p.purchasingData.productId == "1" || p.type
                                    .name == "1_month_plan" || p.type.name == "1" || p.purchasingData
                                    .productType.name == "1_month_plan" || p.purchasingData.productType.name == "1" }
                                    ?: storeProducts[1])
                        }
                        // Returns so that a trial launch never also runs the sku purchase below.
                        return
                    }
                    // The fallback to position 0 means a sku that matches no store product still
                    // buys the first product.
                    if (sku.isNotEmpty()) {
                        purchasePackage(
                            storeProducts.firstOrNull { p -> p.purchasingData.productId == sku || p.type.name == sku || p.purchasingData.productType.name == sku }
                                ?: storeProducts[0])
                    }
                }

                override fun onError(error: PurchasesError) {
                }
            })
    }

    /**
     * Shows the spinner, then reads purchases2 in ascending index order. Each document becomes a
     * Product and adds its sku to skuList, and prices are fetched only after the whole result has
     * been added. On failure, the error layout shows the exception text, or the no-network string
     * when there is no exception.
     */
    private fun getPurchase() {
        binding.progressLayout.visibility = View.VISIBLE
        db.collection("purchases2")
            .orderBy("index", Query.Direction.ASCENDING).get()
            .addOnCompleteListener { task ->
                if (task.isSuccessful) {
                    for (document in task.result) {
                        val product = document.toObject(Product::class.java)
                        products.add(product)
                        skuList.add(product.sku)
                    }
                    fetchSubscriptions()
                    return@addOnCompleteListener
                }
                showError(
                    task.exception?.message ?: getString(
                        R.string.text_no_network_found_
                    )
                )
                task.exception
            }
    }

    /**
     * Binds the adapter to the same products list that fetchSubscriptions just priced. Item taps
     * go to onItemClick with the row position.
     */
    private fun initAdapter() {
        binding.btnRestore.visibility = View.VISIBLE
        binding.rvProducts.layoutManager = LinearLayoutManager(this)
        val productsAdapter = ProductsAdapter(this, products)
        productsAdapter.setClickListener(this)
        binding.rvProducts.adapter = productsAdapter
    }

    /**
     * Shows progress, then lets Purchases run the store flow. On error, including when the user
     * cancels, the progress is simply hidden. On success, the login email is built from the
     * Purchases app user id, and the same email and password are stored and passed to the VPNSDK
     * login command. The login callback decides the plan and VIP state.
     */
    private fun purchasePackage(product: StoreProduct) {
        showProgress()
        Purchases.sharedInstance.purchaseProductWith(
            this, product,
            onError = { error, userCancelled ->
                hideProgress()
            },
            onSuccess = { storeTransaction: StoreTransaction, customerInfo: CustomerInfo ->
                // Set user attribute here
                setRCUserData()

                val bundle = Bundle()
                firebaseAnalytics.logEvent("purchase_success", bundle)

                // Set VPN username
                sharedPrefManager.setUserPassword("YOUR_VPN_PASSWORD")
                sharedPrefManager.setUserEmail(
                    Purchases.sharedInstance.appUserID + "@rc.example")
                VPNSDK.CmdProc(
                    VPNSDK.OVS_CMD_CODES.OVS_CMD_LOGIN,
                    { _: Int, errCode: Int, data: Any? ->
                        if (errCode == 0) {
                            hideProgress()
                            // A login result with errCode 0 is read as a string map holding the
                            // name and product_id keys.
                            val map = data as Map<String, String>
                            val name = map["name"].toString()
                            sharedPrefManager.setPlanName(map["name"].toString())
                            sharedPrefManager.setPlanId(map["product_id"].toString())
                            // Update vipuser
                            sharedPrefManager.setVipUpdate(
                                !(name.equals("Non-premium", true) || name.isEmpty() || name.equals(
                                    "null",
                                    true
                                )))
                            // Copies the stored flag into BaseActivity's shared VIP state, so
                            // other screens see the new status without reading preferences again.
                            BaseActivity.setVipUser(sharedPrefManager.isVipUpdate())
                            showSuccessPurchaseDialog()
                        } else {
                            // A non-zero VPNSDK error code is shown to the user inside the toast
                            // text, and no dialog opens.
                            hideProgress()
                            Toast.makeText(
                                this,
                                getString(R.string.something_wrong) + ", Error: " + errCode,
                                Toast.LENGTH_LONG
                            ).show()
                        }
                    }, Purchases.sharedInstance.appUserID + "@rc.example",
                    "YOUR_VPN_PASSWORD"
                )
                // Login to VPNSDK
            })
    }

    /**
     * Asks Purchases to restore past purchases for the current app user. Any active subscription
     * counts as a successful restore and leads to the same credential and VPNSDK login steps as
     * purchasePackage. The only difference is that a restore dialog is shown instead of the
     * purchase dialog.
     */
    private fun restorePurchases() {
        showProgress()
        Purchases.sharedInstance.restorePurchasesWith(
            onError = { error ->
                hideProgress()
            },
            onSuccess = { customerInfo: CustomerInfo ->
                val activeSubscriptions: Set<String> = customerInfo.activeSubscriptions
                if (activeSubscriptions.isNullOrEmpty()) {
                    hideProgress()
                    showRestoreFailedDialog()
                } else {
                    sharedPrefManager.setUserPassword("YOUR_VPN_PASSWORD")
                    sharedPrefManager.setUserEmail(
                        Purchases.sharedInstance.appUserID + "@rc.example")
                    // Set user attribute here
                    setRCUserData()
                    VPNSDK.CmdProc(
                        VPNSDK.OVS_CMD_CODES.OVS_CMD_LOGIN,
                        { _: Int, errCode: Int, data: Any? ->
                            if (errCode == 0) {
                                hideProgress()
                                val map = data as Map<String, String>
                                val name = map["name"].toString()
                                sharedPrefManager.setPlanName(map["name"].toString())
                                sharedPrefManager.setPlanId(map["product_id"].toString())
                                // Update vipuser
                                sharedPrefManager.setVipUpdate(
                                    !(name.equals("Non-premium", true) || name.isEmpty() || name.equals(
                                        "null",
                                        true
                                    )))
                                BaseActivity.setVipUser(sharedPrefManager.isVipUpdate())
                                showSuccessRestoreDialog()
                            } else {
                                hideProgress()
                                Toast.makeText(
                                    this,
                                    getString(R.string.something_wrong) + ", Error: " + errCode,
                                    Toast.LENGTH_LONG
                                ).show()
                            }
                        }, Purchases.sharedInstance.appUserID + "@rc.example",
                        "YOUR_VPN_PASSWORD"
                    )
                }
            })
    }

    /**
     * Shows the error overlay and stops the spinner. The list stays hidden until a retry succeeds.
     */
    private fun showError(str: String?) {
        binding.layoutError.tvErrorMessage.text = str
        binding.layoutError.consError.visibility = View.VISIBLE
        binding.progressLayout.visibility = View.GONE
    }

    private fun setToolbar() {
        setSupportActionBar(binding.toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowHomeEnabled(true)
        // The title switches between change-plan and purchase text, based on the VIP state held by
        // BaseActivity when the screen opens.
        binding.toolbar.setTitle(if (BaseActivity.isVipUser()) R.string.text_change_plan else R.string.text_purchase_vip)
        binding.toolbar.setNavigationOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                finish()
            }
        })
    }

    /**
     * Builds the dialog only on first use and keeps it in a field for later calls. It is full
     * width and cannot be cancelled by touching outside or pressing back, so it closes only
     * through its buttons.
     */
    private fun showRestoreFailedDialog() {
        if (dialogRestoreFailed == null) {
            dialogRestoreFailed = Dialog(this, R.style.MyAlertDialogStyle)
            dialogRestoreFailed?.window
                ?.setLayout(-1, ViewGroup.LayoutParams.WRAP_CONTENT)
            dialogRestoreFailed?.window?.setWindowAnimations(R.style.DialogAnimationPopup)
            dialogRestoreFailed?.window?.setBackgroundDrawable(ColorDrawable(0))
            dialogRestoreFailed?.setCanceledOnTouchOutside(false)
            dialogRestoreFailed?.setCancelable(false)
            // Finds the platform title divider by resource name, if the theme has one, and makes
            // it transparent.
            val findViewById: View? = dialogRestoreFailed
                ?.context?.resources?.getIdentifier("android:id/titleDivider", null, null)
                ?.let { dialogRestoreFailed?.findViewById(it) }
            try {
                findViewById?.setBackgroundColor(0)
            } catch (e: NullPointerException) {
            }
            dialogRestoreFailed?.setContentView(R.layout.dialog_error)
            val btnTryNow: Button = dialogRestoreFailed!!.findViewById(R.id.btnTryNow)
            val btnCancel: Button = dialogRestoreFailed!!.findViewById(R.id.btnCancel)
            btnCancel.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    dialogRestoreFailed?.dismiss()
                }
            })
            // Starts the trial purchase from the stored try-for-free type, then closes the dialog.
            btnTryNow.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    onTryForFree()
                    dialogRestoreFailed?.dismiss()
                }
            })
        }
        // Avoids showing the same dialog twice. The lifecycle check below avoids showing a window
        // for an activity that is finishing or destroyed, which Android would reject.
        if (dialogRestoreFailed?.isShowing == true)
            return
        if (!isFinishing && !isDestroyed)
            dialogRestoreFailed?.show()
    }

    private fun showSuccessPurchaseDialog() {
        // Tags the push user as premium on every call, before the dialog is built or shown.
        PushManager.getUser().addTag("premium", "true")
        if (dialogPurchaseSucces == null) {
            dialogPurchaseSucces = Dialog(this, R.style.MyAlertDialogStyle)
            dialogPurchaseSucces?.window
                ?.setLayout(-1, ViewGroup.LayoutParams.WRAP_CONTENT)
            dialogPurchaseSucces?.window?.setWindowAnimations(R.style.DialogAnimationPopup)
            dialogPurchaseSucces?.window?.setBackgroundDrawable(ColorDrawable(0))
            dialogPurchaseSucces?.setCanceledOnTouchOutside(false)
            dialogPurchaseSucces?.setCancelable(false)
            val findViewById: View? = dialogPurchaseSucces?.context
                ?.resources?.getIdentifier("android:id/titleDivider", null, null)
                ?.let { dialogPurchaseSucces?.findViewById(it) }
            try {
                findViewById?.setBackgroundColor(0)
            } catch (e: NullPointerException) {
            }
            dialogPurchaseSucces?.setContentView(R.layout.dialog_success)
            val btnContinue: Button = dialogPurchaseSucces!!.findViewById(R.id.btnContinue)
            // Opens MainActivity, and finishAffinity closes this activity and the ones below it in
            // the task, so back does not return to the purchase flow.
            btnContinue.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    dialogPurchaseSucces?.dismiss()
                    startActivity(
                        Intent(this@PurchaseActivity, MainActivity::class.java)
                    )
                    finishAffinity()
                }
            })
        }
        if (dialogPurchaseSucces?.isShowing == true)
            return
        if (!isFinishing && !isDestroyed)
            dialogPurchaseSucces?.show()
    }

    private fun showSuccessRestoreDialog() {
        // Same build-once and show-guard pattern as the purchase dialog, but with the restore
        // layout.
        PushManager.getUser().addTag("premium", "true")
        if (dialogRestoreSuccess == null) {
            dialogRestoreSuccess = Dialog(this, R.style.MyAlertDialogStyle)
            dialogRestoreSuccess?.window
                ?.setLayout(-1, ViewGroup.LayoutParams.WRAP_CONTENT)
            dialogRestoreSuccess?.window?.setWindowAnimations(R.style.DialogAnimationPopup)
            dialogRestoreSuccess?.window?.setBackgroundDrawable(ColorDrawable(0))
            dialogRestoreSuccess?.setCanceledOnTouchOutside(false)
            dialogRestoreSuccess?.setCancelable(false)
            val findViewById: View? = dialogRestoreSuccess?.context
                ?.resources?.getIdentifier("android:id/titleDivider", null, null)
                ?.let { dialogRestoreSuccess?.findViewById(it) }
            try {
                findViewById?.setBackgroundColor(0)
            } catch (e: NullPointerException) {
            }
            dialogRestoreSuccess?.setContentView(R.layout.dialog_success_restore)
            val btnContinue: Button = dialogRestoreSuccess!!.findViewById(R.id.btnContinue)
            btnContinue.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    dialogRestoreSuccess?.dismiss()
                    startActivity(
                        Intent(this@PurchaseActivity, MainActivity::class.java)
                    )
                    finishAffinity()
                }
            })
        }
        if (dialogRestoreSuccess?.isShowing == true)
            return
        if (!isFinishing && !isDestroyed)
            dialogRestoreSuccess?.show()
    }

    /**
     * Goes back normally when MainActivity is alive. Otherwise it starts MainActivity and clears
     * this task, so back never leaves the app with no main screen.
     */
    override fun onBackPressed() {
        if (MainActivity.isActive()) {
            super.onBackPressed()
            return
        }
        startActivity(
            Intent(this, MainActivity::class.java)
        )
        finishAffinity()
    }

    /**
     * Clicks on the restore button start a restore. The two error views reload the plans, and any
     * other view is ignored.
     */
    override fun onClick(view: View?) {
        val id = view?.id
        if (id != binding.btnRestore.id) {
            if (id == binding.layoutError.tvErrorMessage.id || id == binding.layoutError.btnTryAgain.id) {
                getPurchase()
                return
            }
            return
        }
        restorePurchases()
    }

    /**
     * Clears the static flag, so isPurchaseActive becomes false once the screen is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        isActive = false
    }

    /**
     * When prices are loaded, buys the store product that matches skuList at the tapped position,
     * or else the store product at that same position. If the position is past the end of
     * storeProducts, that fallback throws. When prices are not loaded, shows progress and fetches
     * them with that sku, so fetchSubscriptions makes the purchase.
     */
    override fun onItemClick(view: View, i: Int) {
        if (storeProducts.isNotEmpty()) {
            selectedProductId = products[i].productId
            val product = storeProducts.firstOrNull { p -> p.purchasingData.productId == skuList[i] || p.type.name == skuList[i] || p.purchasingData.productType.name == skuList[i] }
                    ?: storeProducts[i]
            purchasePackage(product)
            return
        }
        showProgress()
        selectedProductId = products[i].productId
        fetchSubscriptions(skuList[i])
    }

    companion object {
        private const val BUNDLE_TRY_NOW = "bundle_try_now"
        private const val BUNDLE_RESTORE = "bundle_restore"
        /**
         * Static flag, so it is shared by every instance of the screen. It is set in bindView and
         * cleared in onDestroy.
         */
        private var isActive = false
        private val TAG = PurchaseActivity::class.java.simpleName

        val isPurchaseActive: Boolean
            get() = isActive

        /**
         * The intent sets no target class, so the caller must add one. The boolean is stored under
         * the try-now key, but the screen only checks that the key is present.
         */
        fun createTryNowIntent(isVipUser: Boolean): Intent {
            return Intent().apply {
                putExtra("bundle_try_now", isVipUser)
            }
        }
    }
}
