/*
 * Holds the user settings and the two history lists in one shared object, saved as a single JSON
 * string in the default shared preferences through Gson. Callers reach it through getInstance.
 * saveUserSettings serializes every field of this object, and restoreUserSettings replaces the
 * companion's instance with the decoded one, so call getInstance again after restoring to see the
 * loaded values. The history and clear methods work on the calculator list or the unit-converter
 * list, depending on mCurrentPage.
 */
package com.pelbelor.apps.unit_converter

import android.content.Context
import android.preference.PreferenceManager
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

class AppSettings(){

    companion object {
        private var INSTANCE: AppSettings? = null
        fun getInstance(): AppSettings {
            if (INSTANCE == null) {
                INSTANCE = AppSettings()
            }
            return INSTANCE!!
        }
    }

    private val APP_SETTINGS = "LOOPER_CALCULATOR_SETTINGS"

    var mProVersion: Boolean = false
    var mFirstLaunchDate: Long = 0
    var mTheme = "DEFAULT_THEME"
    var mCurrentCategory : UnitCategoryData = UnitCategoryData(1, "length")
    var mCurrentPage : FOCUSED_PAGE = FOCUSED_PAGE.CALCULATOR

    var calculatorHistoryList : ArrayList<Pair<String, String>> = arrayListOf()
    var unitConverterHistoryList: ArrayList<Pair<String, String>> = arrayListOf()

    enum class FOCUSED_PAGE{
        CALCULATOR,
        UNIT_CONVERTER
    }




    fun saveUserSettings(context: Context){
        val preferences = PreferenceManager.getDefaultSharedPreferences(context)
        val editor = preferences.edit()

        val json = Gson().toJson(this)
        editor.putString(APP_SETTINGS, json)
        editor.apply()
    }

    fun restoreUserSettings(context: Context){
        val preferences = PreferenceManager.getDefaultSharedPreferences(context)
        val type = object : TypeToken<AppSettings>() {}.type

        // If nothing has been saved yet, this returns early and keeps the defaults.
        var json = preferences.getString(APP_SETTINGS, null) ?: return

        INSTANCE = Gson().fromJson<AppSettings>(json, type)
    }

    fun saveHistoryExp(fullExp: String, resultExp: String){
        if (mCurrentPage == FOCUSED_PAGE.CALCULATOR){
            calculatorHistoryList.add(Pair(fullExp, resultExp))
        }else{
            unitConverterHistoryList.add(Pair(fullExp, resultExp))
        }
    }

    fun updateFirstLaunchDate(){
        // Zero means the date was never set, so only the first call records the current time in
        // epoch milliseconds.
        if (mFirstLaunchDate == 0L) {
            mFirstLaunchDate = System.currentTimeMillis()
        }
    }

    fun clearHistory(){
        if (mCurrentPage == FOCUSED_PAGE.CALCULATOR){
            calculatorHistoryList.clear()
        }else{
            unitConverterHistoryList.clear()
        }
    }

}
