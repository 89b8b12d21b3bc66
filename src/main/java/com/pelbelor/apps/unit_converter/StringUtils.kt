package com.pelbelor.apps.unit_converter

object StringUtils {

    /**
     * Drops the zeros at the end of a fraction and a dot left bare: "2.5000000000" gives "2.5" and
     * "3.0000000000" gives "3". A number without a dot is left as it is.
     */
    fun trimTrailingZero(text: String): String {
        if (!text.contains('.')) {
            return text
        }
        return text.trimEnd('0').trimEnd('.')
    }
}
