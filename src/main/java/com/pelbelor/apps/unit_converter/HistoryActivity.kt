/*
 * Lists past calculator or unit converter entries, depending on which page AppSettings marks as
 * current. On create it restores user settings and applies the theme, then inflates one row per
 * stored pair of expression and result. Clearing wipes both the stored history and the rows on
 * screen. Tapping a calculator row loads that expression into CalculatorManager and opens the
 * calculator. The back button and system back both return to the page the user came from.
 */
package com.pelbelor.apps.unit_converter

import android.app.Activity
import android.graphics.Typeface
import android.os.Bundle
import android.text.Html
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat

class HistoryActivity : Activity() {
    // History layout
    private lateinit var historyLayout: LinearLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Settings are restored before the theme call because the theme comes from AppSettings,
        // and the theme is set before setContentView so the inflated views use it.
        AppSettings.getInstance().restoreUserSettings(this)
        Utility.getInstance().setAppTheme(this, AppSettings.getInstance().mTheme)
        setContentView(R.layout.history_fragment)
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.statusBarColor = ContextCompat.getColor(this, R.color.design_default_color_background)
        historyLayout = findViewById(R.id.history_layout)
        findViewById<ImageView>(R.id.back).setOnClickListener { onBackClicked() }
        findViewById<TextView>(R.id.clear_history).setOnClickListener { clearHistory() }
        val typeface = Typeface.createFromAsset(assets, "fonts/VarelaRound-Regular.ttf")
        findViewById<TextView>(R.id.clear_history).typeface = typeface
        updateHistoryList()
    }

    /**
     * Clear history
     */
    private fun clearHistory() {
        AppSettings.getInstance().clearHistory()
        historyLayout.removeAllViews()
    }

    /**
     * Update history list
     */
    private fun updateHistoryList() {
        historyLayout.removeAllViews()
        val historyList: ArrayList<Pair<String, String>>
        val historyRes: Int
        var prefix = ""
        // The calculator history shows results as "= value" with its own row layout, while unit
        // converter rows have no prefix.
        if (AppSettings.getInstance().mCurrentPage == AppSettings.FOCUSED_PAGE.CALCULATOR) {
            historyList = AppSettings.getInstance().calculatorHistoryList
            historyRes = R.layout.history_element
            prefix = "="
        } else {
            historyList = AppSettings.getInstance().unitConverterHistoryList
            historyRes = R.layout.unit_converer_history_element
        }
        drawLayout(historyList, historyRes, prefix)
    }

    /**
     * Draw layout depending on different conditions
     */
    private fun drawLayout(historyList: ArrayList<Pair<String, String>>, historyRes: Int, prefix: String) {
        // Walking the list in reverse puts its last entry at the top of the screen, and each row
        // is inflated without a parent and then added to historyLayout.
        for (history in historyList.asReversed()) {
            val currentElement = layoutInflater.inflate(historyRes, null, false) as LinearLayout
            val expTextView = currentElement.findViewById<TextView>(R.id.history_exp)
            // colorExpression returns an HTML string, which Html.fromHtml turns into styled text
            // for the expression view.
            expTextView.text = Html.fromHtml(Utility.getInstance().colorExpression(history.first, this))
            val result = prefix + history.second
            currentElement.findViewById<TextView>(R.id.history_result).text = result
            currentElement.setOnClickListener { handleHistoryElementClick(currentElement) }
            currentElement.findViewById<View>(R.id.history_element).addCardRippleEffect(this)
            historyLayout.addView(currentElement)
        }
    }

    /**
     * On history element click listener(must work only for calculator)
     */
    internal fun handleHistoryElementClick(historyElement: LinearLayout) {
        // Unit converter rows react to no taps, so only calculator entries can be reloaded.
        if (AppSettings.getInstance().mCurrentPage == AppSettings.FOCUSED_PAGE.UNIT_CONVERTER) {
            return
        }

        // Get history expression
        CalculatorManager.getInstance().fullExp = historyElement.findViewById<TextView>(R.id.history_exp).text.toString()
        CalculatorManager.getInstance().updateCalcState()
        Utility.getInstance().startCalculator(this)
    }

    override fun onPause() {
        super.onPause()
        // Settings are saved on every pause, which also keeps a cleared history after leaving the
        // screen.
        AppSettings.getInstance().saveUserSettings(this)
    }

    private fun onBackClicked() {
        if (AppSettings.getInstance().mCurrentPage == AppSettings.FOCUSED_PAGE.CALCULATOR) {
            Utility.getInstance().startCalculator(this)
        } else {
            Utility.getInstance().startUnitConverter(this)
        }
    }

    override fun onBackPressed() {
        // After the default back handling closes this activity, the page that matches the current
        // mode is started explicitly.
        super.onBackPressed()
        onBackClicked()
    }
}
