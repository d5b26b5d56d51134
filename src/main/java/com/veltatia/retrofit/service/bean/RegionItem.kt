/*
 * Holds one region's value and label, plus the servers listed under it.
 */
package com.veltatia.retrofit.service.bean

data class RegionItem(
    val value: String,
    val label: String,
    val servers: List<DictItem>
)
