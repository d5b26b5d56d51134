/*
 * Declares a view model with no state or methods beyond those of BaseViewModel.
 */
package com.veltatia.me.viewmodel

import com.veltatia.core.mvvm.BaseViewModel

class PrivacyPolicyViewModel : BaseViewModel()
