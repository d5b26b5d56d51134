package com.veltatia.create.page

import android.content.Context
import android.widget.FrameLayout

class SquareFrameLayout(context: Context) : FrameLayout(context) {
    // Height follows width to keep the layout square
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Children are also measured against the width spec for height.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec)
    }
}
