/*
 * Extension helpers that set ripple or selectable backgrounds on views, stop an EditText from
 * opening the soft keyboard on focus, and splice text into or out of a String by index.
 */
package com.pelbelor.apps.unit_converter

import android.app.Activity
import android.util.TypedValue
import android.view.View
import android.widget.EditText

/**
 * add ripple effect to the view
 */
fun View.addRipple() = with(TypedValue()) {
    context.theme.resolveAttribute(R.attr.selectableItemBackground, this, true)
    setBackgroundResource(resourceId)
}

/**
 * add ripple effect to the view
 */
fun View.addCardRippleEffect(activity: Activity) {
    setBackgroundResource(R.drawable.ripple_card)
}

/**
 * add ripple effect to the view
 */
fun View.addGenericCircleRipple() {
    setBackgroundResource(R.drawable.generic_ripple_circle)
}

fun View.addGenericCircleSelectedRipple() {
    setBackgroundResource(R.drawable.generic_ripple_circle_selected)
}

fun EditText.preventKeyboard() {
    showSoftInputOnFocus = false
}

fun String.addCharAtPosition(pos: Int, sequence: CharSequence): String {
    // Inserts the sequence before index pos; pos must be within 0..length, so "abc" with pos 1 and
    // "X" gives "aXbc".
    return substring(0, pos) + sequence + substring(pos, length)
}

fun String.removeCharAtPosition(pos: Int): String {
    // Drops the character just before pos, like a backspace at a cursor; "12345" with pos 2 gives
    // "1345".
    return substring(0, pos - 1) + substring(pos, length)
}
