/*
 * Turns calculator key presses into an infix expression and evaluates it as it grows. Each key
 * handler reads and updates the shared fields fullExp, currentOperation, cursorPosition and
 * currentParenthesisCount, so every handler's effect depends on the state the previous key left.
 * Evaluation always goes through equalOp, which rewrites fullExp (percent terms, operator symbols,
 * a leading minus, unclosed brackets), passes it to parseAndCompute and formats the value into
 * resultExp. Once an operator has been used, each new digit calls equalOp again, so resultExp
 * tracks the expression as it is typed. equalOpClicked saves the expression to history and then
 * makes the result the new expression.
 */
package com.pelbelor.apps.unit_converter

import android.util.Log
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

/**
 * There is one shared instance, from getInstance. Its fields make up the calculator state, and
 * only the key handlers below change them.
 */
class CalculatorManager {
    private val HISTORY_PREF = "CALCULATOR_HISTORY"
    val DIVISION_CHAR = '\u00f7'
    val DOT_CHAR = '.'
    val PARENTHESIS_LEFT = '('
    val PARENTHESIS_RIGHT = ')'
    val EQUAL_CHAR = '='
    /**
     * Length of the digit run now being typed, counted in key presses, so "00" counts once.
     * updateNumericSeries recounts it after a backspace.
     */
    private var numericSeries = 0
    /**
     * Index into the expression as displayed, with separators from addCommasToExpression, not into
     * fullExp. addCharToExp inserts at this index, and onBackSpace converts it back before editing
     * fullExp.
     */
    var cursorPosition = 0
    /**
     * Set by the first operator or % and cleared by clearOp. While it is set, every digit
     * re-evaluates the expression.
     */
    var firstOpalreadyUsed = false
    var currentValue = 0.0
    /**
     * Number of "(" still open. completeMissingParenthesis appends this many ")" before
     * evaluation, and onBackSpace adjusts it when a bracket is deleted.
     */
    var currentParenthesisCount = 0
    val PERCENTAGE_DISPLAY = "%"
    /**
     * Each % becomes a multiplication by 0.01 just before parsing, so "50%" becomes "50*(0.01)".
     */
    val PERCENTAGE_COMPUTE = "*(0" + DOT_CHAR + "01)"
    var currentOperation = OPERATION.START
    var resultExp = ""
    /**
     * Binary operators are stored with one space on each side, for example "12 + 3". opClicked's
     * three-character trim and onBackSpace both depend on that padding.
     */
    var fullExp = ""

    fun onNumberClicked(num: CharSequence) {

            // The count includes the incoming digit. With a limit L, the press that would be the
            // L-th in a run is rejected, so a run holds at most L-1 presses.
            if (currentOperation == OPERATION.NUMBER)
                numericSeries++
            else numericSeries = 1

            //1. limit digits
            if (numericSeries >= Constants.DIGITS_MAX_LIMIT) {
                return
            }

            //2. handle zero digit case
            if ((isBasicOperation(currentOperation) || currentOperation == OPERATION.START)
            ) {
                // A "0" that starts a number becomes "0." through dotOp, so a leading zero can
                // only begin a decimal. A "00" at that point is ignored.
                if (num.toString() == "0" ) {
                    fullExp = addCharToExp(num)
                    currentOperation = OPERATION.NUMBER
                    dotOp() //add dot after zero by default
                    return
                }
                if (num.toString() == "00")
                    return
            } else if (currentOperation == OPERATION.EQUAL) {
                if (num.toString() == "0") {
                    clearOp()
                    fullExp = addCharToExp(num )
                    currentOperation = OPERATION.NUMBER
                    dotOp() //add dot after zero by default
                    return
                    } else if (num.toString() == "00")
                        return
            }

            //3.handle multiplication sign after % or closing parenthesis
            if (currentOperation == OPERATION.PERCENTAGE || currentOperation == OPERATION.PARENTHESIS_RIGHT) {
                // A digit after % or ")" inserts an implicit ×. The recursive call then runs in
                // the MUL state and takes the normal path, at the end of the expression.
                multipleOp()
                // The implicit × leaves the cursor mid-expression, so it is moved to the end of
                // the displayed text before the digit is inserted.
                cursorPosition = Utility.getInstance().addCommasToExpression(fullExp).length
                onNumberClicked(num)
                return
            }

            //4. start a new expression after a result
            if (currentOperation == OPERATION.EQUAL) {
                // A digit after a result starts a new expression. An operator after a result,
                // handled by opClicked, continues from it instead.
                clearOp()
            }
            // A lone "0" is replaced rather than extended: "0" followed by 5 gives "5", not "05".
            if (fullExp == "0") {
                fullExp = ""
                cursorPosition = 0
            }
            fullExp = addCharToExp(num )
            currentOperation = OPERATION.NUMBER
            if (firstOpalreadyUsed) {
                equalOp()
            }

    }

    /**
     * Inserts into the displayed form, where cursorPosition is valid, then strips the separators
     * again. fullExp itself never holds separators.
     */
    private fun addCharToExp(num: CharSequence): String {
        val oldt = Utility.getInstance().addCommasToExpression(fullExp);
        val newt = oldt.addCharAtPosition(cursorPosition,num)
        return newt.replace(Constants.comma.toString(),"");
    }

    private fun showDigitsLimitMessage() {
        TODO("Not yet implemented")
    }

    /**
     * State named after the last thing entered. INVERSION means a minus typed as a sign, at the
     * start or after "(", which no other operator may follow.
     */
    enum class OPERATION {
        START, PLUS, SUB, MUL, DIV, NUMBER, DOT,
        PERCENTAGE, EQUAL, PARENTHESIS_LEFT, PARENTHESIS_RIGHT, INVERSION
    }

    fun plusOp() {
        opClicked(OPERATION.PLUS, Constants.PLUS_CHAR)
    }

    fun opClicked(op: OPERATION, ch: Char) {
        //dot op clicked before
        if (currentOperation == OPERATION.DOT) {
            return
        }
        //case: start operation
        if (currentOperation == OPERATION.START) {
            // At the start, only a minus is accepted. It is added as a sign with no padding
            // spaces, and any other operator is ignored.
            if (op == OPERATION.SUB) {
                currentOperation = OPERATION.INVERSION
                fullExp += ch
            }
            return
        }

        // case: double operation
        if (currentOperation == OPERATION.INVERSION) {
            return
        }
        // case: operation after open parenthesis
        if (currentOperation == OPERATION.PARENTHESIS_LEFT) {
            // After "(", only a minus sign is accepted, so "(" then − gives "(-". Other operators
            // are dropped.
            if (op == OPERATION.SUB) {
                currentOperation = OPERATION.INVERSION
                fullExp += ch
            }


            return
        }

        //regular case.
        if (isBasicOperation(currentOperation)) {
            // An operator directly after another one replaces it: "5 + " loses its last three
            // characters, leaving "5", and becomes "5 × ".
            fullExp = fullExp.substring(0, fullExp.length - 3)
        }
        firstOpalreadyUsed = true
        // Runs while currentOperation still holds the previous state, so the expression without
        // the new operator is evaluated and resultExp is refreshed.
        equalOp()

        fullExp = fullExp+" "+ch+" "


        currentOperation = op
    }

    fun multipleOp() {
        opClicked(OPERATION.MUL, Constants.MULTIPLE_CHAR)
    }

    fun divisionOp() {
        opClicked(OPERATION.DIV, DIVISION_CHAR)
    }

    fun substractOp() {
        opClicked(OPERATION.SUB, Constants.SUBSTARCT_CHAR)
    }

    /**
     * A single key both opens and closes brackets. After a number, a result, ")" or %, it inserts
     * × and "(" when none is open ("5" becomes "5 × ("); otherwise it closes one. After an
     * operator, at the start or after "(", it opens a nested one. In the other states it does
     * nothing.
     */
    fun parenthesisOp() {
        if (currentOperation == OPERATION.NUMBER || currentOperation == OPERATION.EQUAL || currentOperation == OPERATION.PARENTHESIS_RIGHT || currentOperation == OPERATION.PERCENTAGE) {
            if (currentParenthesisCount == 0) {

                multipleOp()
                fullExp += PARENTHESIS_LEFT
                currentOperation = OPERATION.PARENTHESIS_LEFT
                ++currentParenthesisCount
            } else {
                fullExp += PARENTHESIS_RIGHT
                currentOperation = OPERATION.PARENTHESIS_RIGHT
                --currentParenthesisCount
            }
        } else if (currentOperation == OPERATION.START || isBasicOperation(currentOperation) || currentOperation == OPERATION.PARENTHESIS_LEFT) {
            fullExp += PARENTHESIS_LEFT
            currentOperation = OPERATION.PARENTHESIS_LEFT
            ++currentParenthesisCount
        }
    }

    /**
     * Only allowed after a number, a result or ")". The first equalOp evaluates the text without
     * %, and the second makes resultExp include the % just appended.
     */
    fun percentageOp() {
        if (currentOperation == OPERATION.NUMBER || currentOperation == OPERATION.EQUAL || currentOperation == OPERATION.PARENTHESIS_RIGHT) {
            firstOpalreadyUsed = true
            equalOp()
            fullExp += PERCENTAGE_DISPLAY
            equalOp()
            currentOperation = OPERATION.PERCENTAGE
        }
    }

    /**
     * Resets everything except numericSeries and the history. The next digit resets numericSeries,
     * because START is not NUMBER.
     */
    fun clearOp() {
        currentOperation = OPERATION.START
        currentValue = 0.0
        resultExp = ""
        fullExp = ""
        cursorPosition = 0
        firstOpalreadyUsed = false
        currentParenthesisCount =0
    }

    /**
     * After a number, the dot is added only if the expression with a trailing dot still computes.
     * At the start or after an operator, it starts "0." through onNumberClicked("0"), which comes
     * back here in the NUMBER state. In the remaining states it does nothing.
     */
    fun dotOp() {
        //only handle current expression

        //regular case:
        if (currentOperation == OPERATION.NUMBER) {
            if (!isComputableExp(fullExp + DOT_CHAR)) {
                return
            }
            currentOperation = OPERATION.DOT
            fullExp += DOT_CHAR
        } else if (isBasicOperation(currentOperation) || currentOperation == OPERATION.START) {
            onNumberClicked("0")
        } else if (currentOperation == OPERATION.EQUAL) {
            clearOp()
            onNumberClicked("0")
        }
    }

    /**
     * Applies the same rewrite as equalOp and reports whether parseAndCompute returned a value,
     * without touching resultExp.
     */
    private fun isComputableExp(fullExp: String): Boolean {
        val exp = replaceStringBeforeCompute(fullExp)
        val p = parseAndCompute(exp)
        return p.expression != null
        }

    /**
     * Returns false and leaves resultExp unchanged when the input is empty or ends in an operator
     * or a dot. The state is left as it is: each caller sets the one that follows, and backspace
     * keeps the one of the last character, so a digit after % or ")" still gets its implicit ×.
     */
    fun equalOp():Boolean {

        //equal click on blank
        if (currentOperation == OPERATION.START) {
            return false
        }
        if (isBasicOperation(currentOperation)) {
            return false
        }
        if (currentOperation == OPERATION.DOT) {
            return false
        }
        val exp = replaceStringBeforeCompute(fullExp)

        val res = parseAndCompute(exp)
        // A null value means the parser could not compute the text. resultExp then keeps its
        // previous content.
        if (res.expression != null) {
            currentValue = res.expression!!
            // Locale.US symbols keep "." as the decimal mark whatever the device locale is. The
            // pattern comes from Utility, and trailing zeros are trimmed afterwards.
            val df = DecimalFormat(Utility.getInstance().numberFormat, DecimalFormatSymbols(Locale.US))
            resultExp = df.format(currentValue)
            resultExp =StringUtils.trimTrailingZero(resultExp)

            return true

        } else {
            return false
        }
    }

    /**
     * Order matters: percent terms are rewritten first, because that step looks for the display
     * symbols for plus and minus. Only after that are the symbols mapped to the parser's signs and
     * % turned into *(0.01).
     */
    private fun replaceStringBeforeCompute(exp: String): String {
        var exp2 = exp.replace(",","")
        val result = updatePercentage(exp2)
                .replace(Constants.MULTIPLE_CHAR, BinaryOperator.MULT.sign)
                .replace(DIVISION_CHAR, BinaryOperator.DIV.sign)
            .replace(Constants.PLUS_CHAR, BinaryOperator.PLUS.sign)
            .replace(Constants.SUBSTARCT_CHAR, BinaryOperator.MINUS.sign)
            .replace(PERCENTAGE_DISPLAY, PERCENTAGE_COMPUTE)
            .replace("(" + Constants.SUBSTARCT_CHAR, "(0" + Constants.SUBSTARCT_CHAR)





        // An expression that still begins with SUBSTARCT_CHAR gets a leading 0, so "-5" becomes
        // "0-5".
        val fixedStart =if (result.startsWith(Constants.SUBSTARCT_CHAR, ignoreCase = true)) "0$result" else result
        // Brackets still open are closed, so with one open, "(2+3" becomes "(2+3)".
        return completeMissingParenthesis(fixedStart)
    }

    /**
     * Rewrites each % term in turn, from left to right. For example, "10 + 5%" becomes
     * "(10)×(5+100)%". The % moves from index 6 to 12 in a string of length 13, and startIndex =
     * 13 - 1 + 1 = 13 resumes the search just past it.
     */
    private fun updatePercentage(exp: String): String {
        var exp = exp
        //find #1 % //
        var startIndex = 0
        var perecentIndex = exp.indexOf(PERCENTAGE_DISPLAY,startIndex)

        while (perecentIndex!=-1){
            val tail = exp.length - perecentIndex
            exp = handleOnePercent(perecentIndex, exp)
            Log.d(TAG, "startIndex 1 = "+startIndex)
            // Move startIndex past the % just handled. The rewrite changes the string's length, so
            // the old index no longer points at it, but keeps the text from the % on at its end.
            startIndex= exp.length - tail + 1
            Log.d(TAG, "startIndex 2 = "+startIndex)
            perecentIndex = exp.indexOf(PERCENTAGE_DISPLAY,startIndex)
            Log.d(TAG, "perecentIndex 1 = "+perecentIndex)
        }
        return exp
    }

    private fun handleOnePercent(perecentIndex: Int, exp1: String): String {
        //find #2 +,- ( //

        Log.d(TAG, "start with exp: "+exp1);
        // Scan left from the % to the nearest +, -, ( or ). × and ÷ do not stop the scan, so "2 ×
        // 50%" reaches index -1, is left unchanged, and computes as 2*50*0.01 = 1. Nor does a
        // minus at the start or after "(", which is a sign: "-5%" computes as 0-5*0.01.
        var i = perecentIndex-1
        while (i>=0 && !isPlus(exp1[i]) && !(isMinus(exp1[i]) && i > 0 && !isOpeningParenthesis(exp1[i - 1]))
            && !isClosingParenthesis(exp1[i])
            && !isOpeningParenthesis(exp1[i])){
            i--
        }
        val  opIndex = i
        Log.d(TAG, "opIndex = "+opIndex)
        // Stopping at "(" also leaves the term unchanged, so "(5%" computes as 5*0.01. Only a + or
        // - operator leads to a rewrite.
        if (opIndex != -1 && !isOpeningParenthesis(exp1[opIndex])) {
            if (isPlus(exp1[opIndex])) {
                return handlePlusTermInPercent(exp1, opIndex, perecentIndex)
            } else if (isMinus(exp1[opIndex])) {
                return handleMinusTermInPercent(exp1, opIndex, perecentIndex)
            } else if (isClosingParenthesis(exp1[opIndex])) {
                // a term closed by a parenthesis is left unchanged
            }
            return exp1
        }
        Log.d(TAG, "No Operation found: $exp1")
        return exp1
    }

    private fun handleClosingInPercent(closingIndex: Int, exp1: String): String {
        //find opening + update counter
        var openingIndex =closingIndex-1
        var parenthesisCounter=1
        while (openingIndex>=0){
            if (isClosingParenthesis(exp1[openingIndex])) {
                parenthesisCounter++
            }
            else if (isOpeningParenthesis(exp1[openingIndex])){
                parenthesisCounter--
                if (parenthesisCounter==0){
                    break //found opening index
                }
            }
            openingIndex--
        }
        Log.d(TAG, "closingIndex is: "+closingIndex+" and openingIndex is "+openingIndex)
        Log.d(TAG, "in exp: "+exp1)
        //get part1+part2
        var part1 =exp1.substring(0,openingIndex+1)
        val part2 = exp1.substring(openingIndex+1,closingIndex)
        //compute
        val part3 =exp1.substring(closingIndex,exp1.length)
        part1 +=computeSpecificExpression(part2+part3)

        Log.d(TAG, "part1 is: "+part1)




        return exp1
    }

    /**
     * Evaluates a fragment through the same rewrite and formatting that equalOp uses, and returns
     * the result as text.
     */
    private fun computeSpecificExpression(exp1: String): String {
            val res = parseAndCompute(replaceStringBeforeCompute(exp1))
            val df = DecimalFormat(Utility.getInstance().numberFormat, DecimalFormatSymbols(Locale.US))
            return StringUtils.trimTrailingZero(df.format(res.expression))
    }

    private fun isClosingParenthesis(c: Char): Boolean {
        return c == PARENTHESIS_RIGHT
    }
    private fun isOpeningParenthesis(c: Char): Boolean {
        return c == PARENTHESIS_LEFT
    }

    /**
     * Turns "A - B%" into "(A)×(100-B)%", which computes as A*(100-B)*0.01. So "10 - 5%" gives
     * 9.5. The offsets opIndex-1 and opIndex+2 skip the single spaces around the operator.
     */
    private fun handleMinusTermInPercent(exp: String, opIndex: Int, perecentIndex: Int): String {
        val part1 = exp.substring(0,opIndex-1) //minus
        val part2 = exp.substring(opIndex+2, perecentIndex)
        val part3 = exp.substring(perecentIndex, exp.length)
        val newExp = "("+part1+")"+Constants.MULTIPLE_CHAR+"(100"+Constants.SUBSTARCT_CHAR+part2+")"+part3
        Log.d(TAG, "newExp in percent is: "+newExp)
        Log.d(TAG, "old exp in percent is: "+exp)
        return newExp
    }


    private val TAG = "CalculatorManager Debug"
    /**
     * Turns "A + B%" into "(A)×(B+100)%", which computes as A + A*B/100. Everything left of the
     * operator becomes A, so "2 × 3 + 10%" gives 6*110*0.01 = 6.6.
     */
    private fun handlePlusTermInPercent(exp: String, opIndex: Int, perecentIndex: Int): String {
        val part1 =exp.substring(0,opIndex-1) //plus
        val part2 =exp.substring(opIndex+2,perecentIndex)
        val part3 = exp.substring(perecentIndex,exp.length)
        val newExp ="("+part1+")"+Constants.MULTIPLE_CHAR+"("+part2+Constants.PLUS_CHAR+"100)"+part3
        Log.d(TAG, "newExp in percent is: "+newExp)
        Log.d(TAG, "old exp in percent is: "+exp)
        return newExp
    }

    /**
     * With a count of zero, the string is returned unchanged.
     */
    private fun completeMissingParenthesis(str:String): String {
        val parenthesisBuff = StringBuffer(currentParenthesisCount)
        run {
            var i = 0
            while (i < currentParenthesisCount) {
                parenthesisBuff.append(PARENTHESIS_RIGHT)
                ++i
            }
        }
        return str + parenthesisBuff
    }

    private fun isBasicOperation(op: OPERATION): Boolean {
        return (op == OPERATION.DIV || op == OPERATION.PLUS
                || op == OPERATION.SUB || op == OPERATION.MUL)
    }

    private fun isPlus(c: Char): Boolean {
        return c == Constants.PLUS_CHAR
    }

    private fun isMinus(c: Char): Boolean {
        return c == Constants.SUBSTARCT_CHAR
    }

    private fun updateFullExpwithResult() {
        fullExp = resultExp
        resultExp = ""
        currentOperation = OPERATION.EQUAL
    }


    fun onBackSpace() {
        // The cursor counts the separators shown on screen, which fullExp does not hold.
        cursorPosition -= Utility.getInstance().addCommasToExpression(fullExp).take(cursorPosition).count { it == Constants.comma }
        // There is nothing to delete in an empty expression or with the cursor at the start.
        if (fullExp.length == 0 || cursorPosition == 0) {
            return
        }
        // Strip the space before the cursor first, so one press removes a whole " + ".
        if (fullExp[cursorPosition - 1] == ' ') {//remove last space
            fullExp = fullExp.removeCharAtPosition(cursorPosition--)

        }
        val lastChar:Char = fullExp[cursorPosition-1]
        // The open-bracket count follows the deleted bracket: removing "(" lowers it, and removing
        // ")" reopens one.
        if (lastChar == PARENTHESIS_LEFT) {
            --currentParenthesisCount
        } else if (lastChar == PARENTHESIS_RIGHT) {
            ++currentParenthesisCount
        }

        fullExp = fullExp.removeCharAtPosition(cursorPosition)

        if (fullExp.length != 0) {
            // After deleting an operator, the padding space before it goes too, so one press
            // removes a whole " + ".
            if (isOperation(lastChar) && fullExp.getOrNull(cursorPosition - 2) == ' ') {//remove last char+ any space
                fullExp = fullExp.removeCharAtPosition(cursorPosition - 1)
            }
            // 'S' stands for "no character before". It matches no branch in updateOnRemove.
            val beforeLastChar = if (fullExp.length >= 2) fullExp[fullExp.length - 2] else 'S'
            // A trailing space means the expression ends with an operator, so the state is
            // rederived from the character before that space.
            if (fullExp[fullExp.length - 1] == ' ')
                updateOnRemove(fullExp[fullExp.length - 2], 'S')
            else updateOnRemove(fullExp[fullExp.length - 1], beforeLastChar)
        }
        // The digit run is recounted from the end, because the deleted character may have belonged
        // to it.
        updateNumericSeries()
        if (fullExp.length == 0)
            clearOp() else {
                equalOp()
            }

    }

    /**
     * Counts the digits at the end of fullExp: "12 + 345" gives 3, and "1.5" gives 1, because the
     * dot stops the count.
     */
    private fun updateNumericSeries() {
        var i = fullExp.length-1
        numericSeries = 0
        while (i>=0 && fullExp[i].isDigit()) {
            i--
            numericSeries++
        }

    }

    private fun isOperation(c:Char): Boolean {
        return c == Constants.PLUS_CHAR ||c ==Constants.MULTIPLE_CHAR || c == Constants.SUBSTARCT_CHAR || c == DIVISION_CHAR
    }

    /**
     * Maps one character back to the state that entering it would have produced. Characters that
     * match no branch leave currentOperation unchanged.
     */
    private fun updateOnRemove(c: Char,beforeLastChar: Char) {
        if (c == Constants.PLUS_CHAR) {
            currentOperation = OPERATION.PLUS
        } else if (c == Constants.MULTIPLE_CHAR) {
            currentOperation = OPERATION.MUL
        } else if (c == Constants.SUBSTARCT_CHAR) {
            currentOperation = OPERATION.SUB
            // A minus at the start or right after "(" is a sign, so no operator can follow it.
            if (beforeLastChar == PARENTHESIS_LEFT || fullExp.length == 1) {
                currentOperation = OPERATION.INVERSION
            }
        } else if (c == DIVISION_CHAR) {
            currentOperation = OPERATION.DIV
        } else if (c.isDigit()) currentOperation = OPERATION.NUMBER else if (c.toString()== PERCENTAGE_DISPLAY) {
            currentOperation = OPERATION.PERCENTAGE
        } else if (c==DOT_CHAR) {
            currentOperation = OPERATION.DOT
        } else if (c==PARENTHESIS_RIGHT) {
            currentOperation = OPERATION.PARENTHESIS_RIGHT
        } else if (c==PARENTHESIS_LEFT) {
            currentOperation = OPERATION.PARENTHESIS_LEFT
        }
    }

    /**
     * History is saved first, while fullExp still holds the expression and currentParenthesisCount
     * still counts the open brackets, so the saved text comes out closed. The result then replaces
     * the expression, and the count is zeroed because the result has no brackets.
     */
    fun equalOpClicked(): Boolean {
        if (equalOp()) {
            saveHistoryExp(fullExp, resultExp)
            updateFullExpwithResult()
            currentParenthesisCount = 0
            return true
        }
        return false;
    }



    fun saveHistoryExp(fullExp: String, resultExp: String) {
        AppSettings.getInstance().saveHistoryExp(completeMissingParenthesis(fullExp),resultExp)
    }

    fun clearHistory() {
        AppSettings.getInstance().calculatorHistoryList.clear()
    }

    /**
     * Rederives currentOperation from the end of fullExp, the same way onBackSpace does. fullExp
     * must not be empty, because reading its last character would throw.
     */
    fun updateCalcState() {
        val beforeLastChar: Char = if (fullExp.length >= 2) fullExp[fullExp.length - 2] else 'S';
        updateOnRemove(fullExp[fullExp.length - 1], beforeLastChar)
    }


    companion object {
        private var instance: CalculatorManager? = null

        /**
         * Created on the first call and reused afterwards, so every caller shares the same
         * calculator state.
         */
        fun getInstance(): CalculatorManager {
            if (instance == null) {
                instance = CalculatorManager()
            }
            return instance!!
        }
    }


}
