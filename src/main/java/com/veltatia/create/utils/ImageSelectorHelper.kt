/*
 * Lets the user pick images in two ways. The launchImagePicker overloads open a system chooser
 * under REQUEST_CODE_PICK_IMAGES. The caller must then pass the resulting onActivityResult
 * arguments to handleImagePickerResult to get the URIs. The other way, createImagePickerContract,
 * supplies a multi-document contract for the activity-result API. convertUrisToUrls turns the
 * selected URIs into strings.
 */
package com.veltatia.create.utils

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.activity.result.contract.ActivityResultContract
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

/**
 * 图片选择器辅助类
 * 提供统一的图片选择功能
 */
class ImageSelectorHelper {
    
    companion object {
        /**
         * This value serves only as a default and as the multi-select switch; nothing here limits
         * the returned list to this count.
         */
        const val MAX_IMAGES = 9  // 最大图片数量
        const val REQUEST_CODE_PICK_IMAGES = 1001
    }
    
    /**
     * 启动系统图片选择器
     */
    fun launchImagePicker(activity: AppCompatActivity, maxCount: Int = MAX_IMAGES) {
        val intent = Intent(Intent.ACTION_GET_CONTENT).apply {
            type = "image/*"
            // maxCount only turns multi-select on or off: 1 gives a single pick and any larger
            // value allows several. The number itself is not passed to the picker.
            putExtra(Intent.EXTRA_ALLOW_MULTIPLE, maxCount > 1)
            addCategory(Intent.CATEGORY_OPENABLE)
        }
        
        // The result arrives in the activity's onActivityResult under this request code, which
        // handleImagePickerResult checks.
        activity.startActivityForResult(
            Intent.createChooser(intent, "选择图片"),
            REQUEST_CODE_PICK_IMAGES
        )
    }
    
    /**
     * 从Fragment启动图片选择器
     */
    fun launchImagePicker(fragment: Fragment, maxCount: Int = MAX_IMAGES) {
        val intent = Intent(Intent.ACTION_GET_CONTENT).apply {
            type = "image/*"
            putExtra(Intent.EXTRA_ALLOW_MULTIPLE, maxCount > 1)
            addCategory(Intent.CATEGORY_OPENABLE)
        }
        
        // Here the result arrives in the fragment's onActivityResult instead of the activity's.
        fragment.startActivityForResult(
            Intent.createChooser(intent, "选择图片"),
            REQUEST_CODE_PICK_IMAGES
        )
    }
    
    /**
     * 处理图片选择结果
     * @param requestCode 请求码
     * @param resultCode 结果码
     * @param data Intent数据
     * @return 选中的图片URI列表
     */
    fun handleImagePickerResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ): List<Uri> {
        // Any other request code, or a cancelled pick, yields an empty list.
        if (requestCode != REQUEST_CODE_PICK_IMAGES || resultCode != Activity.RESULT_OK) {
            return emptyList()
        }
        
        if (data == null) return emptyList()
        
        return when {
            // 多选图片
            data.clipData != null -> {
                // clipData wins over data when both are set, and items without a URI are dropped
                // by mapNotNull.
                val clipData = data.clipData
                (0 until (clipData?.itemCount ?: 0)).mapNotNull { index ->
                    clipData?.getItemAt(index)?.uri
                }
            }
            
            // 单选图片
            data.data != null -> listOf(data.data!!)
            
            else -> emptyList()
        }
    }
    
    /**
     * 创建ActivityResultContract
     * maxCount 当前未使用，始终允许多选
     */
    fun createImagePickerContract(maxCount: Int = MAX_IMAGES): ActivityResultContract<Array<String>, List<Uri>> {
        return ActivityResultContracts.OpenMultipleDocuments()
    }
    
    /**
     * 将URI列表转换为字符串列表
     */
    fun convertUrisToUrls(uris: List<Uri>): List<String> {
        // Each string is the URI's own text form, not a file path.
        return uris.map { it.toString() }
    }
}
