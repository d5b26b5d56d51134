/*
 * Declares a view model with no members of its own beyond BaseViewModel.
 */
package com.veltatia.me.viewmodel

import com.veltatia.core.mvvm.BaseViewModel

class FollowListActivityViewModel : BaseViewModel()
