/*
 * Checks the history screen: entries newest first, clearing that lasts across a restart, tapping
 * an entry, and back navigation to the page the history came from. openHistory builds
 * HistoryActivity from the exact intent that the screen's history button started. Before that, it
 * pauses and stops the screen, as leaving it would. For MainActivity this runs the onPause save,
 * so the history reads settings that include the calculations just made.
 */
package com.pelbelor.apps.unit_converter

import android.app.Activity
import android.content.Intent
import android.text.Spanned
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

@RunWith(RobolectricTestRunner::class)
class HistoryTest {

    @Before
    fun reset() = newProcess()

    /** Opens the history from the screen's history button, as a user leaves that screen for it. */
    private fun openHistory(controller: ActivityController<out Activity>): ActivityController<HistoryActivity> {
        controller.get().click(R.id.history)
        val intent = shadowOf(controller.get()).nextStartedActivity
        // The pause has to happen before the history is created, because MainActivity saves its
        // settings in onPause.
        controller.pause().stop()
        return Robolectric.buildActivity(HistoryActivity::class.java, intent).setup()
    }

    private fun calculatorHistory(): ActivityController<HistoryActivity> {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val calculator = controller.get()
        // Computes 1 + 2 and then 3 × 4, with a clear in between, which leaves two history
        // entries.
        for (key in listOf(R.id.one_btn, R.id.plus_btn, R.id.two_btn, R.id.equal_btn, R.id.clear_btn,
                R.id.three_btn, R.id.multiple_btn, R.id.four_btn, R.id.equal_btn)) calculator.click(key)
        return openHistory(controller)
    }

    private fun entries(history: Activity): List<LinearLayout> {
        val list = history.findViewById<LinearLayout>(R.id.history_layout)
        // Each child of history_layout is cast to LinearLayout, so a child of any other type fails
        // the test.
        return (0 until list.childCount).map { list.getChildAt(it) as LinearLayout }
    }

    private fun LinearLayout.texts() = listOf(findViewById<TextView>(R.id.history_exp).text.toString(),
            findViewById<TextView>(R.id.history_result).text.toString())

    @Test
    fun listsTheCalculatorHistoryNewestFirst() {
        val history = calculatorHistory().get()
        // The newest entry's expression carries exactly one span of any kind, in line with its
        // single × being coloured.
        assertEquals(listOf(listOf("3 × 4", "=12"), listOf("1 + 2", "=3")), entries(history).map { it.texts() })
        val coloured = entries(history)[0].findViewById<TextView>(R.id.history_exp).text as Spanned
        assertEquals(1, coloured.getSpans(0, coloured.length, Any::class.java).size)
    }

    @Test
    fun listsTheConverterHistoryAndItsEntriesOpenNothing() {
        // Records a first launch at the current time, so the trial is running when the converter
        // opens.
        savedSettings { mFirstLaunchDate = System.currentTimeMillis() }
        val controller = Robolectric.buildActivity(UnitConverterActivity::class.java).setup()
        val converter = controller.get()
        // Going by the entry asserted below, index 1 of the from spinner is kilometer, and the to
        // unit stays meter.
        converter.findViewById<Spinner>(R.id.from_spinner).setSelection(1)
        idle()
        converter.click(R.id.two_btn)
        converter.click(R.id.equal_btn)
        val history = openHistory(controller).get()
        val entry = entries(history).single()
        // Converter entries write each unit's name in parentheses after its number.
        assertEquals(listOf("2(kilometer)", "2,000(meter)"), entry.texts())
        entry.performClick()
        assertNull(history.startedActivity())
    }

    @Test
    fun clearedHistoryStaysEmptyAfterARestart() {
        val controller = calculatorHistory()
        // After a new process the list must still be empty, so the clearing has to reach the saved
        // settings by the time this screen stops.
        controller.get().click(R.id.clear_history)
        assertTrue(entries(controller.get()).isEmpty())
        controller.pause().stop()
        newProcess()
        assertTrue(entries(Robolectric.buildActivity(HistoryActivity::class.java).setup().get()).isEmpty())
    }

    @Test
    fun tappingACalculatorEntryReopensTheCalculatorReadyToGoOn() {
        val history = calculatorHistory().get()
        // Entry 0 is the newest one, 3 × 4. Its intent carries that expression back to a new
        // calculator.
        entries(history)[0].performClick()
        val intent = shadowOf(history).nextStartedActivity
        assertEquals(MainActivity::class.java.name, intent.component?.className)
        val calculator = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        assertEquals("3 × 4", calculator.text(R.id.full_exp))
        calculator.click(R.id.five_btn)
        calculator.click(R.id.equal_btn)
        // The 5 extends the last number to 3 × 45, and equals gives 135.
        assertEquals("135", calculator.text(R.id.full_exp))
    }

    @Test
    fun backReturnsToThePageItCameFrom() {
        val history = calculatorHistory().get()
        history.click(R.id.back)
        assertEquals(MainActivity::class.java.name, history.startedActivity())

        // The saved focused page decides where back leads. The history is started here with a bare
        // Intent, not from a button click.
        savedSettings { mCurrentPage = AppSettings.FOCUSED_PAGE.UNIT_CONVERTER }
        val fromConverter = Robolectric.buildActivity(HistoryActivity::class.java, Intent()).setup().get()
        // Back finishes this screen and, instead of only returning, opens the page saved as
        // current.
        fromConverter.onBackPressed()
        assertTrue(fromConverter.isFinishing)
        assertEquals(UnitConverterActivity::class.java.name, fromConverter.startedActivity())
    }
}
