/*
 * Shows the image URLs from the launching intent in a full-screen ViewPager2, one image per page,
 * with an "n/total" counter in the top bar. onCreate first makes the status and navigation bars
 * black, then reads the URL list and start position from the extras. It finishes at once if the
 * list is empty. Otherwise it attaches the pager adapter, jumps to the start page without
 * animation and keeps the counter in step through a page-change callback. Tapping an image or the
 * back button closes the screen.
 */
package com.veltatia.home.page

import android.os.Bundle
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import coil.load
import com.alibaba.android.arouter.facade.annotation.Route
import com.veltatia.arouter.ARouterPath
import com.veltatia.coil.CoilHelper
import com.veltatia.home.R

@Route(path = ARouterPath.ACTIVITY_IMAGE_PREVIEW)
class ImagePreviewActivity : AppCompatActivity() {
    private var imageUrls: List<String> = emptyList()
    private var initialPosition: Int = 0

    companion object {
        const val EXTRA_IMAGE_URLS = "extra_image_urls"
        const val EXTRA_POSITION = "extra_position"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // 沉浸式状态栏
        window.apply {
            addFlags(android.view.WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            statusBarColor = android.graphics.Color.BLACK
            navigationBarColor = android.graphics.Color.BLACK
            // Clearing the light-status-bar bit keeps status-bar icons light so they stay visible
            // on the black bar set just above.
            decorView.systemUiVisibility = decorView.systemUiVisibility and android.view.View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
        }

        setContentView(R.layout.activity_image_preview)

        // 获取参数
        imageUrls = intent.getStringArrayListExtra(EXTRA_IMAGE_URLS) ?: emptyList()
        // A missing extra falls back to the first image.
        initialPosition = intent.getIntExtra(EXTRA_POSITION, 0)

        val viewPager = findViewById<ViewPager2>(R.id.viewPager)
        val textPosition = findViewById<TextView>(R.id.textPosition)
        val btnBack = findViewById<ImageView>(R.id.btnBack)
        val topBar = findViewById<LinearLayout>(R.id.topBar)

        // This runs after setContentView but before the adapter is set, so an empty list never
        // reaches the pager or shows a "1/0"-style counter.
        if (imageUrls.isEmpty()) {
            finish()
            return
        }

        // 设置适配器
        viewPager.adapter = ImagePagerAdapter(imageUrls)

        // 设置初始位置
        viewPager.setCurrentItem(initialPosition, false)

        // 更新指示器
        updatePositionText(textPosition, initialPosition)

        // 监听页面变化
        viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                updatePositionText(textPosition, position)
            }
        })

        // 返回按钮
        btnBack.setOnClickListener { finish() }
    }

    private fun updatePositionText(textView: TextView, position: Int) {
        // ViewPager2 positions start at zero, so position 2 of 5 images is shown as "3/5".
        textView.text = "${position + 1}/${imageUrls.size}"
    }

    private inner class ImagePagerAdapter(
        private val urls: List<String>
    ) : RecyclerView.Adapter<ImagePagerAdapter.ViewHolder>() {

        /**
         * The holder wraps a bare ImageView built in code, so no item layout is inflated.
         */
        inner class ViewHolder(val imageView: ImageView) : RecyclerView.ViewHolder(imageView)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val imageView = ImageView(parent.context).apply {
                layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
                // FIT_CENTER scales the whole image to fit inside the page and keeps its aspect
                // ratio.
                scaleType = ImageView.ScaleType.FIT_CENTER
                // 点击图片关闭预览
                setOnClickListener { finish() }
            }
            return ViewHolder(imageView)
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val imageView = holder.imageView
            // Each URL goes through CoilHelper.resolveImageUrl before Coil loads it into the
            // recycled view.
            val fullUrl = CoilHelper.resolveImageUrl(urls[position])
            imageView.load(fullUrl)
        }

        override fun getItemCount(): Int = urls.size
    }
}
