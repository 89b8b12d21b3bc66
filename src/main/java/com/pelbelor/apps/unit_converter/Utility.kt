/*
 * Shared helpers for the app, reached through one lazily created instance: reading asset text,
 * opening store pages and app screens, theming, Snackbar messages and number formatting. Number
 * formatting is a pipeline: formatNumber rounds a double with DecimalFormat and US symbols, trims
 * trailing zeros through StringUtils, and passes the text to addCommasToExpression. That method
 * finds each digit run and hands it to addCommasToSpecificNumber for thousands grouping. Theme
 * state lives in AppSettings: changeTheme maps a chosen color to a theme name and saves it, and
 * setAppTheme maps that name back to a style, so the two must use the same names.
 */
package com.pelbelor.apps.unit_converter

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import android.util.TypedValue
import android.view.View
import com.google.android.material.snackbar.Snackbar
import java.io.IOException
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

class Utility {

    /**
     * Keeps at least one integer digit and exactly ten fraction digits, so 2.5 renders as
     * "2.5000000000" and longer fractions are rounded to ten places.
     */
    val numberFormat = "#0.0000000000"

    var PRIVATE_MODE = Context.MODE_PRIVATE
    private val TAG = "Utility Debug"
    val PREF_NAME = "Looper-Calculator"

    companion object {
        private var sharedInstance:Utility? = null;
        /**
         * The instance is created on the first call and the same one is returned on every later
         * call.
         */
        fun getInstance(): Utility {
                if (sharedInstance == null)
                    sharedInstance = Utility();
                return sharedInstance!!
            }
    }

    /**
     * Reads the whole asset as text; the reader is closed by use, and any IOException is printed
     * and turned into a null return.
     */
    fun getJsonDataFromAsset(context: Context, fileName: String):String? {
        val jsonString:String
        try {
            jsonString = context.assets.open(fileName)
                .bufferedReader()
                .use {
                    it.readText()
                }
        } catch (ioException:IOException) {
            ioException.printStackTrace()
            return null
        }
        return jsonString
    }

    fun openLooperAppsStorePage(context: Context) {
        // Does nothing when no launch intent exists for the Play Store package. Otherwise that
        // intent is reused with its action and data replaced, so it opens the page from the string
        // resource inside that app.
        val intent = context.packageManager.getLaunchIntentForPackage("com.android.vending")
        if (intent != null) {
            intent.action = Intent.ACTION_VIEW
            intent.data = Uri.parse(context.getString(R.string.looperApps_play_store_page))
            context.startActivity(intent)
        }
    }

    fun openCalculatorStorePage(context: Context) {
        val packageName = context.packageName
        // The listing URL is built from this app's own package name, and the plain view intent
        // lets any app that handles the link open it.
        context.startActivity(Intent(
            Intent.ACTION_VIEW,
            Uri.parse("https://play.google.com/store/apps/details?id=$packageName")))

    }

    fun colorExpression(exp: String, context: Context) : String {
        val calcManager = CalculatorManager.getInstance()
        // toHexString of an ARGB int such as opaque red 0xFFFF0000 gives "ffff0000"; dropping the
        // first two chars removes alpha, leaving "#ff0000" for the HTML font tag.
        var str: String = Integer.toHexString(getColorFromAttr(R.attr.looperPrimaryColor, context))
        str = str.substring(2, str.length)
        str = "#$str"
        Log.d(TAG, "string is: $str")

        val mathFont = "<font color='$str'>"

        val sum = "${mathFont}${Constants.PLUS_CHAR}</font>"
        val subtract = "${mathFont}${Constants.SUBSTARCT_CHAR}</font>"
        val divide = "${mathFont}${calcManager.DIVISION_CHAR}</font>"
        val multiple = "${mathFont}${Constants.MULTIPLE_CHAR}</font>"
        val percentage = "${mathFont}${calcManager.PERCENTAGE_DISPLAY}</font>"

        // Each operator char is wrapped in a colored font tag, so the result is HTML markup;
        // digits and other text pass through unchanged.
        return exp.replace(Constants.PLUS_CHAR.toString(), sum, false)
            .replace(Constants.SUBSTARCT_CHAR.toString(), subtract, false)
            .replace(Constants.MULTIPLE_CHAR.toString(), multiple, false)
            .replace(calcManager.DIVISION_CHAR.toString(), divide, false)
            .replace(calcManager.PERCENTAGE_DISPLAY, percentage, false)

    }

    /**
     * resolveAttribute fills typedValue, and its data field holds the color int when the attribute
     * resolves to a color; with the default argument a fresh TypedValue is made on each call.
     */
    fun getColorFromAttr(attrColor:Int, context:Context, typedValue:TypedValue = TypedValue(), resolveRefs:Boolean = true) : Int {
        context.theme.resolveAttribute(attrColor, typedValue, resolveRefs)
        return typedValue.data
    }

    fun startInAppPurchaseActivity(context: Context) {
        context.startActivity(Intent(context, InAppPurchaseActivity::class.java))
    }
    
    fun startCalculator(context: Context) {
        context.startActivity(Intent(context, MainActivity::class.java))
    }
    fun startHistory(context: Context) {
        context.startActivity(Intent(context, HistoryActivity::class.java))
    }
    fun startUnitConverter(context: Context) {
        context.startActivity(Intent(context, UnitConverterActivity::class.java))
    }

    fun snackMsg (view: View, msg: String) {
        // 1500 is passed as a custom duration in milliseconds, and the text takes the light
        // primary color resolved from the view's own theme.
        Snackbar.make(view, msg, 1500).setTextColor(getColorFromAttr(R.attr.looperPrimaryColorLight, view.context)).show()
    }

    /**
     * Names must match those stored by changeTheme; any other name, "DEFAULT_THEME" included,
     * falls to DefaultTheme. On Android this takes effect only if called before the activity
     * inflates its views.
     */
    fun setAppTheme(activity: Activity, currentTheme: String) {
        when (currentTheme) {
            "OLIVE_THEME" -> activity.setTheme(R.style.OliveTheme)
            "TEAL_THEME" -> activity.setTheme(R.style.TealTheme)
            "ORANGE_THEME" -> activity.setTheme(R.style.OrangeTheme)
            "YELLOW_THEME" -> activity.setTheme(R.style.YellowTheme)
            "PURPLE_THEME" -> activity.setTheme(R.style.PurpleTheme)
            "RED_THEME" -> activity.setTheme(R.style.RedTheme)
            "GREEN_THEME" -> activity.setTheme(R.style.GreenTheme)
            "PINK_THEME" -> activity.setTheme(R.style.PinkTheme)
            "BROWN_THEME" -> activity.setTheme(R.style.BrownTheme)
            else -> activity.setTheme(R.style.DefaultTheme)
        }
    }

    /**
     * Example: 1234.5 formats as "1234.5000000000". If trimming leaves "1234.5", grouping then
     * returns "1,234.5".
     */
    fun formatNumber(result:Double) : String {
        val df = DecimalFormat(numberFormat, DecimalFormatSymbols(Locale.US))

        val formattedStr = df.format(result)

        return addCommasToExpression(StringUtils.trimTrailingZero(formattedStr))
    }

    /**
     * Adds grouping only and does no rounding, so the digits of the input are kept as given.
     */
    fun formatStringAsNumber(result: String) : String {
        return addCommasToExpression(result)
    }

    /**
     * Negative when the second time is earlier; partial days are dropped, so 36 hours gives 1.
     */
    fun daysBetweenMillis(firstTimeInMillis: Long, secondTimeInMillis: Long) : Int {
        val diff = secondTimeInMillis - firstTimeInMillis
        return millisToDays(diff)
    }
    fun millisToDays(milliSec: Long) : Int {
        // 1000*60*60*24 = 86,400,000 ms per day fits in Int. Long division truncates toward zero,
        // so -1.5 days gives -1.
        return (milliSec / (1000 * 60 * 60 * 24)).toInt()
    }
    fun changeTheme(color: Int, context: Context) {
        // Compares exact color ints with each theme's primary color resource; a color matching
        // none of them stores "DEFAULT_THEME".
        if (color == context.resources.getColor(R.color.looper_calculator_primary_green_theme)) {
            AppSettings.getInstance().mTheme = "GREEN_THEME"
        } else if (color == context.resources.getColor(R.color.looper_calculator_primary_brown_theme)) {
            AppSettings.getInstance().mTheme = "BROWN_THEME"
        } else if (color == context.resources.getColor(R.color.looper_calculator_primary_olive_theme)) {
            AppSettings.getInstance().mTheme = "OLIVE_THEME"
        } else if (color == context.resources.getColor(R.color.looper_calculator_primary_orange_theme)) {
            AppSettings.getInstance().mTheme = "ORANGE_THEME"
        } else if (color == context.resources.getColor(R.color.looper_calculator_primary_purple_theme)) {
            AppSettings.getInstance().mTheme = "PURPLE_THEME"
        } else if (color == context.resources.getColor(R.color.looper_calculator_primary_teal_theme)) {
            AppSettings.getInstance().mTheme = "TEAL_THEME"
        } else if (color == context.resources.getColor(R.color.looper_calculator_primary_red_theme)) {
            AppSettings.getInstance().mTheme = "RED_THEME"
        } else if (color == context.resources.getColor(R.color.looper_calculator_primary_yellow_theme)) {
            AppSettings.getInstance().mTheme = "YELLOW_THEME"
        } else if (color == context.resources.getColor(R.color.looper_calculator_primary_pink_theme)) {
            AppSettings.getInstance().mTheme = "PINK_THEME"
        } else {
            AppSettings.getInstance().mTheme = "DEFAULT_THEME"
        }
        // Persists the chosen name so that a later setAppTheme call can apply it.
        AppSettings.getInstance().saveUserSettings(context)
    }

    fun addCommasToExpression(exp: String): String {
        // Existing commas are removed first, so regrouping an already grouped string does not
        // double them.
        val orgExp = exp.replace(",", "", false)
        var newString = ""
        var i = 0
        while (i < orgExp.length) {
            // A run starts only at a digit, so a leading '.' or a minus sign is copied as a plain
            // char and never reaches the grouping helper; dots inside the run are kept with it.
            // Example: "12345+6789" gives "12,345+6,789".
            if (isDigit(orgExp[i])) {
                var elem = ""
                while (i < orgExp.length && (isDigit(orgExp[i]) || orgExp[i] == '.')) {
                    elem += orgExp[i]
                    i++
                }
                newString += addCommasToSpecificNumber(elem)
            } else {
                newString += orgExp[i]
                i++
            }
        }
        return newString
    }
    // Inserts thousands separators into the integer part, keeping sign and fractional part as they are
    private fun addCommasToSpecificNumber(noComma: String): String {
        var grouped = ""
        var unsigned = noComma
        if (unsigned.startsWith(Constants.SUBSTARCT_CHAR)) {
            grouped += Constants.SUBSTARCT_CHAR
            unsigned = unsigned.substring(1, unsigned.length)
        }
        val dotIndex = unsigned.indexOf('.', 0, false)
        var rightOfDot : CharSequence = ""
        val leftOfDot : CharSequence = if (dotIndex == -1) {
            unsigned.subSequence(0, unsigned.length)
        } else {
            rightOfDot = unsigned.subSequence(dotIndex, unsigned.length)
            unsigned.subSequence(0, dotIndex)
        }
        // Index of the last digit in the first group: for "1234567" the length is 7, so it is 0
        // and commas follow indexes 0 and 3, giving "1,234,567". For "123" it is 2 and no comma is
        // added.
        val commaIndex = (leftOfDot.length-1)%3
        var i = 0
        while (i < leftOfDot.length) {
            grouped += leftOfDot[i]
            // The length check stops a comma after the final group; for "1234" index 3 fails 4 >
            // 6, so the result is "1,234".
            if (i >= commaIndex && (i - commaIndex)%3 == 0 && leftOfDot.length > i + 3) grouped += ","
            i++
        }
        return grouped + rightOfDot
    }
    private fun isStartsWithDigit(elem: String): Boolean {
        return (elem.startsWith('0') || elem.startsWith('1') || elem.startsWith('2') || elem.startsWith('3') ||
                elem.startsWith('4') || elem.startsWith('5') || elem.startsWith('6') || elem.startsWith('7') ||
                elem.startsWith('8') || elem.startsWith('9'))
    }
    private fun isEndsWithDigit(elem: String): Boolean {
        return (elem.endsWith('0') || elem.endsWith('1') || elem.endsWith('2') || elem.endsWith('3') ||
                elem.endsWith('4') || elem.endsWith('5') || elem.endsWith('6') || elem.endsWith('7') ||
                elem.endsWith('8') || elem.endsWith('9'))
    }
    fun countOccurrences(s: String, ch: Char): Int {
        // Counts every position in s equal to ch; an empty string gives 0.
        return s.filter { it == ch }.length
    }
    /**
     * Accepts only ASCII 0–9, unlike Char.isDigit, which also accepts other Unicode digits.
     */
    fun isDigit(c:Char) : Boolean {
        return (c == '0' || c == '1' || c == '2' || c == '3' || c == '4' || c == '5' || c == '6' || c == '7' ||
                c == '8' || c == '9')
    }
}
