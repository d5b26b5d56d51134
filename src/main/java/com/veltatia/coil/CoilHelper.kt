/*
 * Turns image URLs from the server into full addresses and queues Coil loads into an ImageView.
 * Each load method first passes its URL through resolveImageUrl, which prefixes server-relative
 * paths with the ServiceCreator base address. It then builds one ImageRequest with optional
 * placeholder, error image, crop or scale type, and hands it to the context's shared image loader.
 * Loading is asynchronous: the methods return before the image arrives.
 */
package com.veltatia.coil

import android.util.Log
import android.widget.ImageView
import coil.imageLoader
import coil.request.ImageRequest
import coil.transform.CircleCropTransformation
import coil.transform.RoundedCornersTransformation
import com.veltatia.retrofit.ServiceCreator

/**
 * Coil 图片加载封装工具类
 *
 * 提供统一的图片加载接口，自动处理相对路径补全。
 */
object CoilHelper {

    /** 服务端图片基础地址: the server that ServiceCreator.BASE_URL names, without the trailing "/" */
    private val IMAGE_BASE_URL: String get() = ServiceCreator.BASE_URL.trimEnd('/')

    /**
     * 将相对路径的图片 URL 补全为完整地址
     *
     * 以 "/" 开头的相对路径会拼接 IMAGE_BASE_URL，其余（含空值）原样返回。
     *
     * @param url 原始图片 URL（可能是相对路径）
     * @return 完整的图片 URL
     */
    @JvmStatic
    fun resolveImageUrl(url: String?): String? {
        // Null or blank input comes back unchanged, so Coil receives that null or blank value as
        // its data.
        if (url.isNullOrBlank()) return url
        // The base has its trailing slash trimmed, so base "X/" plus "/a.png" gives "X/a.png" with
        // no double slash. Absolute URLs pass through as they are.
        val resolved = if (url.startsWith("/")) "$IMAGE_BASE_URL$url" else url
        // Every call logs both the input and the result at debug level.
        Log.d("ImageDebug", "resolve: $url -> $resolved")
        return resolved
    }

    /**
     * 加载图片到 ImageView（基础用法）
     * 自动补全相对路径
     */
    @JvmStatic
    fun load(imageView: ImageView, url: String?) {
        // A two-argument call from Kotlin resolves to this overload rather than the one with
        // defaults. Java sees only the two-argument and four-argument forms, because there is no
        // @JvmOverloads.
        val realUrl = resolveImageUrl(url)
        imageView.context.imageLoader.enqueue(
            ImageRequest.Builder(imageView.context)
                .data(realUrl)
                .target(imageView)
                .build()
        )
    }

    /**
     * 加载图片到 ImageView（带占位图和错误图）
     * 自动补全相对路径
     */
    @JvmStatic
    fun load(
        imageView: ImageView,
        url: String?,
        placeholderRes: Int = 0,
        errorRes: Int = 0
    ) {
        val realUrl = resolveImageUrl(url)
        imageView.context.imageLoader.enqueue(
            ImageRequest.Builder(imageView.context)
                .data(realUrl)
                .apply {
                    // Zero counts as "no resource", because Android never assigns 0 as a resource
                    // id.
                    if (placeholderRes != 0) placeholder(placeholderRes)
                    if (errorRes != 0) error(errorRes)
                }
                .target(imageView)
                .build()
        )
    }

    /**
     * 加载图片到 ImageView（圆形裁剪）
     * 自动补全相对路径
     */
    @JvmStatic
    fun loadCircle(
        imageView: ImageView,
        url: String?,
        placeholderRes: Int = 0,
        errorRes: Int = 0
    ) {
        val realUrl = resolveImageUrl(url)
        imageView.context.imageLoader.enqueue(
            ImageRequest.Builder(imageView.context)
                .data(realUrl)
                .apply {
                    if (placeholderRes != 0) placeholder(placeholderRes)
                    if (errorRes != 0) error(errorRes)
                    // The crop is applied to the decoded bitmap, so the placeholder and error
                    // images are not cropped.
                    transformations(CircleCropTransformation())
                }
                .target(imageView)
                .build()
        )
    }

    /**
     * 加载图片到 ImageView（带圆角矩形）
     * 自动补全相对路径
     */
    @JvmStatic
    fun loadRoundedCorners(
        imageView: ImageView,
        url: String?,
        cornerRadius: Float,
        placeholderRes: Int = 0,
        errorRes: Int = 0
    ) {
        val realUrl = resolveImageUrl(url)
        imageView.context.imageLoader.enqueue(
            ImageRequest.Builder(imageView.context)
                .data(realUrl)
                .apply {
                    if (placeholderRes != 0) placeholder(placeholderRes)
                    if (errorRes != 0) error(errorRes)
                    // Coil reads cornerRadius in pixels, not dp.
                    transformations(RoundedCornersTransformation(cornerRadius))
                }
                .target(imageView)
                .build()
        )
    }

    /**
     * 加载图片到 ImageView（带缩放模式）
     * 自动补全相对路径
     */
    @JvmStatic
    fun loadWithScale(
        imageView: ImageView,
        url: String?,
        scaleType: ImageView.ScaleType
    ) {
        // The scale type is set before the request is queued, so it also affects whatever the view
        // shows until the image arrives.
        imageView.scaleType = scaleType
        val realUrl = resolveImageUrl(url)
        imageView.context.imageLoader.enqueue(
            ImageRequest.Builder(imageView.context)
                .data(realUrl)
                .target(imageView)
                .build()
        )
    }
}
