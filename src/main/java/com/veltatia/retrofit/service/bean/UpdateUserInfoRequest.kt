package com.veltatia.retrofit.service.bean

/**
 * 更新用户信息请求参数
 * 用于更新用户的各项信息，可以根据需要选择性更新某些字段
 */
data class UpdateUserInfoRequest(
    /** 用户新昵称 */
    val nickname: String? = null,

    /** 用户新头像URL地址 */
    val avatarUrl: String? = null,

    /** 用户个人简介 */
    val bio: String? = null,

    /** 用户性别 */
    val gender: Int? = null,

    /** 用户邮箱地址 */
    val email: String? = null,

    /** 游戏流派 */
    val gameSect: String? = null,

    /** 游戏区域 */
    val gameRegion: String? = null,

    /** 游戏服务器 */
    val gameServer: String? = null,

    /** 游戏体型 */
    val gameBodyType: String? = null,

    /** 游戏玩法偏好 */
    val gamePlayStyle: String? = null
)
