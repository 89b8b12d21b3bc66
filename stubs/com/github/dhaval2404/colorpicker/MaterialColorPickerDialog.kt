// Stand-in for the colour picker library com.github.dhaval2404.colorpicker, which no registry here
// serves: only what the app calls, written from its callers. It shows a dialog of swatches, marks
// the default colour's one, and a tap hands the colour and its "#rrggbb" text to the listener.
package com.github.dhaval2404.colorpicker

import android.app.AlertDialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.GridLayout
import com.github.dhaval2404.colorpicker.model.ColorShape

class MaterialColorPickerDialog {

    class Builder(private val context: Context) {
        private var colors: List<Int> = emptyList()
        private var defaultColorRes = 0
        private var listener: ((Int, String) -> Unit)? = null

        /** Swatches are round: CIRCLE is the only shape. */
        fun setColorShape(colorShape: ColorShape) = this

        /** The colours to offer, as colour values. */
        fun setColorRes(colors: List<Int>) = apply { this.colors = colors }

        /** The colour resource whose swatch is marked. */
        fun setDefaultColor(colorRes: Int) = apply { defaultColorRes = colorRes }

        fun setColorListener(listener: (color: Int, colorHex: String) -> Unit) = apply { this.listener = listener }

        fun show() {
            val size = (48 * context.resources.displayMetrics.density).toInt()
            val grid = GridLayout(context)
            grid.columnCount = 5
            val dialog = AlertDialog.Builder(context).setView(grid).create()
            val defaultColor = context.getColor(defaultColorRes)
            for (color in colors) {
                val swatch = View(context)
                swatch.background = GradientDrawable().apply {
                    shape = GradientDrawable.OVAL
                    setColor(color)
                    if (color == defaultColor) setStroke(size / 8, Color.BLACK)
                }
                swatch.setOnClickListener {
                    listener?.invoke(color, String.format("#%06x", color and 0xFFFFFF))
                    dialog.dismiss()
                }
                grid.addView(swatch, GridLayout.LayoutParams().apply {
                    width = size
                    height = size
                    setMargins(size / 6, size / 6, size / 6, size / 6)
                })
            }
            dialog.show()
        }
    }
}
