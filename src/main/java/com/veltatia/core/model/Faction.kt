/*
 * Lists the twenty factions, each with a Chinese display name; FactionBodyTypeValidator limits the
 * body types of two of them.
 */
package com.veltatia.core.model

enum class Faction(val displayName: String) {
    CHUNYANG("纯阳"),
    WANHUA("万花"),
    SHAOLIN("少林"),
    QIXIU("七秀"),
    CANGJIAN("藏剑"),
    WUDU("五毒"),
    MINGJIAO("明教"),
    TANGMEN("唐门"),
    CANGYUN("苍云"),
    CHANGGE("长歌"),
    BADAO("霸刀"),
    PENGLAI("蓬莱"),
    LINGXUE("凌雪"),
    YANTIAN("衍天"),
    YAOZONG("药宗"),
    DAOZONG("刀宗"),
    TIANCE("天策"),
    GAIBANG("丐帮"),
    WANLING("万灵"),
    DUANSHI("段氏")
}
