/*
 * Robolectric tests for UnitConverterActivity that tap its keypad, category strip, spinners and
 * toolbar buttons, then read back the field text, spinner adapters, background drawables and
 * AppSettings. Each test starts from start(), which sets the saved first-launch date three days
 * back and builds a fresh activity. The helpers type, select, categories and units turn keypad
 * strings and spinner positions into view actions and readable lists. The result depends on call
 * order: units are picked before typing because the other field is recomputed from the current
 * spinner pair.
 */
package com.pelbelor.apps.unit_converter

import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class UnitConverterTest {

    private lateinit var controller: ActivityController<UnitConverterActivity>
    /**
     * A getter rather than a stored value, so after controller is rebuilt (as in the restart and
     * pro tests) activity refers to the new instance.
     */
    private val activity get() = controller.get()

    /**
     * Only digits 0 to 5 have keys here, so type() can use just those characters.
     */
    private val keys = mapOf('0' to R.id.zero_btn, '1' to R.id.one_btn, '2' to R.id.two_btn, '3' to R.id.three_btn,
            '4' to R.id.four_btn, '5' to R.id.five_btn, '.' to R.id.dot_btn, '=' to R.id.equal_btn,
            'C' to R.id.clear_btn, '<' to R.id.backspace, '>' to R.id.right_arrow, '^' to R.id.left_arrow)

    @Before
    fun start() {
        newProcess()
        savedSettings { mFirstLaunchDate = System.currentTimeMillis() - 3 * DAY }
        controller = Robolectric.buildActivity(UnitConverterActivity::class.java).setup()
        idle()
    }

    /** Taps the keypad; > and ^ are the right and left arrows, < is backspace. */
    private fun type(keys: String) {
        // getValue throws NoSuchElementException for a character missing from the map, for example
        // '7'.
        for (key in keys) activity.click(this.keys.getValue(key))
    }

    private val from get() = activity.text(R.id.from_input)
    private val to get() = activity.text(R.id.to_input)

    private fun categories(): List<TextView> {
        val layout = activity.findViewById<LinearLayout>(R.id.convert_category_layout)
        // Each child row of the category strip holds a text_unit label. The label's parent row is
        // what takes the click in the restart test.
        return (0 until layout.childCount).map { layout.getChildAt(it).findViewById(R.id.text_unit) }
    }

    private fun units(id: Int): List<String> {
        val adapter = activity.findViewById<Spinner>(id).adapter
        return (0 until adapter.count).map { adapter.getItem(it).toString() }
    }

    /** Picks the units by their place in the category's list. */
    private fun select(fromUnit: Int, toUnit: Int) {
        activity.findViewById<Spinner>(R.id.from_spinner).setSelection(fromUnit)
        activity.findViewById<Spinner>(R.id.to_spinner).setSelection(toUnit)
        // idle() lets the spinner selection callbacks run before the test reads the fields.
        idle()
    }

    @Test
    fun categoriesFillTheSpinnersAndTheChoiceSurvivesARestart() {
        assertEquals(listOf("Length", "Mass", "Area", "Volume", "Time"), categories().map { it.text.toString() })
        assertEquals("Kilometer(km)", units(R.id.from_spinner)[1])
        // createdFromResId reports the drawable resource a background was inflated from. The
        // selected category is the one using the selected ripple.
        val selected = shadowOf(categories()[0].background).createdFromResId
        assertEquals(R.drawable.generic_ripple_circle_selected, selected)

        categories()[1].parent.let { it as View }.performClick()
        assertEquals(listOf("Kilogram(kg)", "Gram(g)", "Tonne(t)", "Pound(lb)", "Ounce(oz)"), units(R.id.to_spinner))
        assertEquals(R.drawable.generic_ripple_circle, shadowOf(categories()[0].background).createdFromResId)
        assertEquals(R.drawable.generic_ripple_circle_selected, shadowOf(categories()[1].background).createdFromResId)

        // The activity is torn down and built again in a new process, so the Mass choice must come
        // back from saved settings rather than from memory.
        controller.pause().stop().destroy()
        newProcess()
        controller = Robolectric.buildActivity(UnitConverterActivity::class.java).setup()
        assertEquals("Kilogram(kg)", units(R.id.from_spinner)[0])
        assertEquals(R.drawable.generic_ripple_circle_selected, shadowOf(categories()[1].background).createdFromResId)
    }

    @Test
    fun typingConvertsBothWaysAndSpinnersRecompute() {
        select(1, 0)
        type("2")
        assertEquals("2", from)
        assertEquals("2,000", to)
        // Changing only the target unit re-runs the conversion. The same 2 km reads 200,000 in
        // unit 2.
        select(1, 2)
        assertEquals("200,000", to)
        select(1, 0)
        // Clear, move to the second field with the right arrow and type 3. The first field then
        // gets the reverse conversion, 0.003 km.
        type("C>3")
        assertEquals("3", to)
        assertEquals("0.003", from)
        // The left arrow returns to the first field, so 5 extends 0.003 to 0.0035, and the second
        // field becomes 3.5.
        type("^5")
        assertEquals("0.0035", from)
        assertEquals("3.5", to)
        Locale.setDefault(Locale.GERMANY)
        type("C2.5")
        // Under the German locale the dot key still inputs a decimal point, and the output still
        // groups with a comma.
        assertEquals("A dot in every locale", "2,500", to)
    }

    @Test
    fun dotIsIgnoredInAnEmptyFieldAndInANumberThatHasOne() {
        type(".")
        assertEquals("", from)
        type("1.5.")
        assertEquals("1.5", from)
        // The second field already shows 1.5 from the same-unit conversion, so the dot is dropped
        // there as well.
        type(">.")
        assertEquals("1.5", to)
    }

    @Test
    fun equalsSavesBothFieldsToTheHistory() {
        // Equals with empty fields adds no history entry.
        type("=")
        assertTrue(AppSettings.getInstance().unitConverterHistoryList.isEmpty())
        select(1, 0)
        type("2=")
        assertEquals(listOf(Pair("2(kilometer)", "2,000(meter)")), AppSettings.getInstance().unitConverterHistoryList)
    }

    @Test
    fun clearEmptiesBothFieldsAndBackspaceTakesTheSeparatorAlong() {
        type("1234<")
        assertEquals("123", from)
        type("4")
        // The field shows "1,234". The cursor at 2 sits just after the comma, so one backspace
        // removes "1," together, leaving "234".
        activity.findViewById<EditText>(R.id.from_input).setSelection(2)
        type("<")
        assertEquals("234", from)
        type("C5.")
        // The cursor goes between 5 and the dot, so backspace leaves only ".".
        activity.findViewById<EditText>(R.id.from_input).setSelection(1)
        type("<")
        assertEquals("A lone dot counts as 0", "0", to)
        type("C")
        assertEquals("", from)
        assertEquals("", to)
    }

    @Test
    fun buttonsAndMenu() {
        activity.click(R.id.calculator)
        assertEquals(MainActivity::class.java.name, activity.startedActivity())
        activity.click(R.id.history)
        assertEquals(HistoryActivity::class.java.name, activity.startedActivity())
        activity.click(R.id.upgrade)
        assertEquals(InAppPurchaseActivity::class.java.name, activity.startedActivity())
        assertNotNull(activity.findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.action_settings))

        val teal = activity.getColor(R.color.looper_calculator_primary_teal_theme)
        // Picking a colour saves the theme and restarts the activity with an intent. Building from
        // that intent checks that the primary colour attribute resolves to teal.
        activity.pickColour(teal)
        assertEquals("TEAL_THEME", AppSettings.getInstance().mTheme)
        val reopened = shadowOf(activity).nextStartedActivity
        assertEquals(UnitConverterActivity::class.java.name, reopened.component?.className)
        val inTeal = Robolectric.buildActivity(UnitConverterActivity::class.java, reopened).setup().get()
        assertEquals(teal, Utility.getInstance().getColorFromAttr(R.attr.looperPrimaryColor, inTeal))
        activity.click(R.id.back)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun trialMessageShowsTheDaysLeftAndProHidesTheUpgrade() {
        // With the first launch three days back, the message reads 11 days left.
        assertTrue(shownTexts(activity.window.decorView).contains("11 " + activity.getString(R.string.trial_period)))
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.upgrade).visibility)

        // The pro flag is set before a new activity is built, so the upgrade button starts hidden
        // and no trial text is shown.
        savedSettings { mProVersion = true }
        controller = Robolectric.buildActivity(UnitConverterActivity::class.java).setup()
        idle()
        assertEquals(View.GONE, activity.findViewById<View>(R.id.upgrade).visibility)
        assertFalse(shownTexts(activity.window.decorView).any { it.endsWith(activity.getString(R.string.trial_period)) })
        assertNotEquals(0, AppSettings.getInstance().mFirstLaunchDate)
    }
}
