/*
 * Loads the conversation list from ChatRepository in pages of 20 and exposes it, with loading and
 * error state, as LiveData. Page 0 replaces the list and later pages append to it. currentPage and
 * totalPages change only on a successful load, and they decide whether loadMoreConversations
 * fetches anything.
 */
package com.veltatia.message.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.veltatia.core.mvvm.BaseViewModel
import com.veltatia.database.SessionManager
import com.veltatia.database.model.Conversation
import com.veltatia.database.repository.ChatRepository
import kotlinx.coroutines.launch

/**
 * 消息页 ViewModel：分页加载聊天会话列表
 */
class MessageFragmentViewModel(
    private val repository: ChatRepository
) : BaseViewModel() {

    private val _conversations = MutableLiveData<List<Conversation>>()
    val conversations: LiveData<List<Conversation>> = _conversations

    private val _isLoading = MutableLiveData(false)
    val isLoading: LiveData<Boolean> = _isLoading

    private val _error = MutableLiveData<String?>()
    val error: LiveData<String?> = _error

    private var currentPage = 0
    private var totalPages = 0

    companion object {
        private const val PAGE_SIZE = 20
    }

    fun loadConversations() = loadPage(0)

    fun refresh() = loadPage(0)

    /**
     * Pages are zero-based; past the last page nothing is loaded.
     */
    fun loadMoreConversations() {
        // With totalPages 3, page 1 leads to loading page 2 and page 2 leads to nothing. Before
        // any success totalPages is 0, so nothing loads.
        if (currentPage < totalPages - 1) loadPage(currentPage + 1)
    }

    private fun loadPage(page: Int) {
        // Without a session no request is made: the list is emptied and the error set.
        if (!SessionManager.isLoggedIn) {
            _conversations.value = emptyList()
            _error.value = "未登录"
            return
        }
        viewModelScope.launch {
            _isLoading.value = true
            // On failure currentPage is kept, so the next load-more asks for the same page again.
            repository.getConversations(page, PAGE_SIZE)
                .onSuccess { result ->
                    currentPage = page
                    totalPages = result.totalPages
                    val previous = if (page == 0) emptyList() else _conversations.value.orEmpty()
                    _conversations.value = previous + result.conversations
                }
                .onFailure { _error.value = it.message ?: "加载会话失败" }
            // Cleared after either outcome.
            _isLoading.value = false
        }
    }
}
