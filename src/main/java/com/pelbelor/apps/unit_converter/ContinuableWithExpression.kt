/*
 * Parser states after which a new expression may still follow.
 */
package com.pelbelor.apps.unit_converter

sealed class ContinuableWithExpression<E> : ExpressionPrefix<E>()
