/*
 * Drives the calculator screen's side buttons through Robolectric and checks where each one leads:
 * the unit converter during and after the trial, the history, the info dialog's rate, more-apps
 * and close actions, the colour picker's theme change, and the upgrade button. Each test begins
 * from newProcess, so no singleton state leaks in from an earlier test. Settings that must exist
 * before the screen starts go through savedSettings first. Started activities are popped one at a
 * time off the shadow activity's queue, so each check sees only the intent that the latest click
 * produced.
 */
package com.pelbelor.apps.unit_converter

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.view.View
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class CalculatorButtonsTest {

    /**
     * Runs before every test, so AppSettings and the other singletons do not carry a trial date,
     * theme or history over from the previous test.
     */
    @Before
    fun reset() = newProcess()

    private fun startCalculator() = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    @Test
    fun unitConverterOpensDuringTheTrial() {
        val activity = startCalculator()
        activity.click(R.id.unit_converter)
        assertEquals(UnitConverterActivity::class.java.name, activity.startedActivity())
    }

    @Test
    fun afterTheTrialUnitConverterOnlyAsksForTheUpgrade() {
        // The test takes a first launch 15 days back as past the trial. It is saved before the
        // screen is built, so onCreate restores this date and not the current time.
        savedSettings { mFirstLaunchDate = System.currentTimeMillis() - 15 * DAY }
        val activity = startCalculator()
        activity.click(R.id.unit_converter)
        // Runs the main-looper work left by the click, so anything the click posted is shown
        // before the view tree is read.
        idle()
        assertNull(activity.startedActivity())
        assertTrue(shownTexts(activity.window.decorView).contains(activity.getString(R.string.upgrade_to_pro)))
    }

    @Test
    fun historyButtonOpensTheCalculatorHistory() {
        val activity = startCalculator()
        activity.click(R.id.history)
        assertEquals(HistoryActivity::class.java.name, activity.startedActivity())
    }

    @Test
    fun infoDialogClosesRatesAndOpensMoreAppsOnlyInTheStoreApp() {
        val activity = startCalculator()
        activity.click(R.id.info)
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<TextView>(R.id.rate_app).performClick()
        // nextStartedActivity removes the intent it returns, so the later reads see only
        // activities started after this one.
        val rate = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, rate.action)
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=${activity.packageName}"), rate.data)

        dialog.findViewById<TextView>(R.id.more_apps).performClick()
        // Nothing resolves the store's launcher intent yet, so this tap starts no activity.
        assertNull("No store app installed", shadowOf(activity).nextStartedActivity)
        val store = "com.android.vending"
        // Registers a launcher activity for the store package. After this, the next tap finds the
        // store app and addresses its intent to that package.
        shadowOf(activity.packageManager).addResolveInfoForIntent(
                Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(store),
                ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = store; name = "Store" } })
        dialog.findViewById<TextView>(R.id.more_apps).performClick()
        val moreApps = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, moreApps.action)
        assertEquals(store, moreApps.component?.packageName)
        assertEquals(Uri.parse(activity.getString(R.string.looperApps_play_store_page)), moreApps.data)

        dialog.findViewById<TextView>(R.id.close).performClick()
        assertFalse(dialog.isShowing)
    }

    @Test
    fun colourChoiceSavesTheThemeAndRecreatesTheScreenInIt() {
        // The controller is kept because, after the recreation, get() returns the new activity
        // instance and no longer the one that made the pick.
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val before = controller.get()
        val green = before.getColor(R.color.looper_calculator_primary_green_theme)
        before.pickColour(green)
        // Runs the main-looper work left after the pick. Once it has run, the controller holds a
        // new activity instance.
        idle()
        assertEquals("GREEN_THEME", AppSettings.getInstance().mTheme)
        val recreated = controller.get()
        assertNotSame(before, recreated)
        assertEquals(green, Utility.getInstance().getColorFromAttr(R.attr.looperPrimaryColor, recreated))

        // With the singletons dropped, the green theme can reach the unit converter only through
        // the saved preferences, not through the in-memory AppSettings.
        newProcess()
        val unitConverter = Robolectric.buildActivity(UnitConverterActivity::class.java).setup().get()
        assertEquals(green, Utility.getInstance().getColorFromAttr(R.attr.looperPrimaryColor, unitConverter))
    }

    @Test
    fun everyPickerColourNamesAThemeThatScreensOpenIn() {
        val app = RuntimeEnvironment.getApplication()
        // Each colour in the picker's array must name a theme whose primary colour is that same
        // colour. A colour whose theme carries a different primary colour fails the assert for
        // that colour.
        for (colour in app.resources.getIntArray(R.array.colorNumberList)) {
            Utility.getInstance().changeTheme(colour, app)
            // Dropping the singletons here means the new calculator can open in the theme only
            // through what changeTheme saved.
            newProcess()
            val activity = startCalculator()
            assertEquals(colour, Utility.getInstance().getColorFromAttr(R.attr.looperPrimaryColor, activity))
        }
    }

    @Test
    fun upgradeButtonOpensThePurchaseScreenAndHidesWithPro() {
        val activity = startCalculator()
        activity.click(R.id.upgrade)
        assertEquals(InAppPurchaseActivity::class.java.name, activity.startedActivity())

        savedSettings { mProVersion = true }
        assertEquals(View.GONE, startCalculator().findViewById<View>(R.id.upgrade).visibility)
    }
}
