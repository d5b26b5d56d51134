/*
 * Holds the hot-tag list, a loading flag and an error message as LiveData for the discovery
 * screen. It fetches tags from PostService on the IO dispatcher and publishes every result on the
 * main thread. loadHotTags uses the loading flag so that only one request runs at a time, and
 * loadFirstTime adds a skip when tags are already held. A failed response or an exception sets
 * only the error and the flag, leaving the previous tag list in place.
 */
package com.veltatia.discovery.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import com.veltatia.core.mvvm.BaseViewModel
import com.veltatia.retrofit.ServiceCreator
import com.veltatia.retrofit.service.PostService
import com.veltatia.retrofit.service.bean.HotTagBean

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 发现页 - 热门话题 ViewModel。
 *
 * 从后端加载热门标签，供 UI 渲染。
 */
class DiscoveryViewModel : BaseViewModel() {

    private val postService = ServiceCreator.create(PostService::class.java)

    private val _hotTags = MutableLiveData<List<HotTagBean>>()
    val hotTags: LiveData<List<HotTagBean>> = _hotTags

    private val _isLoading = MutableLiveData<Boolean>()
    val isLoading: LiveData<Boolean> = _isLoading

    private val _error = MutableLiveData<String?>()
    val error: LiveData<String?> = _error

    /**
     * 首次进入页面时调用，仅在尚无数据时加载。
     */
    fun loadFirstTime() {
        // The value is null before the first success and empty after a successful load that
        // returned no tags. In both cases a later call fetches again.
        if (_hotTags.value.isNullOrEmpty()) {
            loadHotTags()
        }
    }

    /**
     * 加载热门标签，加载中时忽略重复请求。
     */
    fun loadHotTags() {
        if (_isLoading.value == true) return
        // The flag is checked and set with setValue before launching, so a second call made on the
        // main thread in the meantime is rejected.
        _isLoading.value = true

        viewModelScope.launch(Dispatchers.IO) {
            try {
                val response = postService.getHotTags()
                // setValue must run on the main thread, so every LiveData update switches back to
                // Main.
                withContext(Dispatchers.Main) {
                    _isLoading.value = false
                    if (response.success) {
                        // Null data becomes an empty list, which makes the fragment hide the topic
                        // section.
                        _hotTags.value = response.data ?: emptyList()
                        // A stale error is cleared after a success so it is not shown again to
                        // later observers.
                        _error.value = null
                    } else {
                        _error.value = response.message
                    }
                }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    // The flag is reset on this path too, so the guard in loadHotTags does not
                    // stay closed after a failure. A null exception message yields no toast.
                    _isLoading.value = false
                    _error.value = e.message
                }
            }
        }
    }

}
