/*
 * Serves as a view model for the about screen, with no state or behaviour of its own beyond
 * BaseViewModel.
 */
package com.veltatia.me.viewmodel

import com.veltatia.core.mvvm.BaseViewModel

class AboutViewModel : BaseViewModel()
