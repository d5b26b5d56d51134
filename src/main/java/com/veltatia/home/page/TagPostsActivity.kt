/*
 * Shows the posts carrying one tag, whose name arrives as the EXTRA_TAG_NAME intent extra and is
 * shown as "#name" in a custom toolbar title. initView reads the tag, sets up the toolbar and a
 * load-more list, and registers observers. initData asks TagPostsViewModel for the tag's posts,
 * and loadMore fetches further pages. Observers on the view model's LiveData drive the list,
 * progress bar, empty view and error toasts.
 */
package com.veltatia.home.page

import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import com.alibaba.android.arouter.facade.annotation.Route
import com.veltatia.arouter.ARouterPath
import com.veltatia.core.mvvm.BaseBVMActivity
import com.veltatia.home.R
import com.veltatia.home.adapter.SearchResultAdapter
import com.veltatia.home.databinding.ActivityTagPostsBinding
import com.veltatia.home.viewmodel.TagPostsViewModel

/**
 * 类描述：标签帖子列表界面
 * 显示该标签下的所有帖子
 */
@Route(path = ARouterPath.ACTIVITY_TAG_POSTS)
class TagPostsActivity : BaseBVMActivity<ActivityTagPostsBinding, TagPostsViewModel>() {

    companion object {
        const val EXTRA_TAG_NAME = "tagName"
    }

    /**
     * Empty until initView reads the intent extra; initData passes it to loadTagPosts.
     */
    private var tagName: String = ""

    /** 帖子列表适配器 */
    private val adapter = SearchResultAdapter(arrayListOf())

    override fun createViewModel(): TagPostsViewModel = TagPostsViewModel()

    override fun getLayoutId(): Int = R.layout.activity_tag_posts

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)

        // 从 Intent 获取标签名称
        tagName = intent.getStringExtra(EXTRA_TAG_NAME)
            ?: run {
                // A missing extra shows a toast, closes the page and returns before the toolbar,
                // list or observers are set up.
                Toast.makeText(this, "标签参数无效", Toast.LENGTH_SHORT).show()
                finish()
                return
            }

        // 设置 Toolbar
        setSupportActionBar(mBinding.toolbar)
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            // The toolbar's own title is hidden because titleText shows the tag instead.
            setDisplayShowTitleEnabled(false)
        }
        mBinding.titleText.text = "#$tagName"

        // 设置列表
        mBinding.postsRv.apply {
            adapter = this@TagPostsActivity.adapter
            layoutManager = LinearLayoutManager(this@TagPostsActivity)
        }
        adapter.setLoadMoreListener(mBinding.postsRv) {
            mViewModel.loadMore()
        }

        initObservers()
    }

    /**
     * 返回按钮点击事件 - 关闭当前页
     */
    override fun onSupportNavigateUp(): Boolean {
        // Up navigation finishes this activity, returning to the screen below it.
        finish()
        return true
    }

    override fun initData() {
        mViewModel.loadTagPosts(tagName)
    }

    private fun initObservers() {
        mViewModel.posts.observe(this) { posts ->
            if (posts != null) {
                adapter.setNewData(posts)
                adapter.setLoadComplete()
            }
        }
        mViewModel.isLoading.observe(this) { loading ->
            mBinding.progressBar.visibility = if (loading == true) View.VISIBLE else View.GONE
        }
        mViewModel.isEmpty.observe(this) { empty ->
            if (empty == true) {
                mBinding.emptyView.visibility = View.VISIBLE
                mBinding.postsRv.visibility = View.GONE
            } else {
                mBinding.emptyView.visibility = View.GONE
                mBinding.postsRv.visibility = View.VISIBLE
            }
        }
        mViewModel.error.observe(this) { errorMsg ->
            if (!errorMsg.isNullOrEmpty()) {
                Toast.makeText(this, errorMsg, Toast.LENGTH_SHORT).show()
                adapter.setLoadFail()
            }
        }
    }
}
