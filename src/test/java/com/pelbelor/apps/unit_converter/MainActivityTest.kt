/*
 * Checks MainActivity's start-up. The launcher intent leads to it, it holds the calculator
 * fragment, and it applies the saved theme. It records the first-launch time only when none was
 * saved yet. Settings changed while it runs are saved on pause and come back in the next process.
 */
package com.pelbelor.apps.unit_converter

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @Before
    fun reset() = newProcess()

    @Test
    fun launcherOpensTheCalculatorInTheSavedThemeAndRecordsTheFirstLaunchOnce() {
        savedSettings { mTheme = "RED_THEME" }
        val app = RuntimeEnvironment.getApplication()
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(MainActivity::class.java.name, launch.component!!.className)

        // Built from the launcher's own intent, so the start matches a tap on the app icon.
        val controller = Robolectric.buildActivity(MainActivity::class.java, launch).setup()
        val activity = controller.get()
        assertTrue(activity.supportFragmentManager.fragments.single() is CalculatorFragment)
        assertEquals(activity.getColor(R.color.looper_calculator_primary_red_theme),
                Utility.getInstance().getColorFromAttr(R.attr.looperPrimaryColor, activity))
        val firstLaunch = AppSettings.getInstance().mFirstLaunchDate
        // A time stamped during this setup lies within one day of now.
        assertTrue(System.currentTimeMillis() - firstLaunch < DAY)

        controller.pause().stop().destroy()
        // A second start in a new process must leave the first-launch time as it was.
        newProcess()
        Robolectric.buildActivity(MainActivity::class.java, launch).setup()
        assertEquals(firstLaunch, AppSettings.getInstance().mFirstLaunchDate)
    }

    @Test
    fun settingsAreSavedOnPauseAndRestoredOnCreate() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        // These are changed after setup, while the activity is resumed, so only the pause that
        // follows can save them.
        AppSettings.getInstance().apply {
            mTheme = "TEAL_THEME"
            mProVersion = true
            mFirstLaunchDate = 1234L
            mCurrentCategory = UnitCategoryData(1, "mass")
            calculatorHistoryList.add(Pair("1 + 1", "2"))
            unitConverterHistoryList.add(Pair("2(kilometer)", "2,000(meter)"))
        }
        controller.pause().stop().destroy()
        // The pause has run saveUserSettings. Dropping the singletons here makes the next onCreate
        // restore everything from the saved preferences.
        newProcess()

        Robolectric.buildActivity(MainActivity::class.java).setup()
        AppSettings.getInstance().apply {
            assertEquals("TEAL_THEME", mTheme)
            assertEquals(true, mProVersion)
            assertEquals(1234L, mFirstLaunchDate)
            // The current category is checked by its name. Both histories must come back with the
            // same pairs in the same order.
            assertEquals("mass", mCurrentCategory.name)
            assertEquals(listOf(Pair("1 + 1", "2")), calculatorHistoryList)
            assertEquals(listOf(Pair("2(kilometer)", "2,000(meter)")), unitConverterHistoryList)
        }
    }
}
