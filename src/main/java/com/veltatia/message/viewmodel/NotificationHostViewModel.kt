package com.veltatia.message.viewmodel

import com.veltatia.core.mvvm.BaseViewModel

/**
 * 通知宿主页的 ViewModel；列表数据由各自的 Fragment 加载
 */
class NotificationHostViewModel : BaseViewModel()
