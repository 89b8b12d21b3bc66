/*
 * The starting state with nothing typed; its Nothing type lets it stand in for any expression
 * type.
 */
package com.pelbelor.apps.unit_converter

internal object Empty : ContinuableWithExpression<Nothing>()
