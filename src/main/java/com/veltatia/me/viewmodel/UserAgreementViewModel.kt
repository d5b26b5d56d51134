package com.veltatia.me.viewmodel

import com.veltatia.core.mvvm.BaseViewModel

/**
 * 用户协议ViewModel
 */
class UserAgreementViewModel : BaseViewModel()
