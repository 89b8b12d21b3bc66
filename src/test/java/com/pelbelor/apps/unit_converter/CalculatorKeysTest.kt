/*
 * Taps the calculator's keys as a user would, then checks the shown expression and the live
 * result. It covers grouping separators, operator colouring, input rules, equals and history,
 * parentheses, percent, the dot, and editing at the cursor. A map from single characters to key
 * ids lets each test spell a key sequence as a string. C clears between cases, so several cases
 * share one activity. The expression and the result are read back from their views as plain text
 * after each sequence.
 */
package com.pelbelor.apps.unit_converter

import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.EditText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class CalculatorKeysTest {

    private lateinit var activity: MainActivity

    /**
     * C is the clear key. ( is the single parenthesis key, and the tests below show it both
     * opening and closing a parenthesis.
     */
    private val keys = mapOf('0' to R.id.zero_btn, 'Z' to R.id.zero_zero_btn, '1' to R.id.one_btn,
            '2' to R.id.two_btn, '3' to R.id.three_btn, '4' to R.id.four_btn, '5' to R.id.five_btn,
            '6' to R.id.six_btn, '7' to R.id.seven_btn, '8' to R.id.eight_btn, '9' to R.id.nine_btn,
            '+' to R.id.plus_btn, '-' to R.id.substract_btn, 'x' to R.id.multiple_btn, '/' to R.id.division_btn,
            '(' to R.id.parethesis, '%' to R.id.percentage_btn, '.' to R.id.dot_btn, '=' to R.id.equal_btn,
            'C' to R.id.clear_btn, '<' to R.id.backspace)

    @Before
    fun start() {
        // Fresh singletons for each test, so the history sizes asserted below count only this
        // test's calculations.
        newProcess()
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    /** Taps the keys as a user does; Z is the 00 key and < is backspace. */
    private fun type(keys: String): MainActivity {
        // getValue throws on a character that has no key, so a mistyped sequence fails the test
        // instead of being skipped silently.
        for (key in keys) activity.click(this.keys.getValue(key))
        return activity
    }

    /**
     * Both are read again on every access, so they reflect the latest taps.
     */
    private val expression get() = activity.text(R.id.full_exp)
    private val result get() = activity.text(R.id.result)

    @Test
    fun typingShowsSeparatorsColouredOperatorsAndAPreview() {
        type("1234")
        assertEquals("1,234", expression)
        type("C2+3x4")
        // Operators show with a space on each side, and × stands for multiply. The preview applies
        // precedence: 2 + 12 = 14.
        assertEquals("2 + 3 × 4", expression)
        assertEquals("14", result)
        val shown = activity.findViewById<EditText>(R.id.full_exp).text as Spanned
        // Only the first colour span is checked. It must cover the + alone and carry the primary
        // colour.
        val span = shown.getSpans(0, shown.length, ForegroundColorSpan::class.java).first()
        assertEquals("+", shown.substring(shown.getSpanStart(span), shown.getSpanEnd(span)))
        assertEquals(activity.getColor(R.color.looper_calculator_primary), span.foregroundColor)
        // Germany's locale writes decimals with a comma. The preview still has to show 5 / 2 with
        // a dot.
        Locale.setDefault(Locale.GERMANY)
        type("C5/2")
        assertEquals("A dot in every locale", "2.5", result)
    }

    @Test
    fun typingRules() {
        // Twenty ones stop at 14 digits, shown with separators.
        type("1".repeat(20))
        assertEquals("Digit limit", "11,111,111,111,111", expression)
        type("C0")
        // A 0 typed first comes out as "0.", so the following 5 and 00 go into the fraction: 0.5,
        // then 0.500.
        assertEquals("0.", expression)
        type("5Z")
        assertEquals("0.500", expression)
        type("C5+x")
        assertEquals("A second operator replaces the first", "5 × ", expression)
        type("C-+5-7")
        // The + typed right after the leading minus leaves that sign alone, so the expression is
        // -5 - 7 and the preview is -12.
        assertEquals("A minus at the start is a sign", "-5 - 7", expression)
        assertEquals("-12", result)
        type("CZ")
        assertEquals("00 does not start a number", "", expression)
        type("C0<5")
        assertEquals("A digit replaces a lone 0", "5", expression)
    }

    @Test
    fun equalsReplacesTheExpressionAndSavesHistory() {
        // On equals, the result 1,235 becomes the expression and the preview is cleared. History
        // stores the pair without separators.
        type("1234+1=")
        assertEquals("1,235", expression)
        assertNotNull("The result moves up", activity.findViewById<View>(R.id.result).animation)
        assertEquals("", result)
        assertEquals(Pair("1234 + 1", "1235"), AppSettings.getInstance().calculatorHistoryList.last())
        type("+")
        // Equals after a trailing operator adds no history entry, so the list still has one entry.
        type("=")
        assertEquals("Equals after an operator changes nothing", "1,235 + ", expression)
        assertEquals(1, AppSettings.getInstance().calculatorHistoryList.size)
        type("C12+34=9")
        assertEquals("A digit after a result starts anew", "9", expression)
        // After a result, a dot starts a new number as 0., just as a digit starts a new number.
        type("C12+34=.")
        assertEquals("0.", expression)
    }

    @Test
    fun parenthesesOpenAfterOperatorsAndCloseAfterValues() {
        // An unclosed parenthesis still previews as if it were closed: 2 × 7 = 14.
        type("2x(3+4")
        assertEquals("2 × (3 + 4", expression)
        assertEquals("14", result)
        // A ( typed right after 2 inserts an implicit × and opens a parenthesis. The second (
        // follows a value, so it closes: 2 × 4 = 8.
        type("C2(3+1(")
        assertEquals("2 × (3 + 1)", expression)
        assertEquals("8", result)
        type("C(")
        assertEquals("(", expression)
        // Here the implicit × follows the closing parenthesis: 2 × 7 × 5 = 70.
        type("C2(3+4(5")
        assertEquals("A digit after \")\" follows an implicit ×", "2 × (3 + 4) × 5", expression)
        assertEquals("70", result)
    }

    @Test
    fun percentAppliesToTheTermBeforeIt() {
        // After + or -, percent takes that share of the term before it: 200 + 20 = 220 and 200 -
        // 20 = 180. Alone, 50% is 0.5.
        assertEquals("220", type("200+10%").text(R.id.result))
        assertEquals("180", type("C200-10%").text(R.id.result))
        assertEquals("0.5", type("C50%").text(R.id.result))
        type("=")
        assertEquals("0.5", expression)
        assertEquals("A minus at the start is a sign", "-0.05", type("C-5%").text(R.id.result))
        // The minus after the parenthesis is a sign, so the expression is 2 × -0.05 = -0.1.
        assertEquals("So is a minus after \"(\"", "-0.1", type("C2x(-5%").text(R.id.result))
        // 10% of -5 is -0.5, so -5 + (-0.5) = -5.5.
        assertEquals("-5.5", type("C-5+10%").text(R.id.result))
    }

    @Test
    fun dotGoesOncePerNumber() {
        type(".")
        assertEquals("0.", expression)
        // The second dot in 5.5. is dropped. After +, a dot again starts a new number as 0.
        type("C5.5.")
        assertEquals("5.5", expression)
        type("+.")
        assertEquals("5.5 + 0.", expression)
    }

    @Test
    fun clearAndBackspaceWorkAtTheCursor() {
        // C empties both the expression and the preview.
        type("12+3C")
        assertEquals("", expression)
        assertEquals("", result)
        type("5+<")
        assertEquals("An operator goes with its spaces", "5", expression)
        type("C1234<")
        assertEquals("123", expression)
        type("4")
        val input = activity.findViewById<EditText>(R.id.full_exp)
        // In "1,234", position 2 lies between the comma and the 2. The 9 goes in there and the
        // separators are redrawn as 19,234, with the cursor still just before the 2.
        input.setSelection(2)
        type("9")
        assertEquals("Digits go in at the cursor", "19,234", expression)
        assertEquals(3, input.selectionStart)
        // The cursor sits right after the comma, so backspace skips the separator and deletes the
        // 9 before it.
        type("<")
        assertEquals("1,234", expression)
        // Nothing lies before position 0, so backspace does nothing there. At position 1 it
        // removes the 1.
        input.setSelection(0)
        type("<")
        assertEquals("1,234", expression)
        input.setSelection(1)
        type("<")
        assertEquals("234", expression)
        type("C-5<+")
        assertEquals("A minus left at the start stays a sign", "-", expression)
        // The first backspace removes the 2. The second removes the implicit × together with its
        // spaces, leaving 5%. A 3 then brings the × back.
        type("C5%2<<3")
        assertEquals("A digit after % still follows an implicit ×", "5% × 3", expression)
        type("C5%2%")
        // In "5% × 2%", position 6 lies after the 2. Two backspaces drop the 2 and then the × with
        // its spaces, which joins the two percents: 5%% = 5 / 100 / 100 = 0.0005.
        input.setSelection(6)
        type("<<")
        assertEquals("5%%", expression)
        assertEquals("0.0005", result)
    }

    @Test
    fun equalsAndClearWorkWithTheCursorInsideTheExpression() {
        type("12+34")
        val input = activity.findViewById<EditText>(R.id.full_exp)
        // Equals computes the whole expression wherever the cursor is. It then places the cursor
        // at the end of the result, so the next + is appended.
        input.setSelection(2)
        type("=")
        assertEquals("46", expression)
        assertEquals(Pair("12 + 34", "46"), AppSettings.getInstance().calculatorHistoryList.last())
        type("+5")
        assertEquals("The cursor follows the result", "46 + 5", expression)
        type("C12+34")
        // C clears everything even with the cursor at the start, where backspace would change
        // nothing.
        input.setSelection(0)
        type("C")
        assertEquals("", expression)
        assertEquals("", result)
    }

    @Test
    fun digitsGoInAgainAfterBackspaceAtTheDigitLimit() {
        // Fourteen digits reach the limit, so the next 5 is dropped. Three backspaces remove 234,
        // which makes room for 5 and 6 again.
        type("12345678901234")
        type("5")
        assertEquals("12,345,678,901,234", expression)
        type("<<<56")
        assertEquals("1,234,567,890,156", expression)
    }
}
