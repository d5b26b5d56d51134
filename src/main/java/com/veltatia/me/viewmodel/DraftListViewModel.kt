/*
 * Loads the signed-in user's draft posts from PostRepository into LiveData for a screen. When
 * SessionManager has no user, it reports the list as empty without querying.
 */
package com.veltatia.me.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.veltatia.core.mvvm.BaseViewModel
import com.veltatia.database.SessionManager
import com.veltatia.database.model.Post
import com.veltatia.database.repository.PostRepository
import kotlinx.coroutines.launch

class DraftListViewModel(
    private val postRepository: PostRepository
) : BaseViewModel() {

    val drafts = MutableLiveData<MutableList<Post>>(mutableListOf())
    val isEmpty = MutableLiveData(false)

    fun loadDrafts() {
        val userId = SessionManager.userId
        if (userId == null) {
            isEmpty.value = true
            return
        }
        viewModelScope.launch {
            try {
                val list = postRepository.getDraftsByAuthor(userId)
                // postValue hands each value to the main thread, so observers get it on a later
                // pass rather than at once.
                drafts.postValue(list.toMutableList())
                isEmpty.postValue(list.isEmpty())
            } catch (e: Exception) {
                // An exception leaves drafts unchanged and only marks the list as empty.
                isEmpty.postValue(true)
            }
        }
    }
}
