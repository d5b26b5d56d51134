/*
 * Builds a filter screen with five choice rows (sect, region, server, body type and play style),
 * each showing "全部" while its choice is null. Tapping a row stores one fixed value in
 * FilterViewModel. LiveData observers then refresh the row labels. For sect and region, they also
 * clear a body type or server that the new parent choice no longer allows. Apply keeps only the
 * non-null choices, passes them to the view model and to a host activity that implements
 * FilterResultListener, then goes back.
 */
package com.veltatia.home.page

import android.os.Bundle
import androidx.fragment.app.viewModels
import com.alibaba.android.arouter.facade.annotation.Route
import com.veltatia.arouter.ARouterPath
import com.veltatia.core.mvvm.BaseBVMFragment
import com.veltatia.home.R
import com.veltatia.home.databinding.FragmentFilterBinding
import com.veltatia.home.viewmodel.FilterViewModel
import com.veltatia.utils.ext.clickExt

/**
 * 筛选页面
 */
@Route(path = ARouterPath.FRAGMENT_FILTER)
class FilterFragment : BaseBVMFragment<FragmentFilterBinding, FilterViewModel>() {

    companion object {
        fun newInstance() = FilterFragment()
    }

    override fun getLayoutId(): Int = R.layout.fragment_filter

    override fun createViewModel(): FilterViewModel {
        // The viewModels delegate scopes the view model to this fragment, and reading value
        // creates it or returns the existing instance.
        return viewModels<FilterViewModel>().value
    }

    override fun initView(savedInstanceState: Bundle?) {
        // 初始化门派选择器
        initSectSelector()
        
        // 初始化大区选择器
        initRegionSelector()
        
        // 初始化区服选择器
        initServerSelector()
        
        // 初始化体型选择器
        initBodyTypeSelector()
        
        // 初始化模式选择器
        initPlayStyleSelector()
        
        // 设置筛选按钮
        mBinding.buttonApply.clickExt {
            applyFilters()
        }
        
        // 设置重置按钮
        mBinding.buttonClear.clickExt {
            clearFilters()
        }
        
        // 设置关闭按钮
        mBinding.buttonClose.clickExt {
            closeFilter()
        }
    }

    override fun initData(savedInstanceState: Bundle?) {
        // 观察筛选条件变化
        mViewModel.selectedSect.observe(viewLifecycleOwner) { sect ->
            updateBodyTypeOptions(sect)
            // Body type options are checked before the label is set, so a body type the new sect
            // does not offer is reset to null. That reset triggers the body type observer, which
            // shows "全部".
            mBinding.textSectValue.text = sect ?: "全部"
        }
        
        mViewModel.selectedRegion.observe(viewLifecycleOwner) { region ->
            updateServerOptions(region)
            // Region works like sect: if the stored server is not among the new region's servers,
            // the server is cleared and its label reverts to "全部".
            mBinding.textRegionValue.text = region ?: "全部"
        }
        
        mViewModel.selectedServer.observe(viewLifecycleOwner) { server ->
            mBinding.textServerValue.text = server ?: "全部"
        }
        
        mViewModel.selectedBodyType.observe(viewLifecycleOwner) { bodyType ->
            mBinding.textBodyTypeValue.text = bodyType ?: "全部"
        }
        
        mViewModel.selectedPlayStyle.observe(viewLifecycleOwner) { playStyle ->
            mBinding.textPlayStyleValue.text = playStyle ?: "全部"
        }
        
        // 观察筛选结果
        mViewModel.filterResult.observe(viewLifecycleOwner) { result ->
            result?.let {
                // Only non-null results reach the host activity; a null emission is ignored.
                notifyFilterResult(it)
            }
        }
    }

    /**
     * 初始化门派选择器
     */
    private fun initSectSelector() {
        mBinding.layoutSect.clickExt {
            showSectSelectionDialog()
        }
        
        // 设置默认值
        mViewModel.availableSects
        // This default label is overwritten as soon as the selectedSect observer receives a value.
        mBinding.textSectValue.text = "全部"
    }

    /**
     * 初始化大区选择器
     */
    private fun initRegionSelector() {
        mBinding.layoutRegion.clickExt {
            showRegionSelectionDialog()
        }
        
        // 设置默认值
        mViewModel.availableRegions
        mBinding.textRegionValue.text = "全部"
    }

    /**
     * 初始化区服选择器
     */
    private fun initServerSelector() {
        mBinding.layoutServer.clickExt {
            showServerSelectionDialog()
        }
        
        // 设置默认值
        mBinding.textServerValue.text = "全部"
    }

    /**
     * 初始化体型选择器
     */
    private fun initBodyTypeSelector() {
        mBinding.layoutBodyType.clickExt {
            showBodyTypeSelectionDialog()
        }
        
        // 设置默认值
        mBinding.textBodyTypeValue.text = "全部"
    }

    /**
     * 初始化模式选择器
     */
    private fun initPlayStyleSelector() {
        mBinding.layoutPlayStyle.clickExt {
            showPlayStyleSelectionDialog()
        }
        
        // 设置默认值
        mViewModel.availablePlayStyles
        mBinding.textPlayStyleValue.text = "全部"
    }

    /**
     * 选择门派（直接选中固定值）
     */
    private fun showSectSelectionDialog() {
        mViewModel.availableSects
        mViewModel.selectSect("纯阳")
    }

    /**
     * 选择大区（直接选中固定值）
     */
    private fun showRegionSelectionDialog() {
        mViewModel.availableRegions
        mViewModel.selectRegion("电信区")
    }

    /**
     * 选择区服（直接选中固定值）
     */
    private fun showServerSelectionDialog() {
        // The server list for the current region is fetched but not used here, so "双梦" is stored
        // whatever region is selected.
        mViewModel.getAvailableServers(mViewModel.selectedRegion.value)
        mViewModel.selectServer("双梦")
    }

    /**
     * 选择体型（直接选中固定值）
     */
    private fun showBodyTypeSelectionDialog() {
        // The body type list for the current sect is fetched but not used, so "成男" is stored
        // whatever sect is selected.
        mViewModel.getAvailableBodyTypes(mViewModel.selectedSect.value)
        mViewModel.selectBodyType("成男")
    }

    /**
     * 选择模式（直接选中固定值）
     */
    private fun showPlayStyleSelectionDialog() {
        mViewModel.availablePlayStyles
        mViewModel.selectPlayStyle("PVP")
    }

    /**
     * 更新体型选项
     */
    private fun updateBodyTypeOptions(sect: String?) {
        val availableBodyTypes = mViewModel.getAvailableBodyTypes(sect)
        // 如果当前选择的体型不在新的选项中，重置为null
        val value = mViewModel.selectedBodyType.value
        // A null selection is left alone. Only a set value that is missing from the new list is
        // cleared. For example, "成男" is cleared if the new sect's list lacks it.
        if (value != null && !availableBodyTypes.contains(value)) {
            mViewModel.selectBodyType(null)
        }
    }

    /**
     * 更新区服选项
     */
    private fun updateServerOptions(region: String?) {
        val availableServers = mViewModel.getAvailableServers(region)
        // 如果当前选择的区服不在新的选项中，重置为null
        val value = mViewModel.selectedServer.value
        if (value != null && !availableServers.contains(value)) {
            mViewModel.selectServer(null)
        }
    }

    /**
     * 应用筛选条件
     */
    private fun applyFilters() {
        // Entries with null values are dropped before building the map. For example, sect "纯阳"
        // with region null yields a map holding only sect → "纯阳".
        val filters = mViewModel.getCurrentFilters().mapNotNull { (key, value) -> value?.let { key to it } }.toMap()
        mViewModel.applyFilters(filters)
        // The filtered map goes to the view model first, then to the host activity, and the page
        // then closes.
        returnFilterResult(filters)
    }

    /**
     * 清除筛选条件
     */
    private fun clearFilters() {
        // The labels are reset directly below, so the screen shows "全部" without waiting for
        // observer callbacks.
        mViewModel.clearFilters()
        // 更新UI
        mBinding.textSectValue.text = "全部"
        mBinding.textRegionValue.text = "全部"
        mBinding.textServerValue.text = "全部"
        mBinding.textBodyTypeValue.text = "全部"
        mBinding.textPlayStyleValue.text = "全部"
    }

    /**
     * 关闭筛选页面
     */
    private fun closeFilter() {
        // 关闭筛选页面，返回上一页
        activity?.onBackPressed()
    }

    /**
     * 通知筛选结果
     */
    private fun notifyFilterResult(filters: Map<String, String>) {
        (activity as? FilterResultListener)?.onFilterResult(filters)
    }

    /**
     * 返回筛选结果
     */
    private fun returnFilterResult(filters: Map<String, String>) {
        // 通知筛选完成并关闭页面
        notifyFilterResult(filters)
        // Closing goes through the activity's back handling; if the fragment has no activity,
        // nothing happens.
        closeFilter()
    }

    /**
     * 筛选结果监听器
     */
    interface FilterResultListener {
        /**
         * The host activity implements this. Because the fragment casts with as?, a host that does
         * not implement it receives no results.
         */
        fun onFilterResult(filters: Map<String, String>)
    }
}
