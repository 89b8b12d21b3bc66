/*
 * Sells the pro version through the Google Play Billing Library. On create it binds the views,
 * bounces the buy image, builds a BillingClient with a purchase listener and starts the
 * connection. Tapping buy queries the in-app product named in a string resource and launches the
 * billing flow for the first result. The flow's outcome arrives at onPurchasesUpdated, which
 * acknowledges new purchases if needed. It then marks AppSettings as pro, saves the settings and
 * finishes the activity.
 */
package com.pelbelor.apps.unit_converter

import android.os.Bundle
import android.util.Log
import android.view.animation.AnimationUtils
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams

class InAppPurchaseActivity : AppCompatActivity() {
    private val IN_APP_PURCHASE_DEBUG = "IN_APP_PURCHASE_DEBUG"

    // Google Play billing client
    private lateinit var billingClient: BillingClient
    /**
     * Every billing flow result is routed from the client to onPurchasesUpdated.
     */
    private val purchasesUpdateListener = PurchasesUpdatedListener { billingResult, purchases ->
        onPurchasesUpdated(billingResult, purchases)
    }

    // In app purchase layout
    private lateinit var mBuyPro: LinearLayout
    private lateinit var mBuyProImage: TextView
    private lateinit var mBullet1: TextView
    private lateinit var mBullet2: TextView
    private lateinit var mBullet3: TextView
    private lateinit var mBullet4: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set content view
        setContentView(R.layout.in_app_purchase_layout)
        // Initialize in apps items
        mBuyPro = findViewById(R.id.buy_pro)
        mBuyProImage = findViewById(R.id.buy_pro_image)
        mBullet1 = findViewById(R.id.bullet_1)
        mBullet2 = findViewById(R.id.bullet_2)
        mBullet3 = findViewById(R.id.bullet_3)
        mBullet4 = findViewById(R.id.bullet_4)
        // Run start animation
        runStartAnimation()
        // Initialize google play billing
        initGooglePlayBilling()
    }

    /**
     * Runner for start animation
     */
    private fun runStartAnimation() {
        val leftToRightAnimation = AnimationUtils.loadAnimation(this, R.anim.left_to_right)
        val rightToLeftAnimation = AnimationUtils.loadAnimation(this, R.anim.right_to_left)
        // Only the bounce animation is started, and it runs on the buy image alone.
        val bounce = AnimationUtils.loadAnimation(this, R.anim.anim_long_bounce)
        mBuyProImage.startAnimation(bounce)
    }

    private fun onPurchasesUpdated(billingResult: BillingResult,
                                           purchases: MutableList<Purchase>?) {
        // A success with a null purchase list falls through to the final branch and is only
        // logged.
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (purchase in purchases) {
                handlePurchase(purchase)
            }
        } else if (billingResult.responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
            Log.d(IN_APP_PURCHASE_DEBUG, "user canceled " +
                    "with billingResult.responseCode " + billingResult.responseCode)

        } else if (billingResult.responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            // An already owned item unlocks pro here just as a fresh purchase would, so a restored
            // purchase still sets the flag.
            updateProVersionFlag()
            Log.d(IN_APP_PURCHASE_DEBUG, "OTHER ERROR " +
                    "with billingResult.responseCode " + billingResult.responseCode)

        } else {
            Log.d(IN_APP_PURCHASE_DEBUG, "OTHER ERROR " +
                    "with billingResult.responseCode " + billingResult.responseCode)
        }
    }

    private fun handlePurchase(purchase: Purchase) {
        // Pending purchases do nothing here; only the PURCHASED state unlocks pro.
        if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
            if (!purchase.isAcknowledged) {
                val acknowledgePurchaseParams =
                    AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.purchaseToken)
                        .build()
                // The acknowledgement result is not checked, and pro is unlocked straight after
                // the request is sent.
                billingClient.acknowledgePurchase(acknowledgePurchaseParams) { billingResult ->
                }
            }
            // This saves settings and finishes the activity, so the purchase screen closes after
            // the first completed purchase is handled.
            updateProVersionFlag()
        }
    }

    /**
     * Set pro version flag to true and save settings
     */
    private fun updateProVersionFlag() {
        // Update pro version settings
        AppSettings.getInstance().mProVersion = true
        // Save settings
        AppSettings.getInstance().saveUserSettings(this)
        // Finish activity
        finish()
    }

    private fun initGooglePlayBilling() {
        // Initially set the onclick listener for the buy pro button
        mBuyPro.setOnClickListener {
            showUpgrade()
        }
        // Build client
        billingClient = BillingClient.newBuilder(this)
            .setListener(purchasesUpdateListener)
            .enablePendingPurchases()
            .build()
        // Start connection to billing client
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                // The setup result is read but not acted on, so readiness is checked later through
                // isReady.
                billingResult.responseCode
            }

            override fun onBillingServiceDisconnected() {
                // Client is not connected
                Utility.getInstance().snackMsg(mBuyPro, "Client is discconnected")
            }
        })
    }

    private fun inAppProductsShow() {
        // Before setup finishes, or after a disconnect, a tap only shows the "not ready" message.
        if (billingClient.isReady) {
            val skuList = ArrayList<String>()
            // The product id comes from a string resource, so changing it needs no code change.
            skuList.add(getString(R.string.pro_version_product_name))
            val params = SkuDetailsParams.newBuilder().setSkusList(skuList).setType(BillingClient.SkuType.INAPP).build()

            billingClient.querySkuDetailsAsync(params) { billingResult, skuDetailsList ->
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    Log.d(packageName, "querySkuDetailsAsync, responseCode: $billingResult")
                    // The product list is handed on as received, and it may be null.
                    showProducts(skuDetailsList)
                } else {
                    Utility.getInstance().snackMsg(mBuyPro, "Can't querySkuDetailsAsync, responseCode: $billingResult")
                }
            }
        } else {
            Utility.getInstance().snackMsg(mBuyPro, getString(R.string.google_play_not_ready))
        }
    }

    private fun showProducts(skuDetailsList: MutableList<SkuDetails>?) {
        // An empty list shows a message; otherwise only the first product is bought.
        if (skuDetailsList!!.isEmpty()) {
            Utility.getInstance().snackMsg(mBuyPro, getString(R.string.empty_products))
        } else {
            val skuDetails = skuDetailsList[0]
            val flowParams = BillingFlowParams.newBuilder()
                    .setSkuDetails(skuDetails)
                    .build()
            // The immediate response code is ignored, and the purchase outcome arrives later
            // through purchasesUpdateListener.
            billingClient.launchBillingFlow(this, flowParams).responseCode
        }
    }

    /**
     * The buy button click comes through here and starts the product query.
     */
    private fun showUpgrade() {
        inAppProductsShow()
    }
}
