/*
 * Holds a post-creation form as separate LiveData fields, checks it, and either sends it to the
 * post service or stores it locally as a draft. Each update method writes one field and, for most
 * fields, drops that field's entry from the validation error map, so a message clears as soon as
 * the user edits. submitPost validates synchronously and then launches a coroutine that builds a
 * request, calls the service and, on success, saves a published Post through the repository before
 * setting isSubmitted. saveAsDraft and loadDraft map the same fields to and from a Post, and
 * resetForm returns the form to its starting values. Images sent on submit come from the list
 * given to setUploadedImageUrls, not from imageUrls.
 */
package com.veltatia.create.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import com.veltatia.core.mvvm.BaseViewModel
import com.veltatia.create.utils.ContentFilter
import com.veltatia.database.model.Post
import com.veltatia.database.model.PostStatus
import com.veltatia.database.repository.PostRepository
import com.veltatia.retrofit.ServiceCreator
import com.veltatia.retrofit.service.PostService
import com.veltatia.retrofit.service.bean.CreatePostRequest

import kotlinx.coroutines.launch

import retrofit2.HttpException

/**
 * Only the repository comes in through the constructor; the service and the content filter are
 * built here, so they cannot be swapped from outside.
 */
class CreatePostViewModel(
    private val postRepository: PostRepository
) : BaseViewModel() {
    
    private val postService = ServiceCreator.create(PostService::class.java)
    private val contentFilter = ContentFilter.create()
    
    // 已上传的图片URL列表（由外部设置）
    private var uploadedImageUrls: List<String> = emptyList()
    
    // Form data
    private val _title = MutableLiveData<String?>()
    /**
     * Null means no title. validateForm skips all title checks when it is null, and resetForm puts
     * it back to null rather than an empty string.
     */
    val title: LiveData<String?> = _title
    
    private val _content = MutableLiveData<String>("")
    val content: LiveData<String> = _content
    
    /**
     * addImageUrl caps this list at MAX_IMAGES. saveAsDraft stores it, but submitPost sends
     * uploadedImageUrls instead.
     */
    private val _imageUrls = MutableLiveData<List<String>>(emptyList())
    val imageUrls: LiveData<List<String>> = _imageUrls
    
    private val _gameSect = MutableLiveData<String>("")
    val gameSect: LiveData<String> = _gameSect
    
    private val _gameRegion = MutableLiveData<String>("")
    val gameRegion: LiveData<String> = _gameRegion
    
    private val _gameServer = MutableLiveData<String>("")
    val gameServer: LiveData<String> = _gameServer
    
    private val _gameBodyType = MutableLiveData<String>("")
    val gameBodyType: LiveData<String> = _gameBodyType
    
    private val _gamePlayStyle = MutableLiveData<String>("")
    val gamePlayStyle: LiveData<String> = _gamePlayStyle
    
    private val _lookingFor = MutableLiveData<String>("")
    val lookingFor: LiveData<String> = _lookingFor
    
    private val _contactPreference = MutableLiveData<String?>()
    val contactPreference: LiveData<String?> = _contactPreference
    
    private val _contactDetail = MutableLiveData<String?>()
    val contactDetail: LiveData<String?> = _contactDetail
    
    private val _tags = MutableLiveData<List<String>>(emptyList())
    val tags: LiveData<List<String>> = _tags
    
    // UI state
    private val _isLoading = MutableLiveData<Boolean>(false)
    val isLoading: LiveData<Boolean> = _isLoading
    
    private val _isSubmitted = MutableLiveData<Boolean>(false)
    val isSubmitted: LiveData<Boolean> = _isSubmitted
    
    private val _error = MutableLiveData<String?>()
    val error: LiveData<String?> = _error
    
    /**
     * Keys are the same field names that the update methods pass to clearValidationError.
     * validateForm replaces the whole map in one assignment.
     */
    private val _validationErrors = MutableLiveData<Map<String, String>>(emptyMap())
    val validationErrors: LiveData<Map<String, String>> = _validationErrors
    
    companion object {
        /**
         * Shared by the silent cap in addImageUrl and the error check in validateForm.
         */
        const val MAX_IMAGES = 9
    }
    
    /**
     * submitPost reads whatever list was set last, or an empty list if this was never called.
     * resetForm and loadDraft leave it unchanged.
     */
    fun setUploadedImageUrls(urls: List<String>) {
        uploadedImageUrls = urls
    }
    
    fun updateTitle(newTitle: String?) {
        _title.value = newTitle
        clearValidationError("title")
    }
    
    fun updateContent(newContent: String) {
        _content.value = newContent
        clearValidationError("content")
    }
    
    /**
     * Replaces the list without a size check, so this path and loadDraft are the only ways past
     * MAX_IMAGES. validateForm then reports the excess.
     */
    fun updateImageUrls(newImageUrls: List<String>) {
        _imageUrls.value = newImageUrls
        clearValidationError("imageUrls")
    }
    
    /**
     * Once 9 images are present, further adds are ignored without any error. Duplicate URLs are
     * accepted.
     */
    fun addImageUrl(imageUrl: String) {
        val currentUrls = _imageUrls.value ?: emptyList()
        if (currentUrls.size < MAX_IMAGES) {
            _imageUrls.value = currentUrls + imageUrl
        }
    }
    
    /**
     * Removes every entry equal to the URL. An absent URL leaves the contents unchanged but still
     * reassigns the value, which notifies observers.
     */
    fun removeImageUrl(imageUrl: String) {
        val currentUrls = _imageUrls.value ?: emptyList()
        _imageUrls.value = currentUrls.filter { it != imageUrl }
    }
    
    fun updateGameSect(sect: String) {
        _gameSect.value = sect
        clearValidationError("gameSect")
        
        // 根据门派限制体型选择
        when (sect) {
            "少林" -> {
                if (_gameBodyType.value !in listOf("成男", "正太")) {
                    _gameBodyType.value = ""
                }
            }
            "七秀" -> {
                if (_gameBodyType.value !in listOf("萝莉", "成女")) {
                    _gameBodyType.value = ""
                }
            }
            else -> {} // 其他门派不限制体型
        }
    }
    
    /**
     * The server is cleared on every region change, even when the same region is picked again.
     */
    fun updateGameRegion(region: String) {
        _gameRegion.value = region
        clearValidationError("gameRegion")
        // 清空服务器选择
        _gameServer.value = ""
    }
    
    fun updateGameServer(server: String) {
        _gameServer.value = server
        clearValidationError("gameServer")
    }
    
    fun updateGameBodyType(bodyType: String) {
        _gameBodyType.value = bodyType
        clearValidationError("gameBodyType")
    }
    
    fun updateGamePlayStyle(playStyle: String) {
        _gamePlayStyle.value = playStyle
        clearValidationError("gamePlayStyle")
    }
    
    fun updateLookingFor(lookingFor: String) {
        _lookingFor.value = lookingFor
        clearValidationError("lookingFor")
    }
    
    fun updateContactPreference(preference: String?) {
        _contactPreference.value = preference
        clearValidationError("contactPreference")
    }
    
    /**
     * Contact detail and tags have no validation rule, so there is no error entry to clear.
     */
    fun updateContactDetail(detail: String?) {
        _contactDetail.value = detail
    }
    
    fun updateTags(tags: List<String>) {
        _tags.value = tags
    }
    
    /**
     * Starts from a fresh map on each call and returns true only if no rule added an entry.
     * Content rules are an else-if chain, so only the first failure is kept: a 501-character text
     * gets the length message, and the filter is never consulted.
     */
    fun validateForm(): Boolean {
        val errors = mutableMapOf<String, String>()
        
        // 验证内容（必填）
        val content = _content.value ?: ""
        if (content.isEmpty()) {
            errors["content"] = "内容不能为空"
        } else if (content.length > 500) {
            errors["content"] = "内容不能超过500字"
        } else if (!contentFilter.isSafe(content)) {
            errors["content"] = "内容包含不当词汇，请修改后重新提交"
        }
        
        // 验证标题（可选）
        val title = _title.value
        // An empty title passes the length test and still goes through the filter.
        if (title != null) {
            if (title.length > 50) {
                errors["title"] = "标题不能超过50字"
            } else if (!contentFilter.isSafe(title)) {
                errors["title"] = "标题包含不当词汇，请修改后重新提交"
            }
        }

        // 验证图片数量
        val currentImageUrls = _imageUrls.value ?: emptyList()
        // Because addImageUrl caps the list, this can only trigger after updateImageUrls or
        // loadDraft.
        if (currentImageUrls.size > MAX_IMAGES) {
            errors["imageUrls"] = "最多只能上传${MAX_IMAGES}张图片"
        }
        
        // 验证游戏信息
        if (_gameSect.value.isNullOrEmpty()) errors["gameSect"] = "请选择门派"
        if (_gameRegion.value.isNullOrEmpty()) errors["gameRegion"] = "请选择游戏大区"
        if (_gameServer.value.isNullOrEmpty()) errors["gameServer"] = "请选择游戏服务器"
        if (_gameBodyType.value.isNullOrEmpty()) errors["gameBodyType"] = "请选择体型"
        if (_gamePlayStyle.value.isNullOrEmpty()) errors["gamePlayStyle"] = "请选择玩法"
        if (_lookingFor.value.isNullOrEmpty()) errors["lookingFor"] = "请选择寻找目标"
        
        // 验证体型和门派的依赖关系
        val sect = _gameSect.value
        val bodyType = _gameBodyType.value
        if (sect == "少林" && bodyType !in listOf("成男", "正太")) {
            errors["gameBodyType"] = "少林门派只能选择成男或正太体型"
        }
        if (sect == "七秀" && bodyType !in listOf("萝莉", "成女")) {
            errors["gameBodyType"] = "七秀门派只能选择萝莉或成女体型"
        }
        
        _validationErrors.value = errors
        return errors.isEmpty()
    }
    
    /**
     * The return value only reflects validation. True means the request was launched, not that it
     * succeeded; the outcome arrives later through isSubmitted or error.
     */
    fun submitPost(authorId: String): Boolean {
        if (!validateForm()) {
            return false
        }

        // viewModelScope runs on the main dispatcher, which is what lets the LiveData values below
        // be set directly with .value.
        viewModelScope.launch {
            _isLoading.value = true
            _error.value = null

            try {
                // 创建请求
                val request = CreatePostRequest(
                    title = _title.value,
                    content = _content.value ?: "",
                    faction = _gameSect.value ?: "",
                    region = _gameRegion.value ?: "",
                    server = _gameServer.value ?: "",
                    bodyType = _gameBodyType.value ?: "",
                    gameplay = _gamePlayStyle.value ?: "",
                    target = _lookingFor.value,
                    contactDetail = _contactDetail.value ?: "",
                    imageUrls = uploadedImageUrls,
                    tags = _tags.value ?: emptyList()
                )

                // 调用API
                val response = postService.createPost(request)

                // If a successful response carries no data, the !! throws NullPointerException.
                // The generic catch turns that into an error message.
                if (response.isSuccess) {
                    // 转换为Post对象并保存到本地
                    val serverPost = response.data!!
                    // Game fields come from the server's echo of the post. Title and content are
                    // read from the form when the response arrives, not when the request was
                    // built. createdAt is the device clock.
                    val post = Post(
                        postId = serverPost.id.toString(),
                        authorId = authorId,
                        title = _title.value,
                        content = _content.value ?: "",
                        imageUrls = serverPost.imageUrlList ?: emptyList(),
                        gameSect = serverPost.faction ?: "",
                        gameRegion = serverPost.region ?: "",
                        gameServer = serverPost.server ?: "",
                        gameBodyType = serverPost.bodyType ?: "",
                        gamePlayStyle = serverPost.gameplay ?: "",
                        lookingFor = serverPost.target ?: "",
                        contactPreference = if (serverPost.contactDetail.isNullOrEmpty()) null else _contactPreference.value,
                        contactDetail = serverPost.contactDetail,
                        likeCount = serverPost.likeCount,
                        commentCount = serverPost.commentCount,
                        viewCount = serverPost.viewCount,
                        createdAt = System.currentTimeMillis(),
                        updatedAt = null,
                        status = PostStatus.PUBLISHED
                    )

                    // The post is saved before isSubmitted turns true, so an observer reacting to
                    // submission finds it already stored.
                    postRepository.savePost(post)
                    _isSubmitted.value = true
                } else {
                    // A blank server message falls back to the default failure text.
                    _error.value = response.message.ifEmpty { "发布失败" }
                }
            } catch (e: HttpException) {
                // HttpException is a subclass of Exception, so it must be caught first. A 403 gets
                // its own message, and any other status includes the HTTP message.
                _error.value = if (e.code() == 403) "用户已封禁" else "提交帖子失败: ${e.message()}"
            } catch (e: Exception) {
                _error.value = "提交帖子失败: ${e.message}"
            } finally {
                // Runs on success, failure and cancellation alike, so the loading flag is always
                // cleared.
                _isLoading.value = false
            }
        }
        
        return true
    }
    
    /**
     * Saves without calling validateForm, so incomplete forms can be stored. onSaved runs only
     * after savePost returns without throwing.
     */
    fun saveAsDraft(authorId: String, onSaved: () -> Unit) {
        viewModelScope.launch {
            _isLoading.value = true
            
            try {
                // The id combines the current milliseconds with a random number from 0 to 999. Two
                // drafts created in the same millisecond share an id with a 1-in-1000 chance.
                val draft = Post(
                    postId = "draft_${System.currentTimeMillis()}_${(0..999).random()}",
                    authorId = authorId,
                    title = _title.value,
                    content = _content.value ?: "",
                    imageUrls = _imageUrls.value ?: emptyList(),
                    gameSect = _gameSect.value ?: "",
                    gameRegion = _gameRegion.value ?: "",
                    gameServer = _gameServer.value ?: "",
                    gameBodyType = _gameBodyType.value ?: "",
                    gamePlayStyle = _gamePlayStyle.value ?: "",
                    lookingFor = _lookingFor.value ?: "",
                    contactPreference = _contactPreference.value,
                    contactDetail = _contactDetail.value,
                    tags = _tags.value ?: emptyList(),
                    likeCount = 0,
                    commentCount = 0,
                    viewCount = 0,
                    createdAt = System.currentTimeMillis(),
                    updatedAt = null,
                    status = PostStatus.DRAFT
                )
                
                postRepository.savePost(draft)
                // The error channel also carries this success notice, so observers of error will
                // display it.
                _error.value = "草稿已保存"
                onSaved()
            } catch (e: Exception) {
                _error.value = "保存草稿失败: ${e.message}"
            } finally {
                _isLoading.value = false
            }
        }
    }
    
    /**
     * Writes the fields directly, so the sect-based body type reset in updateGameSect is not
     * applied. Existing validation errors and uploadedImageUrls are left as they were.
     */
    fun loadDraft(draft: Post) {
        _title.value = draft.title
        _content.value = draft.content
        _imageUrls.value = draft.imageUrls
        _gameSect.value = draft.gameSect
        _gameRegion.value = draft.gameRegion
        _gameServer.value = draft.gameServer
        _gameBodyType.value = draft.gameBodyType
        _gamePlayStyle.value = draft.gamePlayStyle
        _lookingFor.value = draft.lookingFor
        _contactPreference.value = draft.contactPreference
        _contactDetail.value = draft.contactDetail
        _tags.value = draft.tags
    }
    
    /**
     * isLoading and uploadedImageUrls are not reset here.
     */
    fun resetForm() {
        _title.value = null
        _content.value = ""
        _imageUrls.value = emptyList()
        _gameSect.value = ""
        _gameRegion.value = ""
        _gameServer.value = ""
        _gameBodyType.value = ""
        _gamePlayStyle.value = ""
        _lookingFor.value = ""
        _contactPreference.value = null
        _contactDetail.value = null
        _tags.value = emptyList()
        _isSubmitted.value = false
        _error.value = null
        _validationErrors.value = emptyMap()
    }
    
    /**
     * Copies the map before removing the entry, so every call posts a new map and notifies
     * observers, even when the field had no error.
     */
    private fun clearValidationError(field: String) {
        val currentErrors = _validationErrors.value?.toMutableMap() ?: mutableMapOf()
        currentErrors.remove(field)
        _validationErrors.value = currentErrors
    }
}
