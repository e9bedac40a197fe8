/*
 * A title bar built in code: a square back image at the start and a single-line title centred
 * between equal side margins, with chained setters for colours, text, icon and click.
 */
package com.evdanix.tool_core.view

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat

/** Title bar: a back image on the left and a centred title, built in code. */
class TitleView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    private val leftImage = ImageView(context)

    private val middleTitle = TextView(context)

    init {
        // 48dp in pixels, e.g. 144 px at density 3.0; it sizes the square image area and is the
        // bar's minimum height.
        val barHeight = (48 * resources.displayMetrics.density).toInt()
        leftImage.scaleType = ImageView.ScaleType.CENTER
        addView(leftImage, FrameLayout.LayoutParams(barHeight, barHeight, Gravity.START or Gravity.CENTER_VERTICAL))
        middleTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17f)
        middleTitle.setSingleLine()
        middleTitle.ellipsize = TextUtils.TruncateAt.END
        val titleParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER)
        // Margins as wide as the image area on both sides keep the title centred and off the
        // image; a longer title is cut with an ellipsis.
        titleParams.leftMargin = barHeight
        titleParams.rightMargin = barHeight
        addView(middleTitle, titleParams)
        minimumHeight = barHeight
    }

    /**
     * Takes a colour resource id, not a colour value; it is resolved through ContextCompat.
     */
    fun setBgColor(@ColorRes c: Int): TitleView {
        setBackgroundColor(ContextCompat.getColor(context, c))
        return this
    }

    fun setMiddleTitle(title: String, @ColorRes c: Int): TitleView {
        middleTitle.text = title
        middleTitle.setTextColor(ContextCompat.getColor(context, c))
        return this
    }

    fun setLeftImage(@DrawableRes icon: Int, listener: View.OnClickListener): TitleView {
        leftImage.setImageResource(icon)
        leftImage.setOnClickListener(listener)
        return this
    }
}
