/*
 * Base for data-binding fragments: a subclass supplies a layout id and the initData and initView
 * hooks, and this class inflates the binding, ties it to the fragment's lifecycle and then calls
 * both hooks.
 */
package com.veltatia.core.mvvm

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.fragment.app.Fragment

// 支持所有Fragment子类的基类，基于mvvm模式和dataBinding使用
abstract class BaseFragment<B : ViewDataBinding> : Fragment() {
    private var mContext : Context? = null

    protected lateinit var mBinding: B

    protected abstract fun getLayoutId(): Int
    abstract fun initView(savedInstanceState: Bundle?)
    abstract fun initData(savedInstanceState: Bundle?)

    var rootView: View? = null
        private set


    /**
     * The first call inflates the binding and keeps its root. Later calls return that same root,
     * first detached from its old parent, since a view can have only one parent.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        if (rootView == null) {
            initViewDataBinding(inflater, container)
            rootView = mBinding.root
        } else {
            rootView?.parent?.let {
                (it as ViewGroup).removeView(rootView)
            }
        }
        return rootView
    }


    private fun initViewDataBinding(inflater: LayoutInflater, container: ViewGroup?) {
        mBinding = DataBindingUtil.inflate(inflater, getLayoutId(), container, false)
        // With a lifecycle owner set, LiveData bound in the layout updates the views while the
        // fragment is active.
        mBinding.lifecycleOwner = this
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
    }


    override fun onDestroyView() {
        mBinding.unbind()
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initData runs before initView on every view creation.
        initData(savedInstanceState)
        initView(savedInstanceState)
    }
}
