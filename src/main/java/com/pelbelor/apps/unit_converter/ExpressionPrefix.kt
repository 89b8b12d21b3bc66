/*
 * The root of the sealed states for a partly entered expression.
 */
package com.pelbelor.apps.unit_converter

sealed class ExpressionPrefix<E>
