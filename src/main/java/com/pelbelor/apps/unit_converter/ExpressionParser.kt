package com.pelbelor.apps.unit_converter

/**
 * Computes a whole expression such as "2 * (3 + 4)". The result's expression is null when the text
 * is not one complete expression: something left open or dangling, a bad number or another sign.
 */
fun parseAndCompute(exp: String): EndedWithExpression<Double?> {
    return EndedWithExpression(Empty, parse(exp, Calculator()))
}

/**
 * Reads the text left to right through the prefix states. An operator first folds the operators
 * before it that bind at least as tight, which gives precedence and left association.
 */
private fun <E> parse(exp: String, composer: ExpressionComposer<E>): E? {
    var state: ExpressionPrefix<out E> = Empty
    var i = 0
    while (i < exp.length) {
        val c = exp[i]
        if (c == ' ') {
            i++
            continue
        }
        if (c.isDigit() || c == '.') {
            var end = i
            while (end < exp.length && (exp[end].isDigit() || exp[end] == '.')) end++
            val number = exp.substring(i, end)
            // Digits with at most one dot, so "5." is a number and "5.5." is not.
            if (number.count { it == '.' } > 1 || number == ".") return null
            if (state !is ContinuableWithExpression) return null
            state = EndedWithExpression(state, composer.number(number.toDouble()))
            i = end
            continue
        }
        val operator = BinaryOperator.values().firstOrNull { it.sign == c }
        state = when {
            c == '(' && state is ContinuableWithExpression -> EndedWithLeftParenthesis(state)
            c == ')' && state is EndedWithExpression -> {
                val closed = fold(state, 0, composer)
                val open = closed.prefix
                if (open !is EndedWithLeftParenthesis) return null
                EndedWithExpression(open.prefix, closed.expression)
            }
            operator != null && state is EndedWithExpression -> {
                val left = fold(state, operator.precedence, composer)
                EndedWithOperator(left.prefix, left.expression, operator)
            }
            else -> return null
        }
        i++
    }
    if (state !is EndedWithExpression) return null
    val whole = fold(state, 0, composer)
    return if (whole.prefix == Empty) whole.expression else null
}

/**
 * Applies the pending operators before the expression while they bind at least as tight as
 * [precedence].
 */
private fun <E> fold(ended: EndedWithExpression<out E>, precedence: Int, composer: ExpressionComposer<E>): EndedWithExpression<E> {
    var prefix = ended.prefix
    var right = ended.expression
    while (prefix is EndedWithOperator && prefix.operator.precedence >= precedence) {
        right = when (prefix.operator) {
            BinaryOperator.PLUS -> composer.plus(prefix.leftOperand, right)
            BinaryOperator.MINUS -> composer.minus(prefix.leftOperand, right)
            BinaryOperator.MULT -> composer.mult(prefix.leftOperand, right)
            BinaryOperator.DIV -> composer.div(prefix.leftOperand, right)
        }
        prefix = prefix.prefix
    }
    return EndedWithExpression(prefix, right)
}
