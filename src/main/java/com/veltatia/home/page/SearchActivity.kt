/*
 * Runs a search page: the user types a query or taps a saved one, and SearchActivityViewModel
 * fetches pages of results that feed a linear list with load-more. Search history lives in
 * SharedPreferences under HISTORY_SEARCH_KEY as one string joined by "___". initData reads it into
 * the view model's historyList, saveHistory rewrites it on each Enter search, and the clear button
 * empties both. Enter builds the query, saves it, then calls performSearch, which echoes the text
 * into the edit box and asks the view model to search. LiveData observers then switch between the
 * history chips, results, progress bar, empty view and error toasts.
 */
package com.veltatia.home.page

import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import com.alibaba.android.arouter.facade.annotation.Route
import com.google.android.flexbox.AlignItems
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent
import com.veltatia.arouter.ARouterPath
import com.veltatia.core.mvvm.BaseBVMActivity
import com.veltatia.home.R
import com.veltatia.home.adapter.RadiusItemAdapter
import com.veltatia.home.adapter.SearchResultAdapter
import com.veltatia.home.databinding.ActivitySearchBinding
import com.veltatia.home.viewmodel.SearchActivityViewModel
import com.veltatia.utils.SharedPreferencesUtil
import com.veltatia.utils.ext.clickExt
import com.veltatia.utils.ext.isNotNullOrBlank

/**
 * 类描述：搜索activity
 */
@Route(path = ARouterPath.ACTIVITY_SEARCH)
class SearchActivity : BaseBVMActivity<ActivitySearchBinding, SearchActivityViewModel>() {

    companion object {
        /**
         * Preference key for the history string; the same key is read in initData and saveHistory
         * and blanked by the clear button.
         */
        const val HISTORY_SEARCH_KEY = "history_search_key"
        /**
         * Query used when Enter is pressed on blank input, so a search always has text.
         */
        const val DEFAULT_SEARCH_STR = "自在逍遥"
        private const val TAG = "SearchActivity"
    }

    private val historyAdapter = RadiusItemAdapter(arrayListOf<String>())
    private val searchAdapter = SearchResultAdapter(arrayListOf())

    override fun createViewModel(): SearchActivityViewModel = SearchActivityViewModel()

    override fun getLayoutId(): Int = R.layout.activity_search

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        initHistoryRv()
        initSearchResultRv()
        initListener()
        initObserver()
    }

    private fun initHistoryRv() {
        // Vertical scrolling is turned off so the chip list is laid out in full, wrapping onto new
        // rows rather than scrolling itself.
        val flexboxLayoutManager = object : FlexboxLayoutManager(this@SearchActivity, FlexDirection.ROW, FlexWrap.WRAP) {
            override fun canScrollVertically(): Boolean = false
        }.apply {
            flexWrap = FlexWrap.WRAP
            flexDirection = FlexDirection.ROW
            alignItems = AlignItems.CENTER
            justifyContent = JustifyContent.FLEX_START
        }
        mBinding.historyRv.let { rv ->
            rv.adapter = historyAdapter
            rv.layoutManager = flexboxLayoutManager
        }
        // Tapping a chip re-runs its text through performSearch without calling saveHistory, so
        // the stored order is left unchanged.
        historyAdapter.setItemClick { _, viewBinding ->
            val query = viewBinding.tv.text.toString()
            performSearch(query)
        }
    }

    private fun initSearchResultRv() {
        mBinding.searchResultRv.let { rv ->
            rv.adapter = searchAdapter
            rv.layoutManager = LinearLayoutManager(this)
        }
        // Calls loadMore when the list asks for more; the hasMore and error observers later tell
        // the adapter to stop or show failure.
        searchAdapter.setLoadMoreListener(mBinding.searchResultRv) {
            mViewModel.loadMore()
        }
    }

    private fun initListener() {
        mBinding.cancelBtn.clickExt {
            finish()
        }
        // Only the key-down of Enter is handled and consumed; the matching key-up and all other
        // keys fall through to the edit box.
        mBinding.editView.setOnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_ENTER && event.action == KeyEvent.ACTION_DOWN) {
                handleEnterKey()
                return@setOnKeyListener true
            }
            return@setOnKeyListener false
        }
        mBinding.clearHistoryTv.clickExt {
            // Writing an empty string makes initData find no history next time, and the empty list
            // sent to historyList makes its observer hide the history group now.
            SharedPreferencesUtil.putSPData(HISTORY_SEARCH_KEY, "")
            mViewModel.historyList.value = arrayListOf()
        }
    }

    private fun initObserver() {
        mViewModel.historyList.observe(this) { list ->
            if (list.isNotEmpty()) {
                historyAdapter.setNewData(list)
            } else {
                mBinding.historyGroup.visibility = View.GONE
            }
        }
        mViewModel.searchResults.observe(this) { list ->
            if (list != null) {
                mBinding.historyGroup.visibility = View.GONE
                mBinding.searchResultRv.visibility = View.VISIBLE
                searchAdapter.setNewData(list)
                searchAdapter.setLoadComplete()
            }
        }
        mViewModel.isLoading.observe(this) { loading ->
            if (loading) {
                mBinding.progressBar.visibility = View.VISIBLE
                mBinding.emptyView.visibility = View.GONE
            } else {
                mBinding.progressBar.visibility = View.GONE
            }
        }
        mViewModel.isEmpty.observe(this) { empty ->
            if (empty) {
                mBinding.emptyView.visibility = View.VISIBLE
                mBinding.searchResultRv.visibility = View.GONE
            }
        }
        mViewModel.hasMore.observe(this) { hasMore ->
            if (!hasMore) {
                searchAdapter.setLoadComplete()
            }
        }
        mViewModel.error.observe(this) { errorMsg ->
            if (!errorMsg.isNullOrEmpty()) {
                Toast.makeText(this, errorMsg, Toast.LENGTH_SHORT).show()
                searchAdapter.setLoadFail()
            }
        }
    }

    override fun initData() {
        val historySearchStr = SharedPreferencesUtil.getSPData(HISTORY_SEARCH_KEY, "").toString()
        val list = historySearchStr.split("___")
        // Splitting an empty string yields one empty element, so a single "" entry counts as no
        // history and the group is hidden.
        if (list.isNotEmpty() && !(list.size == 1 && list[0] == "")) {
            mViewModel.historyList.value = list.toMutableList()
        } else {
            mBinding.historyGroup.visibility = View.GONE
        }
    }

    private fun handleEnterKey() {
        val rawInput = mBinding.editView.text.toString()
        // The separator is stripped so one query cannot turn into several entries when stored;
        // e.g. "a___b" becomes "ab".
        val sanitized = rawInput.replace("___", "")
        val query = if (sanitized.isBlank()) DEFAULT_SEARCH_STR else sanitized
        saveHistory(query)
        performSearch(query)
    }

    private fun performSearch(query: String) {
        mBinding.editView.setText(query)
        mBinding.editView.setSelection(query.length)
        mViewModel.doSearch(query)
    }

    private fun saveHistory(query: String) {
        val historySearchStr = SharedPreferencesUtil.getSPData(HISTORY_SEARCH_KEY, "").toString()
        val historySearchList = historySearchStr.split("___").toMutableList()
        val safeQuery = query.replace("___", "")
        // With "a___b___c" stored, query "c" swaps with the first entry and stores "c___b___a",
        // while a new query "d" is prepended to give "d___a___b___c". With nothing stored, the
        // query alone is written.
        if (historySearchStr.isNotNullOrBlank()) {
            if (historySearchList.contains(safeQuery)) {
                // 已存在的关键词与第一项交换位置
                val index = historySearchList.indexOf(safeQuery)
                val indexValue = historySearchList[0]
                historySearchList[0] = historySearchList[index]
                historySearchList[index] = indexValue
                SharedPreferencesUtil.putSPData(HISTORY_SEARCH_KEY, historySearchList.joinToString("___"))
            } else if (safeQuery.isNotNullOrBlank()) {
                SharedPreferencesUtil.putSPData(HISTORY_SEARCH_KEY, "${safeQuery}___$historySearchStr")
            }
        } else {
            SharedPreferencesUtil.putSPData(HISTORY_SEARCH_KEY, safeQuery)
        }
    }
}
