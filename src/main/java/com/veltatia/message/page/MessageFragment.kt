/*
 * Shows the chat conversation list together with three login-gated entry rows for likes, new
 * followers and comments. createViewModel builds the view model on ChatRepositoryImpl over the app
 * database. initView wires the adapter, whose click opens ChatActivity, plus a load-more scroll
 * listener and the entry clicks; initData observes conversations and errors and starts the first
 * load. The isLoadingMore flag is shared: the scroll listener sets it, and any conversations or
 * error emission clears it. onResume and onHiddenChanged refresh the list whenever the fragment
 * becomes visible.
 */
package com.veltatia.message.page

import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.veltatia.core.mvvm.BaseBVMFragment
import com.veltatia.database.SessionManager
import com.veltatia.database.database.AppDatabase
import com.veltatia.message.R
import com.veltatia.message.adapter.ConversationAdapter
import com.veltatia.message.databinding.FragmentMessageBinding
import com.veltatia.message.repository.ChatRepositoryImpl
import com.veltatia.message.viewmodel.MessageFragmentViewModel

/**
 * 消息 Fragment
 * MVVM架构 - 从仓库加载聊天会话列表
 */
class MessageFragment : BaseBVMFragment<FragmentMessageBinding, MessageFragmentViewModel>() {
    
    /**
     * Created in initView and read by the conversations observer that initData registers.
     */
    private lateinit var conversationAdapter: ConversationAdapter
    /**
     * While true, no further load-more requests are sent; it stays true until the conversations or
     * error LiveData emits.
     */
    private var isLoadingMore = false
    
    override fun getLayoutId(): Int = R.layout.fragment_message
    
    override fun createViewModel(): MessageFragmentViewModel {
        // 初始化仓库和 ViewModel
        val database = AppDatabase.getInstance(requireContext())
        val repository = ChatRepositoryImpl(database)
        return MessageFragmentViewModel(repository)
    }
    
    /**
     * Tapping a conversation passes the nickname as the chat title, falling back to the username
     * and then to "用户" when both are null.
     */
    override fun initView(savedInstanceState: Bundle?) {
        // 初始化RecyclerView
        conversationAdapter = ConversationAdapter { conversation ->
            ChatActivity.start(
                requireContext(),
                conversation.conversationId,
                conversation.otherUserId,
                conversation.otherNickname ?: conversation.otherUsername ?: "用户"
            )
        }
        mBinding.rvMes.apply {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = conversationAdapter
            
            // 监听滚动事件，实现滑动到底部自动加载
            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)

                    // Skips upward scrolls and the zero-dy callbacks that RecyclerView sends after
                    // layout changes.
                    if (dy <= 0) return

                    // This unchecked cast relies on the LinearLayoutManager set just above and
                    // would throw with any other manager.
                    val lm = recyclerView.layoutManager as LinearLayoutManager
                    val lastPos = lm.findLastVisibleItemPosition()
                    val countItem = lm.itemCount
                    // The trigger fires ten rows before the end: with 30 items, loading starts
                    // once position 20 is visible.
                    if (lastPos >= countItem - 10 && !isLoadingMore) {
                        isLoadingMore = true
                        // 加载下一页
                        mViewModel.loadMoreConversations()
                    }
                }
            })
        }

        mBinding.wrapUp.setOnClickListener {
            // The likes and comments entries open the same host activity and differ only in the
            // "type" extra, which that activity reads as EXTRA_TYPE.
            if (SessionManager.checkLoginAndPrompt()) {
                ARouter.getInstance()
                    .build("/message/NotificationHostActivity")
                    .withString("type", "like")
                    .navigation()
            }
        }

        // New followers go to the follow list in "new_followers" mode; nothing opens unless the
        // login check returns true.
        mBinding.wrapFans.setOnClickListener {
            if (SessionManager.checkLoginAndPrompt()) {
                ARouter.getInstance()
                    .build("/me/FollowListActivity")
                    .withString("mode", "new_followers")
                    .navigation()
            }
        }

        mBinding.wrapMes.setOnClickListener {
            if (SessionManager.checkLoginAndPrompt()) {
                ARouter.getInstance()
                    .build("/message/NotificationHostActivity")
                    .withString("type", "comment")
                    .navigation()
            }
        }
    }

    override fun initData(savedInstanceState: Bundle?) {
        // 观察聊天会话列表数据
        mViewModel.conversations.observe(viewLifecycleOwner) { conversations ->
            conversationAdapter.submitList(conversations)
            // An empty list shows lyNull and hides the RecyclerView, and a non-empty list does the
            // reverse.
            updateEmptyState(conversations.isEmpty())
            // Any new list ends the pending load-more, so the next scroll near the bottom can
            // request another page.
            isLoadingMore = false
        }
        
        // 观察加载状态（不做处理）
        mViewModel.isLoading.observe(viewLifecycleOwner) { }
        
        // 观察错误信息（登录相关错误不弹 Toast）
        mViewModel.error.observe(viewLifecycleOwner) { error ->
            if (!error.isNullOrEmpty() && !error.contains("未登录")) {
                // 只显示非登录相关的错误
                Toast.makeText(requireContext(), error, Toast.LENGTH_SHORT).show()
            }
            // The guard is cleared even when the toast is suppressed, so a failed or login-blocked
            // load does not block later load-more attempts.
            isLoadingMore = false
        }
        
        // 加载会话列表
        mViewModel.loadConversations()
    }
    
    override fun onResume() {
        super.onResume()
        // A fragment hidden through show/hide still resumes with its host, so the refresh only
        // runs while it is actually visible.
        if (!isHidden) {
            mViewModel.refresh()
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Becoming visible again through show/hide fires no onResume, so the refresh is repeated
        // here.
        if (!hidden) {
            mViewModel.refresh()
        }
    }
    
    /**
     * 更新空状态
     */
    private fun updateEmptyState(isEmpty: Boolean) {
        if (isEmpty) {
            mBinding.lyNull.visibility = View.VISIBLE
            mBinding.rvMes.visibility = View.GONE
        } else {
            mBinding.lyNull.visibility = View.GONE
            mBinding.rvMes.visibility = View.VISIBLE
        }
    }
}
