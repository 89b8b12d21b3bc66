/*
 * Checks the purchase screen. When no store connection exists, a tap on buy shows a not-ready
 * message and pro stays off. A successful purchase, handed straight to the screen's listener,
 * finishes the screen. After a new process, pro is then on: the upgrade buttons are hidden and the
 * converter opens although the trial is over.
 */
package com.pelbelor.apps.unit_converter

import android.view.View
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class InAppPurchaseTest {

    @Before
    fun reset() = newProcess()

    @Test
    fun withNoStoreBuyingEndsInAMessageAndProStaysOff() {
        // Only create() runs at first, so the check shows that the buy image's animation is
        // already set before the screen starts.
        val controller = Robolectric.buildActivity(InAppPurchaseActivity::class.java).create()
        assertNotNull(controller.get().findViewById<View>(R.id.buy_pro_image).animation)
        val activity = controller.start().resume().visible().get()
        activity.click(R.id.buy_pro)
        // Runs the main-looper work left by the failed tap, so the message is on screen before the
        // texts are read.
        idle()
        assertTrue(shownTexts(activity.window.decorView).contains(activity.getString(R.string.google_play_not_ready)))
        assertFalse(AppSettings.getInstance().mProVersion)
    }

    @Test
    fun aPurchaseTurnsProOnForEveryScreen() {
        // The trial is set as over, so the converter opening below can come only from pro.
        savedSettings { mFirstLaunchDate = System.currentTimeMillis() - 15 * DAY }
        val controller = Robolectric.buildActivity(InAppPurchaseActivity::class.java).setup()
        // The store's answer to a purchase, handed to the screen's listener by this test itself.
        val listener = InAppPurchaseActivity::class.java.getDeclaredField("purchasesUpdateListener")
                .apply { isAccessible = true }.get(controller.get()) as PurchasesUpdatedListener
        // A purchase of pro_version, already acknowledged, with a placeholder purchase token.
        val purchase = Purchase("""{"productId":"pro_version","purchaseState":0,"purchaseToken":"t","acknowledged":true}""", "")
        listener.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(),
                mutableListOf(purchase))
        assertTrue(controller.get().isFinishing)
        // The screen is taken down completely before the new process, so pro can come back only
        // through the saved settings.
        controller.pause().stop().destroy()
        newProcess()

        val calculator = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertTrue(AppSettings.getInstance().mProVersion)
        assertEquals(View.GONE, calculator.findViewById<View>(R.id.upgrade).visibility)
        calculator.click(R.id.unit_converter)
        assertEquals(UnitConverterActivity::class.java.name, calculator.startedActivity())
        val converter = Robolectric.buildActivity(UnitConverterActivity::class.java).setup().get()
        assertEquals(View.GONE, converter.findViewById<View>(R.id.upgrade).visibility)
    }
}
