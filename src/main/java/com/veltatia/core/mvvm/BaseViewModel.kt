package com.veltatia.core.mvvm

import androidx.lifecycle.ViewModel

// 所有ViewModel子类的基类
abstract class BaseViewModel : ViewModel() {

}
