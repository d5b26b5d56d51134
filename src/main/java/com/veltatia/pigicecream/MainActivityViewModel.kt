/*
 * Holds the tab index MainActivity shows, starting at Home (0).
 */
package com.veltatia.pigicecream

import com.veltatia.core.mvvm.BaseViewModel

class MainActivityViewModel : BaseViewModel() {

    var mCurrentTab = 0

    fun init(){
    }

}
