/*
 * Checks parseAndCompute directly, with no Android in the loop: precedence and left association,
 * parentheses, the one-dot rule for numbers, and the inputs it rejects with null. It also checks
 * how StringUtils.trimTrailingZero drops zeros.
 */
package com.pelbelor.apps.unit_converter

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class ExpressionParserTest {

    private fun compute(exp: String) = parseAndCompute(exp).expression

    @Test
    fun operatorsBindByPrecedenceAndFromTheLeft() {
        assertEquals(14.0, compute("2 + 3 * 4"))
        // Left association: (8 / 2) / 2 = 2. Grouping from the right would give 8 / (2 / 2) = 8.
        assertEquals(2.0, compute("8 / 2 / 2"))
        assertEquals(3.0, compute("10 - 4 - 3"))
        assertEquals(-5.0, compute("0-5"))
    }

    @Test
    fun parenthesesGroupFirst() {
        assertEquals(14.0, compute("2 * (3 + 4)"))
        assertEquals(220.0, compute("(200)*(10+100)*(0.01)"))
        assertEquals(9.0, compute("((1 + 2)) * 3"))
    }

    @Test
    fun numbersTakeAtMostOneDot() {
        assertEquals(5.0, compute("5."))
        assertEquals(5.5, compute("5.5"))
        assertNull(compute("5.5."))
        assertNull(compute("5.."))
    }

    @Test
    fun anythingOpenOrDanglingGivesNull() {
        // The parser knows only * for multiply, so the on-screen × is rejected. Empty input, a
        // lone (, and two numbers with only a space between them are rejected too.
        for (exp in listOf("2 +", "(", "2)", "", "(2", "2 2", "* 2", "2 + * 3", "()", "2 × 3")) {
            assertNull(exp, compute(exp))
        }
    }

    @Test
    fun trimTrailingZeroDropsFractionZerosAndABareDot() {
        assertEquals("2.5", StringUtils.trimTrailingZero("2.5000000000"))
        assertEquals("3", StringUtils.trimTrailingZero("3.0000000000"))
        assertEquals("-0.25", StringUtils.trimTrailingZero("-0.2500000000"))
        assertEquals("100", StringUtils.trimTrailingZero("100"))
    }
}
