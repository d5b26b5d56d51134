/*
 * Lets the user edit nickname, bio, gender, email and avatar. Starting values come from a
 * serialized user object in the launching intent and later from the view model's user info
 * LiveData; applyUserInfo writes both into the views. A picked image is copied to a cache file,
 * previewed and uploaded at once, apart from the text fields. The text fields go to the view model
 * only when saveProfile passes local checks. A success message from the view model closes the
 * screen.
 */
package com.veltatia.me.page

import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Patterns
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import coil.load
import coil.transform.CircleCropTransformation
import com.alibaba.android.arouter.facade.annotation.Route
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.veltatia.coil.CoilHelper
import com.veltatia.core.mvvm.BaseBVMActivity
import com.veltatia.me.R
import com.veltatia.me.databinding.ActivityEditProfileBinding
import com.veltatia.me.viewmodel.EditProfileViewModel
import com.veltatia.retrofit.service.bean.UserInfoResponse
import com.veltatia.utils.ext.clickExt
import java.io.File
import java.io.FileOutputStream

/**
 * Callers open this screen by route path and pass the user object under EXTRA_USER_INFO.
 */
@Route(path = "/me/EditProfileActivity")
class EditProfileActivity : BaseBVMActivity<ActivityEditProfileBinding, EditProfileViewModel>() {

    companion object {
        const val EXTRA_USER_INFO = "extra_user_info"
    }

    /**
     * Gender code sent on save: 0, 1 or 2, matching genderLabel and the dialog's option indexes.
     * Loaded info sets it and the dialog changes it.
     */
    private var selectedGender = 0
    /**
     * Last copied avatar file, held so onDestroy can delete it.
     */
    private var tempAvatarFile: File? = null

    /**
     * Registered as a field initializer so it exists before the activity starts, which the result
     * API requires. A cancelled pick gives a null uri and does nothing.
     */
    private val imagePickerLauncher: ActivityResultLauncher<String> = registerForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        uri?.let { handleAvatarPicked(it) }
    }

    override fun getLayoutId(): Int = R.layout.activity_edit_profile
    override fun createViewModel(): EditProfileViewModel = EditProfileViewModel()

    override fun initView(savedInstanceState: Bundle?) {
        setSupportActionBar(mBinding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowTitleEnabled(false)

        // The typed getSerializableExtra overload exists only from API 33, so older devices use
        // the untyped one. The as? cast below skips a missing extra or one of another type.
        val serializable = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            intent.getSerializableExtra(EXTRA_USER_INFO, UserInfoResponse::class.java)
        } else {
            @Suppress("DEPRECATION")
            intent.getSerializableExtra(EXTRA_USER_INFO)
        }
        (serializable as? UserInfoResponse)?.let { applyUserInfo(it) }

        // The text link and the avatar image both open the same picker, limited to image MIME
        // types.
        mBinding.tvChangeAvatar.clickExt {
            imagePickerLauncher.launch("image/*")
        }

        mBinding.ivAvatar.clickExt {
            imagePickerLauncher.launch("image/*")
        }

        mBinding.genderLayout.clickExt {
            showGenderDialog()
        }

        mBinding.etBio.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // Shows the current length over 500, e.g. 12 characters gives 12/500. This
                // listener does not cap the text itself.
                mBinding.tvBioCount.text = "${s?.length ?: 0}/500"
            }
        })

        mBinding.btnSave.clickExt {
            saveProfile()
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }

    override fun initData() {
        mViewModel.userInfo.observe(this) { info ->
            info?.let { applyUserInfo(it) }
        }

        mViewModel.avatarUrl.observe(this) { url ->
            url?.let {
                // Avatar URLs from the view model go through CoilHelper.resolveImageUrl before
                // loading. applyUserInfo loads its URL as given.
                mBinding.ivAvatar.load(CoilHelper.resolveImageUrl(it)) {
                    transformations(CircleCropTransformation())
                }
            }
        }

        // Disabling save while a request runs keeps a second tap from sending another save.
        mViewModel.isLoading.observe(this) { loading ->
            mBinding.btnSave.isEnabled = !loading
            mBinding.btnSave.text = if (loading) "保存中..." else "保存"
        }

        mViewModel.error.observe(this) { error ->
            error?.let { toast(it) }
        }

        // A success message means the save finished, so the screen shows it and closes.
        mViewModel.successMessage.observe(this) { msg ->
            msg?.let {
                toast(it)
                finish()
            }
        }

        // The view model refreshes from the server as it is created; this fetches only when it
        // holds no user info. Intent data shown in initView does not set it.
        if (mViewModel.userInfo.value == null) {
            mViewModel.loadUserProfile()
        }
    }

    /**
     * Runs for the intent data and again each time the view model's user info changes. Later
     * server data therefore overwrites anything typed before it arrives.
     */
    private fun applyUserInfo(info: UserInfoResponse) {
        mBinding.etNickname.setText(info.nickname ?: "")
        mBinding.etBio.setText(info.bio ?: "")
        mBinding.etEmail.setText(info.email ?: "")
        selectedGender = info.gender
        mBinding.tvGender.text = genderLabel(info.gender)
        mBinding.tvBioCount.text = "${info.bio?.length ?: 0}/500"
        info.avatarUrl?.let { url ->
            mBinding.ivAvatar.load(url) {
                transformations(CircleCropTransformation())
            }
        }
    }

    private fun handleAvatarPicked(uri: Uri) {
        try {
            val inputStream = contentResolver.openInputStream(uri)
            // The timestamped name gives each pick its own file in the app cache.
            val tempFile = File(cacheDir, "avatar_${System.currentTimeMillis()}.jpg")
            inputStream?.use { input ->
                FileOutputStream(tempFile).use { out -> input.copyTo(out) }
            }
            tempAvatarFile = tempFile

            mBinding.ivAvatar.load(tempFile) {
                transformations(CircleCropTransformation())
            }

            // The upload starts right away, separate from saveProfile. The avatarUrl observer
            // reloads the image whenever the view model posts a URL.
            mViewModel.uploadAvatar(tempFile)
        } catch (e: Exception) {
            // Any failure while opening or copying the image, or while starting the upload, ends
            // here with a toast.
            toast("图片处理失败")
        }
    }

    private fun genderLabel(gender: Int): String = when (gender) {
        1 -> "男"
        2 -> "女"
        else -> "未知"
    }

    private fun showGenderDialog() {
        val options = arrayOf("未知", "男", "女")
        // The current selectedGender is pre-checked in the list.
        MaterialAlertDialogBuilder(this)
            .setTitle("选择性别")
            .setSingleChoiceItems(options, selectedGender) { dialog, which ->
                selectedGender = which
                // which is the option index and also serves as the gender code, e.g. picking the
                // third option stores 2.
                mBinding.tvGender.text = options[which]
                dialog.dismiss()
            }
            .setNegativeButton("取消", null)
            .show()
    }

    private fun saveProfile() {
        // The nickname is trimmed first, so an all-space entry counts as empty. The 50 limit
        // counts UTF-16 chars after trimming.
        val nickname = mBinding.etNickname.text.toString().trim()
        if (nickname.isEmpty()) {
            toast("昵称不能为空")
            return
        }
        if (nickname.length > 50) {
            toast("昵称最多50个字符")
            return
        }

        val email = mBinding.etEmail.text.toString().trim()
        // Email is optional: a blank one skips the pattern check. A blank email or bio is sent as
        // null, not as an empty string.
        if (email.isNotEmpty() && !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            toast("邮箱格式不正确")
            return
        }

        mViewModel.saveProfile(
            nickname = nickname,
            bio = mBinding.etBio.text.toString().trim().ifEmpty { null },
            gender = selectedGender,
            email = email.ifEmpty { null }
        )
    }

    private fun toast(msg: String) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Deletes the most recent avatar copy from the cache once the screen is destroyed.
        tempAvatarFile?.delete()
    }
}
