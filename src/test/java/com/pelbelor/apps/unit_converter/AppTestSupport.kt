package com.pelbelor.apps.unit_converter

import android.app.Activity
import android.graphics.drawable.GradientDrawable
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

const val DAY = 24 * 60 * 60 * 1000L

/** Drops the app's singletons, as a new process does; saved preferences stay. */
fun newProcess() {
    for ((type, field) in listOf(AppSettings::class.java to "INSTANCE", CalculatorManager::class.java to "instance",
            ConversionTables::class.java to "INSTANCE",
            // Material's message queue: an earlier test's message, whose timeout Robolectric dropped, holds back new ones.
            Class.forName("com.google.android.material.snackbar.SnackbarManager") to "snackbarManager")) {
        type.getDeclaredField(field).apply { isAccessible = true }.set(null, null)
    }
}

/** Saves settings as an earlier run of the app would have. */
fun savedSettings(change: AppSettings.() -> Unit) {
    AppSettings.getInstance().change()
    AppSettings.getInstance().saveUserSettings(RuntimeEnvironment.getApplication())
    newProcess()
}

fun idle() = shadowOf(Looper.getMainLooper()).idle()

/** The texts that a view tree shows. */
fun shownTexts(view: View): List<String> = when {
    !view.isShown -> emptyList()
    view is TextView -> listOf(view.text.toString())
    view is ViewGroup -> (0 until view.childCount).flatMap { shownTexts(view.getChildAt(it)) }
    else -> emptyList()
}

fun Activity.click(id: Int) = findViewById<View>(id).performClick()

fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

fun Activity.startedActivity(): String? = shadowOf(this).nextStartedActivity?.component?.className

/** Opens the colour picker and taps the swatch of the colour. */
fun Activity.pickColour(colour: Int) {
    click(R.id.choose_color)
    fun swatches(view: View): List<View> =
            if (view is ViewGroup) (0 until view.childCount).flatMap { swatches(view.getChildAt(it)) }
            else listOfNotNull(view.takeIf { it.background is GradientDrawable })
    val offered = swatches(ShadowDialog.getLatestDialog().window!!.decorView)
    check(offered.size == resources.getIntArray(R.array.colorNumberList).size)
    offered.first { (it.background as GradientDrawable).color!!.defaultColor == colour }.performClick()
    idle()
}
