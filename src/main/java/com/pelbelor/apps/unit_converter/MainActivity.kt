package com.pelbelor.apps.unit_converter

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

class MainActivity : AppCompatActivity() {

    private lateinit var currentTheme: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Settings must be restored before the theme is read. The theme has to be applied before
        // setContentView so the calculator inflates with it.
        AppSettings.getInstance().restoreUserSettings(this)
        AppSettings.getInstance().mCurrentPage = AppSettings.FOCUSED_PAGE.CALCULATOR
        // The trial counts from the first start.
        AppSettings.getInstance().updateFirstLaunchDate()
        currentTheme = AppSettings.getInstance().mTheme

        Utility.getInstance().setAppTheme(this, currentTheme)

        // The layout holds CalculatorFragment.
        setContentView(R.layout.main_activity)
    }

    override fun onPause() {
        super.onPause()
        AppSettings.getInstance().saveUserSettings(this)
    }

    override fun onResume() {
        super.onResume()
        if (currentTheme != AppSettings.getInstance().mTheme) {
            // A theme changed on another screen takes effect only after the activity is recreated.
            recreate()
        }
        AppSettings.getInstance().mCurrentPage = AppSettings.FOCUSED_PAGE.CALCULATOR
    }
}
