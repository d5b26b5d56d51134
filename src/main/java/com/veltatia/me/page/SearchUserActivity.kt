/*
 * A user search screen. Typed text or a search-key press is sent to the view model, and its
 * results, loading, empty and error LiveData are observed to drive the list, progress bar, empty
 * view and toasts. The adapter is built in initView through setupSearchResults, and the observers
 * registered in initData write into it. Row taps open the profile route for that user. Follow
 * buttons call follow or unfollow depending on the row's current state. Scrolling to the end of
 * the list asks the view model for more results.
 */
package com.veltatia.me.page

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.inputmethod.EditorInfo
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.veltatia.core.mvvm.BaseBVMActivity
import com.veltatia.me.R
import com.veltatia.me.adapter.SearchUserAdapter
import com.veltatia.me.databinding.ActivitySearchUserBinding
import com.veltatia.me.viewmodel.SearchUserViewModel
import com.veltatia.retrofit.service.bean.UserInfoResponse
import com.veltatia.utils.ext.clickExt

/**
 * 搜索用户页面
 */
@Route(path = "/me/SearchUserActivity")
class SearchUserActivity :
    BaseBVMActivity<ActivitySearchUserBinding, SearchUserViewModel>() {

    override fun getLayoutId(): Int = R.layout.activity_search_user

    override fun createViewModel(): SearchUserViewModel = SearchUserViewModel()

    override fun initView(savedInstanceState: Bundle?) {
        setupSearchResults()
        setupClickListeners()

        // 输入框获取焦点
        mBinding.editSearch.requestFocus()
    }

    override fun initData() {
        observeSearchResults()
        observeLoadingState()
        observeEmptyState()
        observeError()
    }

    /**
     * lateinit: assigned only in setupSearchResults, so any read before that, such as a
     * searchResults emission, throws UninitializedPropertyAccessException.
     */
    private lateinit var adapter: SearchUserAdapter

    /**
     * 初始化搜索结果列表
     */
    private fun setupSearchResults() {
        adapter = SearchUserAdapter(arrayListOf())
        adapter.setItemClick{item, _ ->
            navigateToProfile(item)
        }
        // The branch uses the row's current isFollowing value (true calls unfollowUser, false
        // calls followUser, both with the item's id); the item object itself is not modified here.
        adapter.onFollowBtnClick = { item ->
             if(item.isFollowing)
                mViewModel.unfollowUser(item.id)
             else
                 mViewModel.followUser(item.id)
        }
        mBinding.recyclerView.apply {
            this.adapter=this@SearchUserActivity.adapter
            layoutManager = LinearLayoutManager(this@SearchUserActivity)
        }
        // Attached only after the RecyclerView has its adapter and layout manager; reaching the
        // end of the list calls loadMore on the view model.
        adapter.setLoadMoreListener(mBinding.recyclerView) { mViewModel.loadMore() }
    }

    /**
     * 设置监听器
     */
    private fun setupClickListeners() {
        // 搜索输入监听
        mBinding.editSearch.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            // Fires on every edit, including clearing the field, and always sends the full current
            // text; a null Editable becomes an empty string.
            override fun afterTextChanged(s: Editable?) {
                mViewModel.onSearchTextChanged(s?.toString() ?: "")
            }
        })

        // 搜索键监听
        mBinding.editSearch.setOnEditorActionListener { _, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH ||
                (event?.keyCode == android.view.KeyEvent.KEYCODE_ENTER &&
                        event.action == android.view.KeyEvent.ACTION_DOWN)) {
                // The search action and a hardware Enter key-down resend the whole current text
                // through the same entry point as typing. Returning true consumes the event; any
                // other action, including Enter key-up, returns false and gets default handling.
                mViewModel.onSearchTextChanged(mBinding.editSearch.text?.toString() ?: "")
                true
            } else {
                false
            }
        }

        // 取消按钮
        mBinding.btnCancel.clickExt {
            finish()
        }
    }

    /**
     * 观察搜索结果
     */
    private fun observeSearchResults() {
        // Each emission replaces the adapter's data wholesale and ends the pending load-more
        // state. The list is made visible again in case an earlier empty state hid it.
        mViewModel.searchResults.observe(this) { results ->
            mBinding.recyclerView.visibility= android.view.View.VISIBLE
            adapter.setNewData(results);
            adapter.setLoadComplete()

        }
    }

    /**
     * 观察加载状态
     */
    private fun observeLoadingState() {
        mViewModel.isLoading.observe(this) { isLoading ->
            mBinding.progressBar.visibility =
                if (isLoading) android.view.View.VISIBLE
                else android.view.View.GONE
        }
    }

    /**
     * 观察空状态
     */
    private fun observeEmptyState() {
        mViewModel.isEmpty.observe(this) { isEmpty ->
            mBinding.emptyView.visibility =
                if (isEmpty) android.view.View.VISIBLE
                else android.view.View.GONE

            // Only the empty case hides the list; a false value leaves it alone, and the next
            // searchResults emission shows it again.
            if (isEmpty) {
                mBinding.recyclerView.visibility = android.view.View.GONE
            }
        }
    }

    /**
     * 观察错误信息
     */
    private fun observeError() {
        // Null and empty messages are skipped, so only non-blank errors produce a toast.
        mViewModel.error.observe(this) { error ->
            error?.takeIf { it.isNotEmpty() }?.let {
                // 显示 Toast 提示
                Toast.makeText(this, it, Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * 跳转到用户个人主页
     */
    private fun navigateToProfile(item: UserInfoResponse) {
        // The id is passed as a String, and the whole item is passed as a Serializable so the
        // profile page has the row's data immediately.
        ARouter.getInstance()
                   .build("/me/UserProfileActivity")
                    .withString("extra_user_id", item.id.toString())
                    .withSerializable("extra_user_info", item)
                    .navigation()
    }
}
