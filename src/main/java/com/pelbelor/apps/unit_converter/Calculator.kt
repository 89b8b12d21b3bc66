/*
 * Evaluates each step straight to a Double as the expression is composed; division follows IEEE
 * rules, so a zero divisor gives infinity or NaN.
 */
package com.pelbelor.apps.unit_converter

class Calculator : ExpressionComposer<Double> {

    override fun number(value: Double): Double {
        return value
    }

    override fun plus(left: Double, right: Double): Double {
        return left+right
    }

    override fun minus(left: Double, right: Double): Double {
        return left-right
    }

    override fun mult(left: Double, right: Double): Double {
        return left*right
    }

    override fun div(left: Double, right: Double): Double {
        return left/right
    }
}
