/*
 * Empty view model for the splash screen; init does nothing.
 */
package com.veltatia.pigicecream.splash.viewmodel

import com.veltatia.core.mvvm.BaseViewModel

class SplashViewModel: BaseViewModel() {
    fun init(){
    }
}
