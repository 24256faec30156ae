// Stand-in for amulyakhare's TextDrawable, which no registry here serves: a round drawable of one
// colour with a short text drawn white in its centre.
package com.amulyakhare.textdrawable

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.OvalShape

class TextDrawable private constructor(private val text: String, color: Int, font: Typeface?) :
    ShapeDrawable(OvalShape()) {

    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        this.color = Color.WHITE
        typeface = font ?: Typeface.DEFAULT
        textAlign = Paint.Align.CENTER
    }

    init {
        paint.color = color
    }

    /** No size of its own: it takes the bounds that its view gives it. */
    override fun getIntrinsicWidth() = -1

    override fun getIntrinsicHeight() = -1

    override fun draw(canvas: Canvas) {
        super.draw(canvas)
        val r = bounds
        textPaint.textSize = minOf(r.width(), r.height()) / 2f
        val baseline = r.exactCenterY() - (textPaint.descent() + textPaint.ascent()) / 2
        canvas.drawText(text, r.exactCenterX(), baseline, textPaint)
    }

    class Builder {
        private var font: Typeface? = null

        fun beginConfig(): Builder = this

        fun useFont(font: Typeface?): Builder = apply { this.font = font }

        fun endConfig(): Builder = this

        fun buildRound(text: String, color: Int): TextDrawable = TextDrawable(text, color, font)
    }

    companion object {
        fun builder(): Builder = Builder()
    }
}
