/*
 * Holds the user's post-filter choices (sect, region, server, body type, play style) as LiveData
 * and keeps some of them consistent with each other. Region and server are linked through
 * regionServerMap, and sect and body type through sectBodyTypeRestrictions. The select methods
 * update one value and then clear or refuse a dependent one that no longer fits. applyFilters sets
 * many values at once without those checks. Read-only helpers (getCurrentFilters, isFilterEmpty,
 * getFilterSummary) read the current values synchronously.
 */
package com.veltatia.home.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.veltatia.core.mvvm.BaseViewModel
import kotlinx.coroutines.launch

/**
 * 筛选视图模型
 */
class FilterViewModel : BaseViewModel() {
    
    /**
     * Each selection is null when unset, and every reader in this class treats null as "no
     * constraint".
     */
    private val _selectedSect = MutableLiveData<String?>()
    val selectedSect: LiveData<String?> = _selectedSect
    
    private val _selectedRegion = MutableLiveData<String?>()
    val selectedRegion: LiveData<String?> = _selectedRegion
    
    private val _selectedServer = MutableLiveData<String?>()
    val selectedServer: LiveData<String?> = _selectedServer
    
    private val _selectedBodyType = MutableLiveData<String?>()
    val selectedBodyType: LiveData<String?> = _selectedBodyType
    
    private val _selectedPlayStyle = MutableLiveData<String?>()
    val selectedPlayStyle: LiveData<String?> = _selectedPlayStyle
    
    /**
     * Set only by applyFilters (the exact map it received) and reset to null by clearFilters.
     */
    private val _filterResult = MutableLiveData<Map<String, String>?>()
    val filterResult: LiveData<Map<String, String>?> = _filterResult
    
    private val _isLoading = MutableLiveData<Boolean>(false)
    val isLoading: LiveData<Boolean> = _isLoading
    
    /**
     * Not cleared when a later selection succeeds, so an old message stays until applyFilters runs
     * again.
     */
    private val _error = MutableLiveData<String?>()
    val error: LiveData<String?> = _error
    
    // 可用门派列表
    val availableSects = listOf(
        "纯阳", "万花", "少林", "天策", "七秀", "藏剑", "五毒", "明教",
        "唐门", "苍云", "丐帮", "长歌", "霸刀", "蓬莱", "凌雪", "衍天", "药宗", "刀宗", "万灵", "段氏"
    )
    
    // 可用大区列表
    val availableRegions = listOf("电信区", "网通区", "双线区", "无界区")
    
    // 大区对应的服务器映射
    private val regionServerMap = mapOf(
        "电信区" to listOf("双梦", "唯我独尊", "乾坤一掷", "梦江南", "长安城", "蝶恋花", "剑胆琴心"),
        "网通区" to listOf("纵月", "破阵子", "战江湖", "念奴娇", "飞龙在天"),
        "双线区" to listOf("天鹅坪", "山雨欲来", "风雨同舟", "大唐盛世"),
        "无界区" to listOf("无界一区", "无界二区", "无界三区")
    )
    
    // 可用体型列表
    private val availableBodyTypes = listOf("成男", "成女", "萝莉", "正太")
    
    // 可用玩法列表
    val availablePlayStyles = listOf("PVP", "PVE", "PVX")
    
    // 门派对应的体型限制
    private val sectBodyTypeRestrictions = mapOf(
        "少林" to listOf("成男", "正太"), // 少林门派只能选择男性体型
        "七秀" to listOf("萝莉", "成女") // 七秀只能选择女性体型
    )
    
    /**
     * 获取指定大区的服务器列表
     */
    fun getAvailableServers(region: String?): List<String> {
        // A null region, or one missing from regionServerMap, gives an empty list rather than
        // null.
        return region?.let { regionServerMap[it] } ?: emptyList()
    }
    
    /**
     * 获取指定门派可用的体型列表
     */
    fun getAvailableBodyTypes(sect: String?): List<String> {
        // A sect with a restriction entry gets only its listed types, for example "少林" gives
        // ["成男", "正太"]; any other sect, or null, gets all four types.
        return if (sect != null && sectBodyTypeRestrictions.containsKey(sect)) {
            sectBodyTypeRestrictions[sect] ?: availableBodyTypes
        } else {
            availableBodyTypes
        }
    }
    
    /**
     * 选择门派
     */
    fun selectSect(sect: String?) {
        _selectedSect.value = sect
        
        // 如果当前选择的体型不在新门派的可选范围内，自动重置体型选择
        val currentBodyType = _selectedBodyType.value
        // When the new sect is null, the current body type is kept. For example, choosing "七秀"
        // while "成男" is selected clears the body type.
        if (sect != null && currentBodyType != null) {
            val availableBodyTypesForSect = getAvailableBodyTypes(sect)
            if (!availableBodyTypesForSect.contains(currentBodyType)) {
                _selectedBodyType.value = null
            }
        }
    }
    
    /**
     * 选择大区
     */
    fun selectRegion(region: String?) {
        _selectedRegion.value = region
        
        // 如果当前选择的服务器不在新大区中，清空服务器选择
        val currentServer = _selectedServer.value
        // If any server is selected and the new region is unknown, the server is cleared, because
        // getAvailableServers returns an empty list that contains nothing.
        if (region != null && currentServer != null) {
            val availableServers = getAvailableServers(region)
            if (!availableServers.contains(currentServer)) {
                _selectedServer.value = null
            }
        } else if (region == null) {
            // 如果大区被清空，也清空服务器选择
            _selectedServer.value = null
        }
    }
    
    /**
     * 选择服务器
     */
    fun selectServer(server: String?) {
        _selectedServer.value = server
    }
    
    /**
     * 选择体型（带门派限制校验）
     */
    fun selectBodyType(bodyType: String?) {
        // A null bodyType, or no sect yet, is always accepted.
        val currentSect = _selectedSect.value
        
        // 校验门派/体型限制
        if (currentSect != null && bodyType != null) {
            val availableTypes = getAvailableBodyTypes(currentSect)
            if (!availableTypes.contains(bodyType)) {
                // On a mismatch only the error is set, and the previous body type stays selected.
                _error.value = "$currentSect 门派不能选择 $bodyType 体型"
                return
            }
        }
        
        _selectedBodyType.value = bodyType
    }
    
    /**
     * 选择玩法
     */
    fun selectPlayStyle(playStyle: String?) {
        _selectedPlayStyle.value = playStyle
    }
    
    /**
     * 获取当前筛选条件
     */
    fun getCurrentFilters(): Map<String, String?> {
        // All five keys are always present, and unset selections map to null.
        return mapOf(
            "sect" to _selectedSect.value,
            "region" to _selectedRegion.value,
            "server" to _selectedServer.value,
            "bodyType" to _selectedBodyType.value,
            "playStyle" to _selectedPlayStyle.value
        )
    }
    
    /**
     * 批量应用筛选条件
     */
    fun applyFilters(filters: Map<String, String>) {
        // The updates run inside a coroutine on viewModelScope, so they are cancelled if the
        // ViewModel is cleared. isLoading goes true and back to false within the same coroutine.
        viewModelScope.launch {
            try {
                _isLoading.value = true
                _error.value = null
                
                // 逐个应用筛选条件（直接赋值，不做校验）
                filters["sect"]?.let { _selectedSect.value = it }
                // Keys absent from the map leave their current selection unchanged. A region set
                // here does not clear a server that does not belong to it.
                filters["region"]?.let { _selectedRegion.value = it }
                filters["server"]?.let { _selectedServer.value = it }
                filters["bodyType"]?.let { _selectedBodyType.value = it }
                filters["playStyle"]?.let { _selectedPlayStyle.value = it }
                
                // 保存筛选结果
                _filterResult.value = filters
                
            } catch (e: Exception) {
                // Only exceptions thrown inside this block are reported here.
                _error.value = "应用筛选失败: ${e.message}"
            } finally {
                // Runs on success and on failure, so the loading flag cannot stay true after this
                // block ends.
                _isLoading.value = false
            }
        }
    }
    
    /**
     * 清除所有筛选条件
     */
    fun clearFilters() {
        // error and isLoading are left as they are.
        _selectedSect.value = null
        _selectedRegion.value = null
        _selectedServer.value = null
        _selectedBodyType.value = null
        _selectedPlayStyle.value = null
        _filterResult.value = null
    }
    
    /**
     * 检查是否有任何筛选条件
     */
    fun isFilterEmpty(): Boolean {
        // filterResult is not checked, so this is true right after clearFilters even though
        // applyFilters may have been called earlier.
        return _selectedSect.value == null &&
               _selectedRegion.value == null &&
               _selectedServer.value == null &&
               _selectedBodyType.value == null &&
               _selectedPlayStyle.value == null
    }
    
    /**
     * 获取筛选条件摘要
     */
    fun getFilterSummary(): String {
        val parts = mutableListOf<String>()
        
        _selectedSect.value?.let { parts.add("门派: $it") }
        _selectedRegion.value?.let { parts.add("大区: $it") }
        _selectedServer.value?.let { parts.add("服务器: $it") }
        _selectedBodyType.value?.let { parts.add("体型: $it") }
        _selectedPlayStyle.value?.let { parts.add("玩法: $it") }
        
        // The parts follow a fixed order. For example, sect "纯阳" plus play style "PVP" gives "门派:
        // 纯阳 | 玩法: PVP", and no selections give "全部帖子".
        return if (parts.isEmpty()) "全部帖子" else parts.joinToString(" | ")
    }
}
