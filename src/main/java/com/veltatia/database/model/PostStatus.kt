package com.veltatia.database.model

/**
 * New posts default to DRAFT. validate() does not check the status.
 */
enum class PostStatus {
    DRAFT,       // 草稿
    PUBLISHED,   // 已发布
    DELETED      // 已删除
}
