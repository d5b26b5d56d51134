/*
 * Builds a discovery screen with a search bar that opens the search screen and a wrapping row of
 * hot topic tags that DiscoveryViewModel loads. initView wires the search click and
 * pull-to-refresh. initData subscribes to the view model's LiveData and then asks for a first
 * load. renderTags rebuilds the tag views on each list emission, the loading flag ends the refresh
 * spinner, and error messages appear as toasts. Tapping a tag opens a tag post list and passes the
 * tag name.
 */
package com.veltatia.discovery.page

import android.os.Bundle
import android.view.View
import android.widget.TextView
import android.widget.Toast

import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.google.android.flexbox.FlexboxLayout
import com.veltatia.arouter.ARouterHelper
import com.veltatia.arouter.ARouterPath
import com.veltatia.core.mvvm.BaseBVMFragment
import com.veltatia.discovery.R
import com.veltatia.discovery.databinding.FragmentDiscoveryBinding
import com.veltatia.discovery.viewmodel.DiscoveryViewModel
import com.veltatia.retrofit.service.bean.HotTagBean
import com.veltatia.utils.ext.clickExt

/**
 * 发现页 Fragment。
 * 顶部搜索栏跳转搜索页，热门话题从后端加载并以 Flexbox 样式渲染。
 */
@Route(path = ARouterPath.FRAGMENT_DISCOVERY)
class DiscoveryFragment : BaseBVMFragment<FragmentDiscoveryBinding, DiscoveryViewModel>() {

    override fun getLayoutId(): Int = R.layout.fragment_discovery

    override fun createViewModel(): DiscoveryViewModel = DiscoveryViewModel()

    override fun initView(savedInstanceState: Bundle?) {
        setupSearchBar()
        setupSwipeRefresh()
    }

    private fun setupSearchBar() {
        // The route is a literal path string, so it must match the path registered for the search
        // screen.
        mBinding.searchBar.clickExt {
            ARouter.getInstance()
                .build("/home/SearchActivity")
                .navigation()
        }
    }

    private fun setupSwipeRefresh() {
        mBinding.swipeRefreshLayout.setOnRefreshListener {
            // A pull refresh calls loadHotTags directly and skips loadFirstTime's has-data check.
            // If a load is already running, the call is ignored and that load's end still clears
            // the spinner.
            mViewModel.loadHotTags()
        }
    }

    override fun initData(savedInstanceState: Bundle?) {
        observeData()
        // Because loadFirstTime only fetches when no tags are held, a recreated view on the same
        // view model gets the cached list replayed by its observer and makes no new request.
        mViewModel.loadFirstTime()
    }

    private fun observeData() {
        mViewModel.hotTags.observe(viewLifecycleOwner) { tags ->
            renderTags(tags)
        }
        mViewModel.isLoading.observe(viewLifecycleOwner) { loading ->
            if (!loading) mBinding.swipeRefreshLayout.isRefreshing = false
        }
        mViewModel.error.observe(viewLifecycleOwner) { msg ->
            if (!msg.isNullOrEmpty() && !msg.contains("未登录")) {
                Toast.makeText(requireContext(), msg, Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * 动态渲染热门话题标签到 FlexboxLayout。
     * Flexbox 会自动处理换行、对齐、间距。
     */
    private fun renderTags(tags: List<HotTagBean>) {
        val flexbox = mBinding.flexboxLayout
        // Clearing first makes each emission replace the old chips rather than append to them.
        flexbox.removeAllViews()

        // An empty list hides both the header and the container and creates no views.
        if (tags.isEmpty()) {
            // 无标签时隐藏标题和容器，避免孤零零的空标题
            mBinding.topicHeader.visibility = View.GONE
            mBinding.flexboxLayout.visibility = View.GONE
            return
        }

        // 有标签时恢复显示
        mBinding.topicHeader.visibility = View.VISIBLE
        mBinding.flexboxLayout.visibility = View.VISIBLE

        val context = flexbox.context
        // Dimensions are read once per render and shared by every tag.
        val padH = resources.getDimensionPixelSize(R.dimen.topic_tag_padding_h)
        val padV = resources.getDimensionPixelSize(R.dimen.topic_tag_padding_v)
        val marginEnd = resources.getDimensionPixelSize(R.dimen.topic_tag_margin_end)
        val marginBottom = resources.getDimensionPixelSize(R.dimen.topic_tag_margin_bottom)

        for (tag in tags) {
            val textView = TextView(context).apply {
                // For example, tagName "abc" displays "#abc", while the click passes the bare
                // "abc".
                text = "#${tag.tagName}"
                setTextColor(resources.getColor(R.color.discovery_text_primary, null))
                textSize = 14f
                gravity = android.view.Gravity.CENTER

                setBackgroundResource(R.drawable.bg_topic_tag)

                setPadding(padH, padV, padH, padV)

                val params = FlexboxLayout.LayoutParams(
                    FlexboxLayout.LayoutParams.WRAP_CONTENT,
                    FlexboxLayout.LayoutParams.WRAP_CONTENT
                )
                // Only end and bottom margins are set, so the first chip of each row sits flush at
                // the start and rows are spaced by the bottom margin.
                params.setMargins(0, 0, marginEnd, marginBottom)
                layoutParams = params

                clickExt {
                    onTopicClick(tag.tagName)
                }
            }
            flexbox.addView(textView)
        }
    }

    /**
     * 点击话题标签 → 跳转标签帖子列表页。
     */
    private fun onTopicClick(topicName: String) {
        // The raw tag name is sent under the key "tagName" to a literal route path.
        ARouterHelper.jumpWithParams(
            "/home/TagPostsActivity",
            mapOf("tagName" to topicName)
        )
    }
}
