/*
 * Runs a one-to-one chat screen: it reads a conversation id or target user id from the launching
 * intent, asks ChatViewModel to start the chat, and renders the ViewModel's LiveData (messages,
 * sending, loading, errors, socket state) into the list, send button, spinners and banners. A data
 * observer and scroll listener on the list share the isNearBottom and pendingScrollToBottom flags,
 * so new messages follow the bottom and older pages prepended at the top leave the reading
 * position alone. Picked images are copied to cache files, uploaded one at a time through
 * ImageService, and the returned URL is sent as a message. initView must run before initData,
 * because the observers in initData use chatAdapter.
 */
package com.veltatia.message.page

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.MenuItem
import android.view.View
import android.view.ViewTreeObserver
import android.widget.PopupMenu
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.veltatia.arouter.ARouterPath
import com.veltatia.core.mvvm.BaseBVMActivity
import com.veltatia.database.SessionManager
import com.veltatia.database.database.AppDatabase
import com.veltatia.database.model.ChatMessage
import com.veltatia.message.R
import com.veltatia.message.adapter.ChatMessageAdapter
import com.veltatia.message.databinding.ActivityChatBinding
import com.veltatia.message.repository.ChatRepositoryImpl
import com.veltatia.message.viewmodel.ChatViewModel
import com.veltatia.retrofit.ServiceCreator
import com.veltatia.retrofit.service.ImageService
import com.veltatia.utils.ext.clickExt
import java.io.File
import java.io.FileOutputStream
import kotlinx.coroutines.launch
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody

@Route(path = ARouterPath.ACTIVITY_CHAT)
class ChatActivity : BaseBVMActivity<ActivityChatBinding, ChatViewModel>() {

    private lateinit var chatAdapter: ChatMessageAdapter
    /**
     * Set only by the send button and cleared only by a successful messageSent value, so a failure
     * value delivered before any send in this screen shows no toast.
     */
    private var hasAttemptedSend = false

    // Intent extras
    private var conversationId: Long = -1L
    private var targetUserId: Long = -1L
    private var targetNickname: String = ""

    // Scroll tracking
    private var isNearBottom = true
    /**
     * Starts true so the first batch of messages scrolls to the newest one; sends and the FAB set
     * it again, and the insert observer clears it once it acts on it.
     */
    private var pendingScrollToBottom = true
    private val imageService: ImageService = ServiceCreator.create(ImageService::class.java)

    override fun getLayoutId(): Int = R.layout.activity_chat

    /**
     * A new repository is built over AppDatabase.getInstance(this) each time this is called and
     * handed to the ViewModel.
     */
    override fun createViewModel(): ChatViewModel {
        val database = AppDatabase.getInstance(this)
        val repository = ChatRepositoryImpl(database)
        return ChatViewModel(repository)
    }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)

        // Extract intent extras
        conversationId = intent.getLongExtra(EXTRA_CONVERSATION_ID, -1L)
        targetUserId = intent.getLongExtra(EXTRA_TARGET_USER_ID, -1L)
        // A missing nickname falls back to a fixed default title.
        targetNickname = intent.getStringExtra(EXTRA_NICKNAME) ?: "用户"

        // Setup Toolbar
        setSupportActionBar(mBinding.toolbar)
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowHomeEnabled(true)
            title = targetNickname
        }

        // Setup RecyclerView
        chatAdapter = ChatMessageAdapter(
            onMessageLongClick = { anchorView, message ->
                showMessagePopup(anchorView, message)
            },
            onRetryClick = { message ->
                retrySendMessage(message)
            },
            onAvatarClick = { userId ->
                navigateToUserProfile(userId)
            },
            onImageClick = { imageUrl ->
                openImagePreview(imageUrl)
            }
        )

        chatAdapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
                // Scrolls when a scroll was requested, or when rows arrive below the top while the
                // user is near the bottom. An older page inserted at position 0 has positionStart
                // 0, so on its own it never moves the view.
                if (pendingScrollToBottom || (positionStart > 0 && isNearBottom)) {
                    if (chatAdapter.itemCount > 0) {
                        pendingScrollToBottom = false
                        // Defer scroll to the next frame
                        mBinding.recyclerViewMessages.post {
                            val count = chatAdapter.itemCount
                            if (count > 0) {
                                mBinding.recyclerViewMessages.smoothScrollToPosition(count - 1)
                            }
                        }
                    }
                }
            }
        })

        mBinding.recyclerViewMessages.apply {
            // stackFromEnd fills the list from the bottom, so a short conversation sits next to
            // the input field.
            layoutManager = LinearLayoutManager(this@ChatActivity).apply {
                stackFromEnd = true
            }
            adapter = chatAdapter
            setHasFixedSize(true)

            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    val layoutManager = recyclerView.layoutManager as LinearLayoutManager
                    val firstVisible = layoutManager.findFirstVisibleItemPosition()
                    val lastVisible = layoutManager.findLastVisibleItemPosition()
                    val totalItemCount = chatAdapter.itemCount

                    // Load more when near top
                    if (firstVisible <= 1 && dy < 0 && totalItemCount > 0) {
                        mViewModel.loadMoreMessages()
                    }

                    // Track if near bottom
                    val distanceFromBottom = totalItemCount - lastVisible
                    isNearBottom = distanceFromBottom <= 5
                    mBinding.fabScrollBottom.visibility = if (distanceFromBottom > 5) View.VISIBLE else View.GONE
                }
            })
        }

        // FAB: scroll to bottom
        mBinding.fabScrollBottom.clickExt {
            // If the list is still empty the flag stays true, so the insert observer scrolls once
            // the first items arrive.
            pendingScrollToBottom = true
            val count = chatAdapter.itemCount
            if (count > 0) {
                // This scroll serves the request, so an older page put in at the top later keeps
                // the reading position.
                pendingScrollToBottom = false
                mBinding.recyclerViewMessages.smoothScrollToPosition(count - 1)
            }
            mBinding.fabScrollBottom.visibility = View.GONE
        }

        // Adjust scroll when keyboard opens
        mBinding.root.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            // Keeps the last measured height so that repeated layout passes with the keyboard
            // already open do not scroll again.
            private var lastKeyboardHeight = 0
            override fun onGlobalLayout() {
                val r = Rect()
                mBinding.root.getWindowVisibleDisplayFrame(r)
                val screenHeight = mBinding.root.rootView.height
                // The keyboard height is estimated as the part of the root view below the visible
                // window frame.
                val keypadHeight = screenHeight - r.bottom

                // Keyboard opened (height significantly increased)
                if (keypadHeight > screenHeight * 0.15 && keypadHeight != lastKeyboardHeight) {
                    if (isNearBottom) {
                        val count = chatAdapter.itemCount
                        if (count > 0) {
                            mBinding.recyclerViewMessages.post {
                                mBinding.recyclerViewMessages.scrollToPosition(count - 1)
                            }
                        }
                    }
                }
                lastKeyboardHeight = keypadHeight
            }
        })

        // Input field text watcher for send button
        mBinding.editMessage.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                val hasText = !s.isNullOrBlank()
                // The button is dimmed to half alpha while disabled. The isSending observer also
                // writes to these two properties, so whichever runs last decides the state.
                mBinding.buttonSend.isEnabled = hasText
                mBinding.buttonSend.alpha = if (hasText) 1.0f else 0.5f
            }
        })

        // Send button click
        mBinding.buttonSend.clickExt {
            // Whitespace-only input is trimmed to empty and not sent. Clearing the field
            // afterwards fires the text watcher, which disables the button again.
            val content = mBinding.editMessage.text.toString().trim()
            if (content.isNotEmpty()) {
                hasAttemptedSend = true
                pendingScrollToBottom = true
                mViewModel.sendMessage(content)
                mBinding.editMessage.text.clear()
            }
        }

        // Attach image button
        mBinding.buttonAttachImage.clickExt {
            selectImage()
        }

        // Retry button
        mBinding.buttonRetry.clickExt {
            retryInit()
        }

        // Swipe refresh
        mBinding.swipeRefreshLayout.setOnRefreshListener {
            // Pull-to-refresh loads older history, not newer messages; the spinner is stopped by
            // the isLoading observer.
            mViewModel.loadMoreMessages()
        }

        // Disable pull-to-refresh when no more messages
        mViewModel.hasMoreMessages.observe(this) { hasMore ->
            mBinding.swipeRefreshLayout.isEnabled = hasMore
        }
    }

    override fun initData() {
        // Observe messages
        mViewModel.messages.observe(this) { messages ->
            chatAdapter.submitMessages(messages)
            // The empty state is decided from the list the ViewModel gave, not from the adapter's
            // count.
            updateEmptyState(messages.isEmpty())
        }

        // Observe sending state
        mViewModel.isSending.observe(this) { sending ->
            mBinding.buttonSend.isEnabled = !sending
            mBinding.buttonSend.alpha = if (sending) 0.5f else 1.0f
        }

        // Observe message sent result
        mViewModel.messageSent.observe(this) { success ->
            if (hasAttemptedSend && !success) {
                Toast.makeText(this, "消息发送失败", Toast.LENGTH_SHORT).show()
            }
            if (success) {
                hasAttemptedSend = false
            }
        }

        // Observe refresh state (for swipe refresh)
        mViewModel.isLoading.observe(this) { isLoading ->
            mBinding.swipeRefreshLayout.isRefreshing = isLoading
            // Show progress bar only when initial loading
            mBinding.progressBar.visibility = if (isLoading && chatAdapter.itemCount == 0)
                // The full-screen progress bar appears only while nothing has been shown yet.
                // Later page loads use just the swipe spinner.
                View.VISIBLE else View.GONE
        }

        // Observe errors
        mViewModel.error.observe(this) { error ->
            if (error != null) {
                showError(error)
            } else {
                hideError()
            }
        }

        // Observe WebSocket connection state
        mViewModel.wsConnected.observe(this) { connected ->
            mBinding.layoutOfflineBanner.visibility = if (connected) View.GONE else View.VISIBLE
        }

        // Init chat
        if (conversationId > 0) {
            mViewModel.initChatWithConversationId(conversationId)
        } else if (targetUserId > 0) {
            mViewModel.initChat(targetUserId)
        } else {
            Toast.makeText(this, "参数错误", Toast.LENGTH_SHORT).show()
            finish()
        }
    }

    private fun updateEmptyState(isEmpty: Boolean) {
        // While the error layout is visible it takes priority, so an empty list does not replace
        // it with the empty layout.
        if (isEmpty && mBinding.layoutError.visibility != View.VISIBLE) {
            mBinding.layoutEmpty.visibility = View.VISIBLE
            mBinding.recyclerViewMessages.visibility = View.GONE
        } else {
            mBinding.layoutEmpty.visibility = View.GONE
            mBinding.recyclerViewMessages.visibility = View.VISIBLE
        }
    }

    private fun showError(errorMessage: String) {
        mBinding.textError.text = errorMessage
        mBinding.layoutError.visibility = View.VISIBLE
        mBinding.recyclerViewMessages.visibility = View.GONE
        mBinding.layoutEmpty.visibility = View.GONE
    }

    /**
     * The list is shown again without checking whether it is empty, so the empty layout stays
     * hidden until the next messages value.
     */
    private fun hideError() {
        mBinding.layoutError.visibility = View.GONE
        mBinding.recyclerViewMessages.visibility = View.VISIBLE
    }

    /**
     * The failed message's content is sent as a new message through the same path as the send
     * button, with a scroll to the bottom requested.
     */
    private fun retrySendMessage(message: ChatMessage) {
        pendingScrollToBottom = true
        mViewModel.sendMessage(message.content)
    }

    /**
     * Unlike initData, a call without any valid id does nothing here instead of closing the
     * screen.
     */
    private fun retryInit() {
        if (conversationId > 0) {
            mViewModel.initChatWithConversationId(conversationId)
        } else if (targetUserId > 0) {
            mViewModel.initChat(targetUserId)
        }
    }

    private fun showMessagePopup(anchorView: View, message: ChatMessage) {
        val popupMenu = PopupMenu(this, anchorView)
        // A missing or non-numeric session user id becomes 0 for the ownership check.
        val currentUserId = SessionManager.userId?.toLongOrNull() ?: 0L
        val isOwnMessage = message.senderId == currentUserId
        // Current epoch seconds are compared with createdAt. Example: createdAt 1000 and now 1100
        // s give 100 < 120, so the recall entry is offered on the user's own message.
        val canRecall = isOwnMessage && (System.currentTimeMillis() / 1000 - message.createdAt < 120)

        popupMenu.menu.add(0, MENU_COPY, 0, "复制")
        if (canRecall) {
            popupMenu.menu.add(0, MENU_RECALL, 1, "撤回")
        }

        // Every item, including unknown ids, is reported as handled.
        popupMenu.setOnMenuItemClickListener { item ->
            when (item.itemId) {
                MENU_COPY -> {
                    copyMessage(message.content)
                    true
                }
                MENU_RECALL -> {
                    recallMessage(message.messageId)
                    true
                }
                else -> true
            }
        }
        popupMenu.show()
    }

    private fun copyMessage(content: String) {
        // The copied text replaces whatever was on the system clipboard.
        val clipboardManager = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val clip = ClipData.newPlainText("消息内容", content)
        clipboardManager.setPrimaryClip(clip)
        Toast.makeText(this, "消息已复制", Toast.LENGTH_SHORT).show()
    }

    private fun recallMessage(messageId: Long) {
        mViewModel.recallMessage(messageId)
    }

    private fun selectImage() {
        // The result arrives in onActivityResult under REQUEST_IMAGE_PICKER.
        ARouter.getInstance()
            .build("/create/CustomImagePickerActivity")
            .navigation(this, REQUEST_IMAGE_PICKER)
    }

    private fun openImagePreview(imageUrl: String) {
        ARouter.getInstance()
            .build("/home/ImagePreviewActivity")
            .withStringArrayList("extra_image_urls", arrayListOf(imageUrl))
            .withInt("extra_position", 0)
            .navigation(this)
    }

    private fun navigateToUserProfile(userId: Long) {
        ARouter.getInstance()
            .build("/me/UserProfileActivity")
            .withString("extra_user_id", userId.toString())
            .navigation(this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_IMAGE_PICKER && resultCode == Activity.RESULT_OK) {
            // API 33 and later use the typed overload of getParcelableArrayListExtra; older
            // versions fall back to the deprecated untyped call.
            val imageUris = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                data?.getParcelableArrayListExtra("result_selected_uris", Uri::class.java)
            } else {
                @Suppress("DEPRECATION")
                data?.getParcelableArrayListExtra<Uri>("result_selected_uris")
            }
            // A cancelled picker or a missing extra sends nothing.
            if (imageUris != null) {
                uploadAndSendImages(imageUris)
            }
        }
    }

    private fun uploadAndSendImages(uris: List<Uri>) {
        // Images are uploaded and sent one after another in selection order. The coroutine is tied
        // to this activity's lifecycle, so closing the screen cancels the remaining uploads.
        lifecycleScope.launch {
            for (uri in uris) {
                var file: File? = null
                try {
                    // A URI that cannot be copied is skipped; because file is still null, the
                    // finally block has nothing to delete.
                    file = uriToTempFile(uri) ?: continue
                    val requestBody = file.asRequestBody("image/*".toMediaType())
                    val filePart = MultipartBody.Part.createFormData(
                        "file", file.name, requestBody
                    )
                    // The file is sent as a multipart part named "file", with "general" as the
                    // second argument.
                    val response = imageService.uploadFile(filePart, "general")
                    if (response.isSuccess && response.data != null) {
                        pendingScrollToBottom = true
                        // The uploaded file's URL becomes the message content, passed with 2 as
                        // the second argument to sendMessage.
                        mViewModel.sendMessage(response.data!!.fileUrl, 2)
                    } else {
                        Toast.makeText(this@ChatActivity, "图片上传失败", Toast.LENGTH_SHORT).show()
                    }
                } catch (e: Exception) {
                    // Any exception, including cancellation, shows a toast for this image; the
                    // loop then moves on to the next one unless the coroutine was cancelled.
                    Toast.makeText(this@ChatActivity, "图片发送失败", Toast.LENGTH_SHORT).show()
                } finally {
                    // Also when the upload throws or is cancelled as the screen closes.
                    file?.delete()
                }
            }
        }
    }

    /**
     * Copies the content behind the URI into a new file in cacheDir named with the current
     * millisecond time. It returns null if the stream cannot be opened or copying throws.
     */
    private fun uriToTempFile(uri: Uri): File? {
        return try {
            val inputStream = contentResolver.openInputStream(uri) ?: return null
            val tempFile = File(cacheDir, "chat_upload_${System.currentTimeMillis()}.jpg")
            val outputStream = FileOutputStream(tempFile)
            inputStream.use { input ->
                outputStream.use { output ->
                    input.copyTo(output)
                }
            }
            tempFile
        } catch (e: Exception) {
            null
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            // The Up button goes through the back dispatcher so that it behaves the same as a
            // system back press.
            onBackPressedDispatcher.onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    companion object {
        const val EXTRA_CONVERSATION_ID = "extra_conversation_id"
        const val EXTRA_TARGET_USER_ID = "extra_target_user_id"
        const val EXTRA_NICKNAME = "extra_nickname"
        const val EXTRA_AVATAR_URL = "extra_avatar_url"
        private const val REQUEST_IMAGE_PICKER = 100
        private const val MENU_COPY = 1
        private const val MENU_RECALL = 2

        /**
         * Both ids are written; if conversationId is above 0, initData uses it instead of the
         * target user.
         */
        fun start(context: Context, conversationId: Long, targetUserId: Long, nickname: String) {
            val intent = Intent(context, ChatActivity::class.java).apply {
                putExtra(EXTRA_CONVERSATION_ID, conversationId)
                putExtra(EXTRA_TARGET_USER_ID, targetUserId)
                putExtra(EXTRA_NICKNAME, nickname)
            }
            context.startActivity(intent)
        }

        /**
         * No conversation id is written, so it reads back as -1 and the chat starts through
         * initChat with the target user.
         */
        fun startWithUser(context: Context, targetUserId: Long, nickname: String) {
            val intent = Intent(context, ChatActivity::class.java).apply {
                putExtra(EXTRA_TARGET_USER_ID, targetUserId)
                putExtra(EXTRA_NICKNAME, nickname)
            }
            context.startActivity(intent)
        }
    }
}
