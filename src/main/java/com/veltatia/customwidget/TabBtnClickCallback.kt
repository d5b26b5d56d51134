package com.veltatia.customwidget

/** Told the position of the tab button that was tapped: 0 Home, 1 Discovery, 2 create, 3 Message, 4 Me. */
fun interface TabBtnClickCallback {
    fun invoke(position: Int)
}
