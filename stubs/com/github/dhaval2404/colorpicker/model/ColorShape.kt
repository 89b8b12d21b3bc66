// Stand-in for the colour picker library com.github.dhaval2404.colorpicker, which no registry here
// serves: only what the app calls, written from its callers.
package com.github.dhaval2404.colorpicker.model

enum class ColorShape {
    CIRCLE
}
