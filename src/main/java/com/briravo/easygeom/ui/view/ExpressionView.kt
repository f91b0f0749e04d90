/*
 * Custom view that appends text to a string and draws it in one black 48-pixel line.
 */
package com.briravo.easygeom.ui.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

class ExpressionView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    val paint = Paint()
    var value = ""

    init {
        paint.color = Color.BLACK
        paint.textSize = 48f
    }

    fun insert(text: String) {
        value = value + text
        invalidate() // Перерисовать View
    }

    override fun onDraw(canvas: Canvas) {
        val centerX = width / 2
        val centerY = height / 2
        // With the paint's default left alignment, the text begins at the horizontal centre with
        // its baseline on the vertical centre.
        canvas.drawText(value, centerX.toFloat(), centerY.toFloat(), paint)
    }
}
