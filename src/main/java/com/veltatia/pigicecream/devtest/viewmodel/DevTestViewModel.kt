/*
 * Holds an empty suspend function that opens a coroutine scope and returns.
 */
package com.veltatia.pigicecream.devtest.viewmodel

import com.veltatia.core.mvvm.BaseViewModel
import kotlinx.coroutines.coroutineScope

class DevTestViewModel:BaseViewModel() {

    suspend fun testFun1() = coroutineScope {

    }

}
