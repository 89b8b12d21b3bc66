/*
 * Immutable value type for one unit, holding its names, classification lists and numeric
 * conversion factors; every field has a default, so callers may supply any subset.
 */
package com.pelbelor.apps.unit_converter

import java.util.LinkedList

data class UnitData
(
    val level :Int = 1,
    val name  : String = "",
    val otherNames: List<String> = LinkedList(),
    val symbol: String = "",
    val type  : String = "",
    val systems : List<String>  = LinkedList(),
    val tags: List<String> = LinkedList(),
    val multiplier : Double = 1.0,
    val offset     : Double = 1.0
)
