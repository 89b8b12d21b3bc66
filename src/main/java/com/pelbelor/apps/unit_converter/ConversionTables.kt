/*
 * Loads unit categories and their units from a bundled JSON asset and answers lookups and
 * conversions through one shared instance. initTables must run before any other method, because
 * the category list is lateinit and every lookup reads it. The list methods filter by level: they
 * return the categories or units whose level is at most the requested one, in asset order.
 */
package com.pelbelor.apps.unit_converter

import android.content.Context
import android.util.Log
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.util.LinkedList

class ConversionTables(){
    companion object {
        private var INSTANCE: ConversionTables? = null
        fun getInstance(): ConversionTables {
            if (INSTANCE == null) {
                INSTANCE = ConversionTables()
            }
            return INSTANCE!!
        }
    }

    val TAG = "ConversionTables"
    private lateinit var mConversionMap: List<UnitCategoryData>

    fun initTables(context: Context) {
        var json = Utility.getInstance().getJsonDataFromAsset(context, "conversion_table.json")
        val type = object : TypeToken<List<UnitCategoryData>>() {}.type
        mConversionMap = Gson().fromJson<List<UnitCategoryData>>(json, type)
    }

    fun printTables(){
        for (category in mConversionMap){
            Log.d(TAG, "Category is: ${category.name}")
            for (unit in category.units){
                Log.d(TAG, "Unit is: ${unit.name}")
            }
        }
    }

    fun getUnitsList(currentCategory: UnitCategoryData, level: Int): LinkedList<UnitData> {
        val unitsList = LinkedList<UnitData>()
        for (category in mConversionMap){
            // Categories are matched by name only, so the argument need not be the same object as
            // the loaded category.
            if (category.name == currentCategory.name) {
                for (unit in category.units) {
                    if (unit.level <= level) {
                        unitsList.add(unit)
                    }
                }
            }
        }
        return unitsList
    }

    fun getCategoryList(level: Int): LinkedList<UnitCategoryData>{
        val categoryList = LinkedList<UnitCategoryData>()
        for (category in mConversionMap){
            if (category.level <= level) {
                categoryList.add(category)
            }
        }
        return categoryList
    }

    fun getCategoryByString(category: String): UnitCategoryData{
        // Falls back to the first category when no name matches; an empty table throws here.
        var resultCategory = mConversionMap[0]
        for (item in mConversionMap){
            if (item.name == category){
                resultCategory = item
                break
            }
        }
        return resultCategory
    }

    fun convert(number: Double, from: UnitData, to: UnitData): Double{
        // Converts through a common base: for example, 2 with from.multiplier 1000 and
        // to.multiplier 1 gives 2 × 1000 / 1 = 2000.
        val result = number * from.multiplier / to.multiplier
        Log.d(TAG, "Convert with number: $number and from multi: ${from.multiplier} and to multi is: ${to.multiplier} and result: $result")
        return result
    }

}
