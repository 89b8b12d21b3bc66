/*
 * Shared constants: operator and separator characters, the trial length in days, and the digit
 * limit.
 */
package com.pelbelor.apps.unit_converter

public class Constants{
    companion object {
        final val comma: Char = ','
        final val SUBSTARCT_CHAR: Char = '-'
        final val PLUS_CHAR: Char = '+'
        final val MULTIPLE_CHAR: Char = '×'
        final val TRIAL_PERIOD_IN_DAYS: Int = 14
        final val DIGITS_MAX_LIMIT : Int = 15
    }
}
