/*
 * Base activity that inflates the layout from getLayoutId into a data binding and makes the
 * activity its lifecycle owner, so LiveData in binding expressions updates. It then gets the view
 * model through provideViewModel and calls initView and then initData, so both hooks can use
 * mBinding and mViewModel.
 */
package com.veltatia.core.mvvm

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding

// 支持所有Activity子类的基类，基于mvvm模式和dataBinding使用
abstract class BaseBVMActivity<B : ViewDataBinding, VM : BaseViewModel> : AppCompatActivity() {

    protected lateinit var mBinding: B
    protected lateinit var mViewModel: VM

    abstract fun getLayoutId(): Int
    abstract fun createViewModel(): VM

    open fun initView(savedInstanceState: Bundle?) {}
    open fun initData() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mBinding = DataBindingUtil.inflate(layoutInflater, getLayoutId(), null, false)
        mBinding.lifecycleOwner = this
        setContentView(mBinding.root)
        mViewModel = provideViewModel(this, ::createViewModel)
        initView(savedInstanceState)
        initData()
    }

    fun setStatusBarColor(color: Int) {
        window.statusBarColor = color
    }
}
