/*
 * Lists the play styles, each shown by a label identical to its constant name.
 */
package com.veltatia.core.model

/**
 * 游戏风格枚举
 */
enum class PlayStyle(val displayName: String) {
    PVP("PVP"),
    PVE("PVE"),
    PVX("PVX")
}
