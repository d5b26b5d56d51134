/*
 * Collects a post (title, content with hashtags, game sect, region, server, body type, play style,
 * what is sought, contact method and images) and either publishes it or saves it as a draft. Each
 * edit is pushed into CreatePostViewModel as it happens, and all spinner values are pushed again
 * in one pass before validating, publishing or saving. Picked images live in selectedImageUris, in
 * the same order as the view model's image URL list, so a delete at one index removes the same
 * image from both. Publishing uploads those images first, hands the returned URLs to the view
 * model and then submits. LiveData observers react to loading, success and error, and a draft_id
 * extra restores that draft into every field.
 */
package com.veltatia.create.page

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.Spannable
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.recyclerview.widget.GridLayoutManager
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.veltatia.core.model.GameRegion
import com.veltatia.core.mvvm.BaseBVMActivity
import com.veltatia.create.R
import com.veltatia.create.databinding.ActivityCreatePostBinding
import com.veltatia.create.viewmodel.CreatePostViewModel
import com.veltatia.database.SessionManager
import com.veltatia.database.model.Post
import com.veltatia.database.model.User
import com.veltatia.database.repository.DatabasePostRepository
import com.veltatia.retrofit.ServiceCreator
import com.veltatia.retrofit.service.ImageService
import com.veltatia.utils.ext.clickExt
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import java.io.File
import java.util.regex.Pattern

/**
 * Opens the screen with no draft_id extra, so it starts as a blank new post.
 */
fun startCreatePostActivity(context: Context) {
    context.startActivity(Intent(context, CreatePostActivity::class.java))
}

/**
 * Registered with ARouter under this path, so other modules can open it by route.
 */
@Route(path = "/create/CreatePostActivity")
class CreatePostActivity : BaseBVMActivity<ActivityCreatePostBinding, CreatePostViewModel>() {

    private var imageAdapter: ImageListAdapter? = null
    private var publishingDialog: Dialog? = null
    private val selectedImageUris = mutableListOf<Uri>()

    /**
     * The picker returns the complete selection, so the old list is replaced rather than added to.
     * The view model's URL list is then rebuilt from it in the same order.
     */
    private val imagePickerLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            // Android 13 and later have the type-safe extra getter; older versions need the
            // deprecated one.
            val uris = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                result.data?.getParcelableArrayListExtra(
                    CustomImagePickerActivity.RESULT_SELECTED_URIS,
                    Uri::class.java
                )
            } else {
                @Suppress("DEPRECATION")
                result.data?.getParcelableArrayListExtra<Uri>(
                    CustomImagePickerActivity.RESULT_SELECTED_URIS
                )
            }
            // A missing list, as from a cancelled picker, leaves the current images untouched.
            uris?.let {
                selectedImageUris.apply {
                    clear()
                    addAll(it)
                }
                mViewModel.updateImageUrls(selectedImageUris.map { it.toString() })
            }
        }
    }

    companion object {
        private const val MAX_TAGS = 5
        /**
         * A tag is '#' followed by 1 to 20 characters that are neither '#' nor whitespace; 'go
         * #raid #raid #pvp' captures raid, raid and pvp.
         */
        private val TAG_PATTERN = Pattern.compile("#([^#\\s]{1,20})")
        private val TAG_COLOR = Color.parseColor("#4A90E2")
    }

    // 地区与区服的映射关系
    private val regionServerMap = GameRegion.getAllRegionDisplayNames().associateWith { GameRegion.getServersByRegion(it) }

    /**
     * Region whose servers currently back the server spinner; it is null until the first region is
     * applied.
     */
    private var serverRegion: String? = null

    // 宗派与体型对应关系
    private val sectBodyTypeRestrictions = mapOf(
        "少林" to listOf("成男", "正太"),
        "七秀" to listOf("萝莉", "成女")
    )

    /**
     * Retrofit service used only by uploadImages.
     */
    private val imageService = ServiceCreator.create(ImageService::class.java)

    override fun getLayoutId(): Int = R.layout.activity_create_post

    /**
     * Builds the view model directly with the shared post repository instance.
     */
    override fun createViewModel(): CreatePostViewModel {
        return CreatePostViewModel(
            DatabasePostRepository.getInstance()
        )
    }

    /**
     * Falls back to a fixed anonymous id when no user is logged in, so submit and draft calls get
     * a non-null id.
     */
    private val currentUserId: String
        get() = SessionManager.userId ?: "user_anonymous"

    /**
     * Only wires views and listeners; LiveData observers and draft loading are set up in initData.
     */
    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)

        initSpinners()
        initClickListeners()
        initTextListeners()
        initImageRecyclerView()
    }

    private fun initImageRecyclerView() {
        imageAdapter = ImageListAdapter(
            onItemClick = { position ->
                previewImage(position)
            },
            onDeleteClick = { position ->
                val currentUrls = mViewModel.imageUrls.value.orEmpty()
                val newUrls = currentUrls.filterIndexed { index, _ -> index != position }
                mViewModel.updateImageUrls(newUrls)
                if (position < selectedImageUris.size) {
                    // The same index is removed because both lists are filled in the same order.
                    // The guard skips removal when selectedImageUris holds fewer entries than the
                    // URL list.
                    selectedImageUris.removeAt(position)
                }
            }
        )

        mBinding.imageRecyclerView.apply {
            // Three thumbnails per row.
            layoutManager = GridLayoutManager(this@CreatePostActivity, 3)
            adapter = imageAdapter
        }
    }

    private fun previewImage(currentPosition: Int) {
        val imageUrls = mViewModel.imageUrls.value
        // An unset or empty URL list leaves nothing to preview, so no dialog opens.
        if (imageUrls.isNullOrEmpty()) return
        
        ImagePreviewDialog(this, imageUrls, currentPosition) { deletePosition ->
            val currentUrls = mViewModel.imageUrls.value ?: return@ImagePreviewDialog
            val newUrls = currentUrls.filterIndexed { index, _ -> index != deletePosition }
            mViewModel.updateImageUrls(newUrls)
            if (deletePosition < selectedImageUris.size) {
                selectedImageUris.removeAt(deletePosition)
            }
        }.show()
    }

    /**
     * Observers are registered before draft loading starts.
     */
    override fun initData() {
        mViewModel.isLoading.observe(this) { isLoading ->
            mBinding.progressBar.visibility = if (isLoading) View.VISIBLE else View.GONE
            // Publish and draft buttons stay disabled while loading, so a second tap cannot start
            // another request.
            mBinding.btnPublish.isEnabled = !isLoading
            mBinding.btnSaveDraft.isEnabled = !isLoading
        }

        mViewModel.isSubmitted.observe(this) { isSubmitted ->
            if (isSubmitted) {
                dismissPublishingDialog()
                // A post opened from a draft deletes that draft once published. The delete runs on
                // an IO coroutine and is not awaited before finish.
                val draftId = intent.getStringExtra("draft_id")
                if (!draftId.isNullOrEmpty()) {
                    CoroutineScope(Dispatchers.IO).launch {
                        DatabasePostRepository.getInstance().deleteDraft(draftId)
                    }
                }
                Toast.makeText(this, "帖子发布成功", Toast.LENGTH_SHORT).show()
                // 发送广播通知首页刷新
                sendBroadcast(Intent("com.veltatia.home.POST_CHANGED"))
                finish()
            }
        }

        mViewModel.imageUrls.observe(this) { urls ->
            imageAdapter?.submitList(urls)
            // The thumbnail grid is hidden while there are no images.
            mBinding.imageRecyclerView.visibility = if (urls.isNotEmpty()) View.VISIBLE else View.GONE
        }

        // A null error is ignored. Any other message closes the publishing dialog and shows as a
        // toast.
        mViewModel.error.observe(this) { errorMsg ->
            errorMsg?.let {
                dismissPublishingDialog()
                Toast.makeText(this, it, Toast.LENGTH_SHORT).show()
            }
        }

        // Only a non-empty draft_id restores a draft; otherwise the form starts blank.
        val draftId = intent.getStringExtra("draft_id")
        if (!draftId.isNullOrEmpty()) {
            loadAndRestoreDraft(draftId)
        }
    }

    private fun initClickListeners() {
        mBinding.btnBack.clickExt {
            finish()
        }

        mBinding.btnPublish.clickExt {
            uploadAndSubmitPost()
        }

        mBinding.btnSaveDraft.clickExt {
            saveAsDraft()
        }

        mBinding.btnSelectImages.clickExt {
            selectImages()
        }

        mBinding.btnClear.clickExt {
            clearForm()
        }
    }

    /**
     * Each spinner is filled from a fixed option list. Listeners then link region to server,
     * contact type to the detail field, and sect to body type.
     */
    private fun initSpinners() {
        // 宗派下拉列表
        val sectAdapter = ArrayAdapter(
            this,
            android.R.layout.simple_spinner_item,
            User.VALID_SECTS
        )
        sectAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        mBinding.spinnerSect.adapter = sectAdapter

        // 地区下拉列表
        val regionAdapter = ArrayAdapter(
            this,
            android.R.layout.simple_spinner_item,
            GameRegion.getAllRegionDisplayNames()
        )
        regionAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        mBinding.spinnerRegion.adapter = regionAdapter

        // 体型下拉列表
        val bodyTypeAdapter = ArrayAdapter(
            this,
            android.R.layout.simple_spinner_item,
            User.VALID_BODY_TYPES
        )
        bodyTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        mBinding.spinnerBodyType.adapter = bodyTypeAdapter

        // 玩法偏好下拉列表
        val playStyleAdapter = ArrayAdapter(
            this,
            android.R.layout.simple_spinner_item,
            User.VALID_PLAY_STYLES
        )
        playStyleAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        mBinding.spinnerPlayStyle.adapter = playStyleAdapter

        // 想找什么下拉列表
        val lookingForAdapter = ArrayAdapter(
            this,
            android.R.layout.simple_spinner_item,
            Post.LOOKING_FOR_OPTIONS
        )
        lookingForAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        mBinding.spinnerLookingFor.adapter = lookingForAdapter

        // 联系方式下拉列表
        val contactAdapter = ArrayAdapter(
            this,
            android.R.layout.simple_spinner_item,
            listOf("无", "游戏内", "微信", "QQ")
        )
        contactAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        // restoreSpinnerSelections repeats this contact list to turn a saved preference back into
        // an index, so both lists must keep the same order.
        mBinding.spinnerContactPreference.adapter = contactAdapter

        // 地区联动区服
        mBinding.spinnerRegion.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Spinner selection listeners also fire on the first layout, so the server list is
                // built for the initial region as well as on user changes.
                val region = parent?.getItemAtPosition(position) as? String
                region?.let { updateServerSpinner(it) }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }

        // 联系方式选择监听
        mBinding.spinnerContactPreference.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                val contactType = parent?.getItemAtPosition(position) as? String
                // '无' means no contact method: the detail field is hidden and any text in it
                // cleared, and that clear pushes an empty detail through its text watcher.
                if (contactType != null && contactType != "无") {
                    mBinding.layoutContactDetail.visibility = View.VISIBLE
                    // Each contact type has its own hint; any other value gets the generic '选填'
                    // hint.
                    val hint = mapOf(
                        "游戏内" to "请输入游戏ID(选填)",
                        "微信" to "请输入微信号(选填)",
                        "QQ" to "请输入QQ号(选填)"
                    )[contactType] ?: "选填"
                    mBinding.editTextContactDetail.hint = hint
                } else {
                    mBinding.layoutContactDetail.visibility = View.GONE
                    mBinding.editTextContactDetail.text?.clear()
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }

        // 宗派联动体型限制
        mBinding.spinnerSect.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                val sect = parent?.getItemAtPosition(position) as? String
                sect?.let { updateBodyTypeRestrictions(it) }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
    }

    /**
     * A region missing from regionServerMap gives an empty server list. The server spinner then
     * has no selected item, and updateViewModelFromSpinners skips the server. The list is built
     * once per region, so a later call for the same region keeps the selected server.
     */
    private fun updateServerSpinner(region: String) {
        if (region == serverRegion) return
        serverRegion = region
        val servers = regionServerMap[region] ?: emptyList()
        val adapter = ArrayAdapter(
            this,
            android.R.layout.simple_spinner_item,
            servers
        )
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        mBinding.spinnerServer.adapter = adapter
        
        // The view model's region changes only when the spinner's region actually changes, because
        // of the early return above.
        mViewModel.updateGameRegion(region)
    }

    /**
     * Sects missing from sectBodyTypeRestrictions put no limit on body type. The body type list
     * itself is never narrowed; only the current selection may be moved.
     */
    private fun updateBodyTypeRestrictions(sect: String) {
        val restrictedOptions = sectBodyTypeRestrictions[sect]
        
        // For sect '少林' with '萝莉' selected, the selection moves to the index of '成男' in
        // User.VALID_BODY_TYPES; with '正太' selected it is kept.
        if (restrictedOptions != null) {
            val currentSelection = mBinding.spinnerBodyType.selectedItem as? String
            // A selection outside the allowed list is reset to the first allowed body type.
            if (currentSelection != null && currentSelection !in restrictedOptions) {
                mBinding.spinnerBodyType.setSelection(User.VALID_BODY_TYPES.indexOf(restrictedOptions[0]))
            }
        }
        
        // The sect is pushed to the view model whether or not a restriction applied.
        mViewModel.updateGameSect(sect)
    }

    private fun initTextListeners() {
        mBinding.editTextTitle.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                mViewModel.updateTitle(s?.toString())
            }
        })

        mBinding.editTextContactDetail.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                mViewModel.updateContactDetail(s?.toString())
            }
        })

        mBinding.editTextContent.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            // One content change updates the view model text, re-highlights hashtags and rebuilds
            // both the tag chips and the view model's tag list, all from the same text.
            override fun afterTextChanged(s: Editable?) {
                val content = s?.toString() ?: ""
                mViewModel.updateContent(content)
                
                // The smart cast to Editable lets spans be applied in place on the editor's own
                // text.
                if (s is Editable) {
                    applyHashtagSpans(s)

                    val tags = extractTags(s.toString())
                    updateTagDisplay(tags)
                    mViewModel.updateTags(tags)
                }
            }
        })
    }

    /**
     * Keeps distinct tags in order of first appearance and stops adding at MAX_TAGS: 'a #x #y #x
     * #z' gives x, y, z, and a sixth distinct tag would be dropped.
     */
    private fun extractTags(content: String): List<String> {
        val matcher = TAG_PATTERN.matcher(content)
        val tags = mutableListOf<String>()
        while (matcher.find()) {
            val tag = matcher.group(1)
            if (tag !in tags && tags.size < MAX_TAGS) {
                tags.add(tag)
            }
        }
        return tags
    }

    /**
     * Highlighting stops after MAX_TAGS matches, and repeated tags count once for each time they
     * appear.
     */
    private fun applyHashtagSpans(s: Editable) {
        val content = s.toString()
        val matcher = TAG_PATTERN.matcher(content)
        val spans = mutableListOf<Pair<IntRange, ForegroundColorSpan>>()
        
        while (matcher.find()) {
            val start = matcher.start()
            val end = matcher.end()
            if (spans.size < MAX_TAGS) {
                // start..end stores matcher.end() as range.last, and that value is already
                // exclusive, so setSpan covers the '#' and the whole tag; '#ab' at index 0 colors
                // 0 to 3.
                spans.add(start..end to ForegroundColorSpan(TAG_COLOR))
            }
        }
        
        // 清除旧的标签高亮
        s.getSpans(0, s.length, ForegroundColorSpan::class.java).forEach { s.removeSpan(it) }
        spans.forEach { (range, span) ->
            s.setSpan(span, range.first, range.last, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
    }

    /**
     * Chips are rebuilt from scratch on every call, so the flexbox always matches the given tag
     * list.
     */
    private fun updateTagDisplay(tags: List<String>) {
        mBinding.flexboxTags.removeAllViews()
        
        if (tags.isEmpty()) {
            mBinding.flexboxTags.visibility = View.GONE
            return
        }
        
        mBinding.flexboxTags.visibility = View.VISIBLE
        
        tags.forEach { tag ->
            val tagView = TextView(this).apply {
                text = "#$tag"
                setTextColor(TAG_COLOR)
                setBackgroundResource(R.drawable.bg_tag_chip)
                textSize = 12f
                
                val params = ViewGroup.MarginLayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
                // These margins and the padding below are raw pixels, not scaled by screen
                // density.
                params.setMargins(0, 4, 12, 4)
                layoutParams = params
                
                setPadding(24, 8, 24, 8)
                
                // A long press removes the tag from the content text, and the content watcher then
                // rebuilds the chips.
                setOnLongClickListener {
                    removeTag(tag)
                    true
                }
            }
            mBinding.flexboxTags.addView(tagView)
        }
        
        mBinding.textTagHint.text = "输入#开头添加标签，最多5个，长按标签可删除"
    }

    private fun removeTag(tag: String) {
        val content = mBinding.editTextContent.text?.toString() ?: return
        // Every occurrence of '#tag' is removed, not just one.
        val newContent = content.replace("#$tag", "")
        // setText runs the content watcher, which re-extracts tags and updates the chips and the
        // view model. The cursor is then moved to the end.
        mBinding.editTextContent.setText(newContent)
        mBinding.editTextContent.setSelection(newContent.length)
    }

    /**
     * Spinner values are pushed into the view model before validateForm runs. The publishing
     * dialog opens only for a form that passes.
     */
    private fun uploadAndSubmitPost() {
        updateViewModelFromSpinners()
        
        if (!mViewModel.validateForm()) {
            showValidationErrorDialog()
            return
        }
        
        showPublishingDialog()

        // With no images the post is submitted at once with an empty URL list, and no network
        // upload happens.
        if (selectedImageUris.isEmpty()) {
            mViewModel.setUploadedImageUrls(emptyList())
            mViewModel.submitPost(currentUserId)
            return
        }

        // This coroutine is not tied to the activity lifecycle. An exception while reading or
        // uploading closes the dialog and shows its message, and nothing is submitted.
        CoroutineScope(Dispatchers.Main).launch {
            try {
                val uploadedUrls = uploadImages()
                mViewModel.setUploadedImageUrls(uploadedUrls)
                mViewModel.submitPost(currentUserId)
            } catch (e: Exception) {
                dismissPublishingDialog()
                Toast.makeText(this@CreatePostActivity, "图片上传失败: ${e.message}", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Copies each selected image into a cache file and sends them all in one multipart request,
     * under the 'files' part name with the 'posts' argument. An image that cannot be opened or
     * copied is skipped, and if none are left no request is made and the result is empty.
     */
    private suspend fun uploadImages(): List<String> {
        val multipartList = mutableListOf<MultipartBody.Part>()

        selectedImageUris.forEachIndexed { index, uri ->
            try {
                val inputStream = contentResolver.openInputStream(uri) ?: return@forEachIndexed
                // The timestamp plus index keeps names distinct within one batch, since several
                // files can be written in the same millisecond.
                val tempFile = File(cacheDir, "upload_${System.currentTimeMillis()}_${index}.jpg")
                tempFile.outputStream().use { output ->
                    inputStream.use { input ->
                        input.copyTo(output)
                    }
                }

                val requestBody = tempFile.asRequestBody("image/*".toMediaType())
                multipartList.add(
                    MultipartBody.Part.createFormData("files", tempFile.name, requestBody)
                )
            } catch (e: Exception) {
                // 读取失败的图片直接跳过
            }
        }

        if (multipartList.isEmpty()) {
            return emptyList()
        }

        val response = imageService.uploadMultipleImages(multipartList, "posts")
        val data = response.data ?: return emptyList()

        // A missing data field or a non-success response both give an empty list, and
        // uploadAndSubmitPost then still submits the post without images.
        return if (response.isSuccess()) {
            data.map { it.fileUrl }
        } else {
            emptyList()
        }
    }

    /**
     * Navigates to the draft list and finishes once the draft is saved.
     */
    private fun saveAsDraft() {
        updateViewModelFromSpinners()
        mViewModel.saveAsDraft(currentUserId) {
            ARouter.getInstance()
                .build("/me/DraftListActivity")
                .navigation()

            finish()
        }
    }

    /**
     * The post is fetched on the IO dispatcher and applied on the main thread. A missing draft or
     * a thrown exception only shows a toast.
     */
    private fun loadAndRestoreDraft(draftId: String) {
        CoroutineScope(Dispatchers.Main).launch {
            try {
                val post = withContext(Dispatchers.IO) {
                    DatabasePostRepository.getInstance().getPostById(draftId)
                }
                if (post != null) {
                    // View model state is loaded first. The text fields set below then pass
                    // through their watchers, which also rebuild tag highlights and chips.
                    mViewModel.loadDraft(post)
                    restoreSpinnerSelections(post)
                    
                    selectedImageUris.clear()
                    // Stored image URL strings become the local selection again, in stored order.
                    selectedImageUris.addAll(post.imageUrls.map { Uri.parse(it) })
                    
                    mBinding.editTextContent.setText(post.content)
                    post.title?.let { mBinding.editTextTitle.setText(it) }
                } else {
                    Toast.makeText(this@CreatePostActivity, "草稿不存在", Toast.LENGTH_SHORT).show()
                }
            } catch (e: Exception) {
                Toast.makeText(this@CreatePostActivity, "加载草稿失败", Toast.LENGTH_SHORT).show()
            }
        }
    }

    private fun restoreSpinnerSelections(post: Post) {
        // Each field is restored only when its saved value is in the option list; an unknown value
        // leaves that spinner as it was.
        val sectIndex = User.VALID_SECTS.indexOf(post.gameSect)
        if (sectIndex >= 0) mBinding.spinnerSect.setSelection(sectIndex)

        val regionIndex = GameRegion.getAllRegionDisplayNames().indexOf(post.gameRegion)
        if (regionIndex >= 0) mBinding.spinnerRegion.setSelection(regionIndex)
        // The region listener fires only later, so the draft's server list is built here first.
        updateServerSpinner(post.gameRegion)

        // The index is looked up in the same server list that updateServerSpinner just put in the
        // adapter.
        val servers = regionServerMap[post.gameRegion] ?: emptyList()
        val serverIndex = servers.indexOf(post.gameServer)
        if (serverIndex >= 0) mBinding.spinnerServer.setSelection(serverIndex)

        val bodyTypeIndex = User.VALID_BODY_TYPES.indexOf(post.gameBodyType)
        if (bodyTypeIndex >= 0) mBinding.spinnerBodyType.setSelection(bodyTypeIndex)

        val playStyleIndex = User.VALID_PLAY_STYLES.indexOf(post.gamePlayStyle)
        if (playStyleIndex >= 0) mBinding.spinnerPlayStyle.setSelection(playStyleIndex)

        val lookingForIndex = Post.LOOKING_FOR_OPTIONS.indexOf(post.lookingFor)
        if (lookingForIndex >= 0) mBinding.spinnerLookingFor.setSelection(lookingForIndex)
        
        // A null preference maps to '无', the reverse of updateViewModelFromSpinners, which stores
        // '无' as null.
        val contactPreference = post.contactPreference ?: "无"
        val contactOptions = listOf("无", "游戏内", "微信", "QQ")
        val contactIndex = contactOptions.indexOf(contactPreference)
        if (contactIndex >= 0) mBinding.spinnerContactPreference.setSelection(contactIndex)
        // Detail text is restored only for a real contact type, because '无' hides and clears that
        // field.
        if (!post.contactDetail.isNullOrEmpty() && contactPreference != "无") {
            mBinding.editTextContactDetail.setText(post.contactDetail)
        }
    }

    private fun selectImages() {
        // The current selection is passed in, so the picker opens with those images already
        // checked.
        val intent = Intent(this, CustomImagePickerActivity::class.java).apply {
            putParcelableArrayListExtra(
                CustomImagePickerActivity.EXTRA_SELECTED_URIS,
                ArrayList(selectedImageUris)
            )
        }
        imagePickerLauncher.launch(intent)
    }

    /**
     * Clearing happens only after the user confirms in the dialog.
     */
    private fun clearForm() {
        MaterialAlertDialogBuilder(this)
            .setTitle("清空表单")
            .setMessage("确定要清空所有输入内容吗？")
            .setPositiveButton("清空") { _, _ ->
                mViewModel.resetForm()
                clearFormUI()
                Toast.makeText(this, "表单已清空", Toast.LENGTH_SHORT).show()
            }
            .setNegativeButton("取消", null)
            .show()
    }

    /**
     * Resets widgets and the local image list only; resetForm has already reset the view model.
     * Clearing the text fields runs their watchers again.
     */
    private fun clearFormUI() {
        mBinding.editTextTitle.text?.clear()
        mBinding.editTextContent.text?.clear()
        // Moving spinners back to index 0 fires their selection listeners wherever the selection
        // changes, which pushes the first options again.
        mBinding.spinnerSect.setSelection(0)
        mBinding.spinnerRegion.setSelection(0)
        mBinding.spinnerServer.setSelection(0)
        mBinding.spinnerBodyType.setSelection(0)
        mBinding.spinnerPlayStyle.setSelection(0)
        mBinding.spinnerLookingFor.setSelection(0)
        mBinding.spinnerContactPreference.setSelection(0)
        mBinding.editTextContactDetail.text?.clear()
        mBinding.layoutContactDetail.visibility = View.GONE
        selectedImageUris.clear()
    }

    /**
     * Selection listeners cover only sect and region, so every spinner is read here before
     * validate, submit or draft save; a spinner with no selected item is skipped.
     */
    private fun updateViewModelFromSpinners() {
        (mBinding.spinnerSect.selectedItem as? String)?.let { mViewModel.updateGameSect(it) }
        (mBinding.spinnerRegion.selectedItem as? String)?.let { mViewModel.updateGameRegion(it) }
        (mBinding.spinnerServer.selectedItem as? String)?.let { mViewModel.updateGameServer(it) }
        (mBinding.spinnerBodyType.selectedItem as? String)?.let { mViewModel.updateGameBodyType(it) }
        (mBinding.spinnerPlayStyle.selectedItem as? String)?.let { mViewModel.updateGamePlayStyle(it) }
        (mBinding.spinnerLookingFor.selectedItem as? String)?.let { mViewModel.updateLookingFor(it) }
        
        val contactType = mBinding.spinnerContactPreference.selectedItem as? String
        // '无' is stored as null, meaning no contact preference.
        mViewModel.updateContactPreference(if (contactType == "无") null else contactType)
    }

    private fun showValidationErrorDialog() {
        val errors = mViewModel.validationErrors.value
        if (errors.isNullOrEmpty()) return

        // Messages are numbered in map order, so errors A and B become '1. A' and '2. B' on
        // separate lines. Map keys are not shown.
        val errorMessage = errors.values.mapIndexed { index, error -> "${index + 1}. $error" }.joinToString("\n")
        
        val dialog = Dialog(this)
        dialog.setContentView(R.layout.dialog_validation_error)
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(true)
        
        // A transparent window background leaves only the layout's own drawing visible, without
        // the default dialog frame.
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        
        val textMessage = dialog.findViewById<TextView>(R.id.textDialogMessage)
        val btnConfirm = dialog.findViewById<TextView>(R.id.btnConfirm)
        
        textMessage.text = errorMessage
        
        btnConfirm.setOnClickListener {
            dialog.dismiss()
        }
        
        dialog.show()
    }

    private fun showPublishingDialog() {
        // Any earlier dialog is closed first, so at most one publishing dialog is held.
        dismissPublishingDialog()
        
        val dialog = Dialog(this)
        dialog.setContentView(R.layout.dialog_publishing)
        // Back and outside touches cannot close it. It closes through dismissPublishingDialog,
        // which runs on success, on error and on upload failure.
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        dialog.window?.setDimAmount(0.5f)
        dialog.show()
        publishingDialog = dialog
    }

    /**
     * Does nothing when no dialog is held.
     */
    private fun dismissPublishingDialog() {
        publishingDialog?.dismiss()
        publishingDialog = null
    }
}
