/*
 * Swaps the measure specs and rotates the canvas around normal text drawing.
 */
package com.lordanor.firevpn.utils.customviews

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import com.lordanor.firevpn.R

/** A text view turned on its side: direction 0 reads bottom to top, any other value top to bottom. */
class VerticalTextView(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs) {
    private val direction: Int

    init {
        val values = context.obtainStyledAttributes(attrs, R.styleable.verticaltextview)
        // Defaults to 0 when the attribute is absent; the typed array is recycled straight after.
        direction = values.getInt(R.styleable.verticaltextview_direction, 0)
        values.recycle()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Measures with the specs swapped, then swaps the result: text measured 200 by 40 reserves
        // a box 40 wide and 200 tall.
        super.onMeasure(heightMeasureSpec, widthMeasureSpec)
        setMeasuredDimension(measuredHeight, measuredWidth)
    }

    override fun onDraw(canvas: Canvas) {
        canvas.save()
        if (direction == 0) {
            // Moving the origin to the bottom edge before turning -90 keeps the rotated text
            // inside the bounds.
            canvas.translate(0f, height.toFloat())
            canvas.rotate(-90f)
        } else {
            canvas.translate(width.toFloat(), 0f)
            canvas.rotate(90f)
        }
        super.onDraw(canvas)
        canvas.restore()
    }
}
