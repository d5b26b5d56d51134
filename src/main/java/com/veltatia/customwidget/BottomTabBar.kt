/*
 * A horizontal bar of five equal-width text buttons. A tap updates the highlight through
 * setSelectedPosition and then reports the position to the callback set by setClickListener. The
 * create button at position 2 keeps its own white-on-pink style and never takes the highlight, but
 * its taps are still reported.
 */
package com.veltatia.customwidget

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView

/**
 * The main screen's bottom bar of five buttons. Position 2 (create) is an action, never the selected tab.
 */
class BottomTabBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    private val buttons = listOf("首页", "发现", "发布", "消息", "我的").mapIndexed { position, label ->
        TextView(context).apply {
            text = label
            gravity = Gravity.CENTER
            textSize = 15f
            // Styled once here; setSelectedPosition skips this index, so this style is never
            // overwritten.
            if (position == CREATE_POSITION) {
                setTextColor(Color.WHITE)
                background = GradientDrawable().apply { setColor(SELECTED_COLOR); cornerRadius = 24f }
            }
            setOnClickListener { onTabClick(position) }
        }
    }
    private var callback: TabBtnClickCallback? = null

    init {
        orientation = HORIZONTAL
        setBackgroundColor(Color.WHITE)
        // 8dp in pixels, for example 22 at density 2.75.
        val padding = (8 * resources.displayMetrics.density).toInt()
        // Width 0 with weight 1 splits the bar equally among the buttons.
        buttons.forEach { addView(it, LayoutParams(0, LayoutParams.MATCH_PARENT, 1f).apply { setMargins(padding, padding, padding, padding) }) }
        // buttons is already built here, since property initializers and init blocks run in
        // declaration order.
        setSelectedPosition(0)
    }

    fun setClickListener(callback: TabBtnClickCallback) {
        this.callback = callback
    }

    fun setSelectedPosition(position: Int) {
        buttons.forEachIndexed { index, button ->
            if (index == CREATE_POSITION) return@forEachIndexed
            button.isSelected = index == position
            button.setTextColor(if (index == position) SELECTED_COLOR else NORMAL_COLOR)
            button.setTypeface(null, if (index == position) Typeface.BOLD else Typeface.NORMAL)
        }
    }

    private fun onTabClick(position: Int) {
        if (position != CREATE_POSITION) setSelectedPosition(position)
        callback?.invoke(position)
    }

    private companion object {
        const val CREATE_POSITION = 2
        val SELECTED_COLOR = Color.parseColor("#FF6F8F")
        val NORMAL_COLOR = Color.parseColor("#666666")
    }
}
