/*
 * Adds a view model to the binding fragment base. Also holds provideViewModel, which both this
 * fragment and the activity base use.
 */
package com.veltatia.core.mvvm

import android.os.Bundle
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner

// 支持所有Fragment子类的基类，在BaseFragment上加入ViewModel
abstract class BaseBVMFragment<B : ViewDataBinding, VM : BaseViewModel> : BaseFragment<B>() {

    protected lateinit var mViewModel: VM

    abstract fun createViewModel(): VM

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set in onCreate, so the model exists before the fragment's view is created.
        mViewModel = provideViewModel(this, ::createViewModel)
    }
}

/** The view model lives in the owner's store, so it survives configuration changes like any other. */
@Suppress("UNCHECKED_CAST")
internal fun <VM : BaseViewModel> provideViewModel(owner: ViewModelStoreOwner, create: () -> VM): VM {
    // The factory ignores the requested class and returns whatever create gives.
    val factory = object : ViewModelProvider.Factory {
        override fun <T : androidx.lifecycle.ViewModel> create(modelClass: Class<T>): T = create() as T
    }
    // Keyed by the owner's class name, so each store holds one model per owner class. create runs
    // only when the store has none under that key, so a recreated activity gets back its earlier
    // model.
    return ViewModelProvider(owner, factory).get(owner.javaClass.name, BaseViewModel::class.java) as VM
}
