/*
 * The state just after an opening parenthesis, waiting for an inner expression.
 */
package com.pelbelor.apps.unit_converter

internal data class EndedWithLeftParenthesis<E>(
        val prefix: ContinuableWithExpression<out E>
) : ContinuableWithExpression<E>()
