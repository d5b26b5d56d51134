/*
 * Retrofit suspend GET endpoints that fetch lookup lists of sects, body types and regions, each
 * wrapped in BaseResponse.
 */
package com.veltatia.retrofit.service

import com.veltatia.retrofit.BaseResponse
import com.veltatia.retrofit.service.bean.DictItem
import com.veltatia.retrofit.service.bean.RegionItem

import retrofit2.http.GET
import retrofit2.http.Query

interface DictionaryService {

    @GET("api/v1/dictionaries/sects")
    suspend fun getSects(): BaseResponse<List<DictItem>>

    /**
     * Unlike the other two, this needs a sect string, which is sent as the sect query parameter.
     */
    @GET("api/v1/dictionaries/body-types")
    suspend fun getBodyTypes(@Query("sect") sect: String): BaseResponse<List<DictItem>>

    @GET("api/v1/dictionaries/regions")
    suspend fun getRegions(): BaseResponse<List<RegionItem>>
}
