/*
 * Binary operators with their symbol and precedence; multiplication and division bind tighter.
 */
package com.pelbelor.apps.unit_converter

enum class BinaryOperator(val sign: Char, val precedence: Int) {
    PLUS('+', 2), MINUS('-', 2), MULT('*', 3), DIV('/', 3)
}
