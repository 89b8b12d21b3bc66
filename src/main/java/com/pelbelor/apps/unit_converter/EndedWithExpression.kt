/*
 * A state ending in a complete operand, placed after a continuable prefix.
 */
package com.pelbelor.apps.unit_converter

data class EndedWithExpression<E>(
        val prefix: ContinuableWithExpression<out E>,
        val expression: E
) : ExpressionPrefix<E>()
