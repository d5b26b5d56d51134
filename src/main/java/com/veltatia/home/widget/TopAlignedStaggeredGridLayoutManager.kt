package com.veltatia.home.widget

import androidx.recyclerview.widget.StaggeredGridLayoutManager

/**
 * 首页瀑布流布局：每列的卡片从顶部依次排下
 */
class TopAlignedStaggeredGridLayoutManager(spanCount: Int, orientation: Int) :
    StaggeredGridLayoutManager(spanCount, orientation)
