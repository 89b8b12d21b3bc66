/*
 * A state holding a left operand and an operator while it waits for the right operand.
 */
package com.pelbelor.apps.unit_converter

internal data class EndedWithOperator<E>(
        val prefix: ContinuableWithExpression<out E>,
        val leftOperand: E,
        val operator: BinaryOperator
) : ContinuableWithExpression<E>()
