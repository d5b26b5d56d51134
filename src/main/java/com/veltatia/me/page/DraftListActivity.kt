/*
 * Lists the user's saved post drafts and reopens one in the post editor, passing its postId, when
 * tapped. The view model reads from the shared database repository. Its drafts data replaces the
 * adapter's contents, and its emptiness flag switches between a placeholder layout and the list.
 */
package com.veltatia.me.page

import android.os.Bundle
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.veltatia.core.mvvm.BaseBVMActivity
import com.veltatia.database.repository.DatabasePostRepository
import com.veltatia.me.R
import com.veltatia.me.adapter.DraftListAdapter
import com.veltatia.me.databinding.ActivityDraftListBinding
import com.veltatia.me.viewmodel.DraftListViewModel

@Route(path = "/me/DraftListActivity")
class DraftListActivity : BaseBVMActivity<ActivityDraftListBinding, DraftListViewModel>() {

    /**
     * Assigned in initView. The observers in initData use it, so initView must run first, or
     * Kotlin throws UninitializedPropertyAccessException.
     */
    private lateinit var adapter: DraftListAdapter

    override fun getLayoutId(): Int = R.layout.activity_draft_list

    override fun createViewModel(): DraftListViewModel {
        return DraftListViewModel(DatabasePostRepository.getInstance())
    }

    override fun initView(savedInstanceState: Bundle?) {
        setSupportActionBar(mBinding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // The default title is hidden, so only the custom tvTitle text appears.
        supportActionBar?.setDisplayShowTitleEnabled(false)
        mBinding.tvTitle.text = "草稿箱"

        mBinding.recyclerView.layoutManager = LinearLayoutManager(this)
        // Starts empty; rows arrive through the drafts observer.
        adapter = DraftListAdapter(ArrayList())
        // Opening a draft resumes editing it in the post editor
        adapter.setItemClick { item, _ ->
            ARouter.getInstance()
                .build("/create/CreatePostActivity")
                .withString("draft_id", item.postId)
                .navigation()
        }
        mBinding.recyclerView.adapter = adapter
    }

    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }

    override fun initData() {
        mViewModel.drafts.observe(this, Observer {
            adapter.setNewData(it)
        })
        mViewModel.isEmpty.observe(this, Observer {
            // Both views are set together so exactly one is visible.
            mBinding.lyNull.visibility = if (it) android.view.View.VISIBLE else android.view.View.GONE
            mBinding.recyclerView.visibility = if (it) android.view.View.GONE else android.view.View.VISIBLE
        })
        mViewModel.loadDrafts()
    }

    override fun onResume() {
        super.onResume()
        // Reloads on every resume so the list matches the database whenever the screen returns.
        mViewModel.loadDrafts()
    }
}
