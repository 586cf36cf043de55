package com.belvidex.poa

import android.widget.Button
import androidx.core.content.ContextCompat
import com.belvidex.R
import com.obbebex.foundation.AndroidContext
import java.util.Calendar
import java.util.Date

/**
 * True only when the 18th birthday falls strictly before this instant; someone turning 18 later
 * today is still rejected. Uses the default calendar and time zone.
 */
fun Date.olderThan18Years(): Boolean {
    val today = Date()
    val calendar = Calendar.getInstance()
    calendar.setTime(this)
    calendar.add(Calendar.YEAR, 18)
    val dateCompare = calendar.getTime()
    return dateCompare.getTime() < today.getTime()
}

/**
 * Clickability is switched along with the look, so a gray button ignores taps while an orange one
 * takes them.
 */
fun Button.enable(yes: Boolean) {
    if (yes) {
        background = ContextCompat.getDrawable(AndroidContext.activity(), R.drawable.orange_button_bg)
        setTextColor(ContextCompat.getColor(AndroidContext.activity(), R.color.white))
        isClickable = true
    } else { // Gray Color
        background = ContextCompat.getDrawable(AndroidContext.activity(), R.drawable.gray_button_bg)
        setTextColor(ContextCompat.getColor(AndroidContext.activity(), R.color.gray_text))
        isClickable = false
    }
}
