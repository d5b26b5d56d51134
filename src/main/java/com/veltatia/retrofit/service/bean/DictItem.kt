package com.veltatia.retrofit.service.bean

/**
 * 字典项: the dictionary endpoints and RegionItem.servers carry these; no field is read yet.
 */
class DictItem
