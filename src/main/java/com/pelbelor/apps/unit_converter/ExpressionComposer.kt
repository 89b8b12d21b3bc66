/*
 * Builds results of type E from numbers and the four binary operations.
 */
package com.pelbelor.apps.unit_converter

interface ExpressionComposer<E> {
    fun number(value: Double): E
    fun plus(left: E, right: E): E
    fun minus(left: E, right: E): E
    fun mult(left: E, right: E): E
    fun div(left: E, right: E): E
}
