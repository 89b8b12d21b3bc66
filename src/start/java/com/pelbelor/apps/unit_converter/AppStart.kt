// Starts the app in its host, Robolectric, the way the launcher does, and prints what the first
// screen shows: its visible texts, and the image buttons by id. No test: README, "Start the app".
package com.pelbelor.apps.unit_converter

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import kotlin.system.exitProcess

fun main() {
    val result = JUnitCore.runClasses(AppStart::class.java)
    result.failures.forEach { println(it.trace) }
    exitProcess(if (result.wasSuccessful()) 0 else 1)
}

@RunWith(RobolectricTestRunner::class)
class AppStart {

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val launcher = Class.forName(launch.component!!.className) as Class<Activity>
        val activity = Robolectric.buildActivity(launcher, launch).setup().get()
        println("${launcher.simpleName} shows:")
        show(activity.window.decorView)
    }

    private fun show(view: View) {
        if (!view.isShown) return
        if (view is TextView && view.text.isNotEmpty()) println("  ${view.text}")
        if (view is ImageView && view.id != View.NO_ID) println("  [${view.resources.getResourceEntryName(view.id)}]")
        if (view is ViewGroup) for (i in 0 until view.childCount) show(view.getChildAt(i))
    }
}
