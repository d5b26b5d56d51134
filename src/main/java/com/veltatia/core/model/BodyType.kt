/*
 * Lists the four body types, each with a Chinese display name.
 */
package com.veltatia.core.model

enum class BodyType(val displayName: String) {
    CHENGNAN("成男"),
    CHENGNV("成女"),
    LUOLI("萝莉"),
    ZHENGTAI("正太")
}
