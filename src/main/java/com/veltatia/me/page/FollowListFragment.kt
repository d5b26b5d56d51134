/*
 * Shows a follow list (followers, new followers or followed accounts, picked by a mode string) in
 * a vertical list with dividers. initData reads the mode and an optional user id, wires the
 * adapter's row and follow-button callbacks to navigation and the view model, subscribes to the
 * view model's LiveData and then starts the first load for the mode. Paging runs through the
 * adapter's load-more listener, which calls a different loader for each mode. updateViewState
 * combines the loading, empty and row values to choose between the loading layout, the empty
 * layout and the list.
 */
package com.veltatia.me.page

import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import com.alibaba.android.arouter.launcher.ARouter
import com.veltatia.core.mvvm.BaseBVMFragment
import com.veltatia.me.R
import com.veltatia.me.adapter.FollowListAdapter
import com.veltatia.me.databinding.FragmentFollowListBinding
import com.veltatia.me.viewmodel.FollowListViewModel

class FollowListFragment : BaseBVMFragment<FragmentFollowListBinding, FollowListViewModel>() {

    /**
     * This default applies when neither the host Activity's intent nor the arguments carry a mode.
     * Any mode other than the two named ones takes the followers branch in each when below.
     */
    private var mode: String = "all_followers"
    private lateinit var adapter: FollowListAdapter

    override fun getLayoutId(): Int = R.layout.fragment_follow_list

    override fun createViewModel(): FollowListViewModel = FollowListViewModel()

    override fun initView(savedInstanceState: Bundle?) {
        mBinding.rvList.layoutManager = LinearLayoutManager(requireContext())
        mBinding.rvList.addItemDecoration(
            DividerItemDecoration(requireContext(), DividerItemDecoration.VERTICAL)
        )
    }

    override fun initData(savedInstanceState: Bundle?) {
        // 获取 mode：优先从 Activity Intent，其次从 Fragment arguments
        mode = activity?.intent?.getStringExtra(ARG_MODE)
            ?: arguments?.getString(ARG_MODE)
            ?: "all_followers"

        // The adapter starts empty and is filled only by the dataList observer. It is lateinit, so
        // it must be built here before any observer or the load-more listener touches it.
        adapter = FollowListAdapter(mutableListOf()).apply {
            setItemClick { item, _ ->
                ARouter.getInstance().build("/me/UserProfileActivity")
                    .withString("extra_user_id", item.userId.toString())
                    .navigation()
            }
            // The button reverses the relation the row currently shows: a followed user is
            // unfollowed, and any other user is followed.
            onFollowBtnClick = { item ->
                if (item.isFollowing) mViewModel.unfollowUser(item)
                else mViewModel.followUser(item)
            }
        }

        mBinding.rvList.adapter = adapter

        // Only the new-followers view marks followers as viewed, and it does so before the first
        // load is requested.
        if (mode == "new_followers") {
            mViewModel.markFollowersViewed()
        }

        // LiveData 观察
        mViewModel.dataList.observe(viewLifecycleOwner) { list ->
            adapter.setNewData(list)
            adapter.setLoadComplete()
        }
        mViewModel.isLoading.observe(viewLifecycleOwner) { updateViewState() }
        mViewModel.isEmpty.observe(viewLifecycleOwner) {
            updateViewState()
            updateEmptyText()
        }
        // setLoadFail runs for every emitted error value, including null, while the toast appears
        // only for a non-null message.
        mViewModel.error.observe(viewLifecycleOwner) { msg ->
            msg?.let {
                Toast.makeText(requireContext(), it, Toast.LENGTH_SHORT).show()
            }
            adapter.setLoadFail()
        }

        // 上拉加载更多
        adapter.setLoadMoreListener(mBinding.rvList) {
            when (mode) {
                "new_followers" -> mViewModel.loadMoreNewFollowers()
                "following" -> mViewModel.loadMoreFollowing()
                else -> mViewModel.loadMoreFollowers()
            }
        }

        // Unlike mode, the user id prefers the fragment arguments over the Activity intent. A
        // missing or blank id skips setTargetUserId, and when an id is present it is set before
        // loadData runs.
        val userId = arguments?.getString(ARG_USER_ID)
            ?: activity?.intent?.getStringExtra(ARG_USER_ID)
        if (!userId.isNullOrBlank()) {
            mViewModel.setTargetUserId(userId)
        }

        mViewModel.loadData(mode)
    }

    private fun updateEmptyText() {
        mBinding.tvEmpty.text = when (mode) {
            "new_followers" -> "还没有新增关注"
            "following" -> "还没有关注任何人"
            else -> "还没有粉丝"
        }
    }

    /**
     * An unset isLoading counts as not loading and an unset isEmpty counts as empty. With loading
     * true and no rows, only lyLoading shows. With loading false and empty true, only lyNull
     * shows. With loading true, rows already held and empty false, the list stays visible.
     */
    private fun updateViewState() {
        val loading = mViewModel.isLoading.value ?: false
        val empty = mViewModel.isEmpty.value ?: true
        // The loading layout appears only while no rows are held, so loading more pages does not
        // bring it back nor hide the rows.
        mBinding.lyLoading.visibility = if (loading && mViewModel.dataList.value.isNullOrEmpty()) View.VISIBLE else View.GONE
        mBinding.lyNull.visibility = if (!loading && empty) View.VISIBLE else View.GONE
        mBinding.rvList.visibility = if ((loading && mViewModel.dataList.value.isNullOrEmpty()) || empty) View.GONE else View.VISIBLE
    }

    companion object {
        const val ARG_MODE = "mode"
        const val ARG_USER_ID = "userId"

        /**
         * userId is stored only when non-null, so initData then falls back to the Activity intent
         * for it. Mode is always stored, but a mode in the Activity intent still takes precedence.
         */
        fun newInstance(mode: String, userId: String? = null): FollowListFragment {
            return FollowListFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_MODE, mode)
                    if (userId != null) putString(ARG_USER_ID, userId)
                }
            }
        }
    }
}
