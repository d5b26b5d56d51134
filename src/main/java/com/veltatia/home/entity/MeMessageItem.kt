package com.veltatia.home.entity

/**
 * 消息卡片
 */
data class MeMessageItem(val msgId: Int, val uid: String,
                    val title: String, val imgSrc:String?)
