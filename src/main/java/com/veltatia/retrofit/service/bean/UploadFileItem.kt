package com.veltatia.retrofit.service.bean

/**
 * 上传的文件信息
 */
data class UploadFileItem(
    /** 原始文件名 */
    val originalFilename: String,

    /** 存储在服务器上的文件名 */
    val storedFilename: String,

    /** 文件的访问URL地址 */
    val fileUrl: String,

    /** 文件大小 */
    val fileSize: Long = 0L,

    /** 文件类型 */
    val fileType: String? = null,

    /** 文件存储路径 */
    val storagePath: String? = null,

    /** 文件上传时间 */
    val uploadTime: String? = null,

    /** 文件分类 */
    val category: String? = null,

    /** 描述信息 */
    val description: String? = null,

    /** 文件MD5值 */
    val md5: String? = null
)
