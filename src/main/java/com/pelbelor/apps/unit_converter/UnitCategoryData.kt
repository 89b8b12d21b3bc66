/*
 * Immutable value type for one unit category and the UnitData entries it holds; every field has a
 * default.
 */
package com.pelbelor.apps.unit_converter

import java.util.LinkedList

data class UnitCategoryData
(
    val level : Int     = 1,
    val name  : String  = "",
    val symbol: String  = "",
    val baseUnit: String= "",
    val derived: String = "",
    val vector: Boolean = false,
    val units: List<UnitData>   = LinkedList(),
)
