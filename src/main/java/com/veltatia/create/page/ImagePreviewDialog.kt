/*
 * Full-screen dialog that pages through the given image URLs with a ViewPager2, starting at
 * initialPosition and showing an "n/total" indicator. onCreate inflates the layout, stretches the
 * window and attaches PreviewAdapter. It then jumps to the starting page and keeps the indicator
 * in step through a page-change callback. The delete button reports the index of the visible page
 * to onDelete and closes the dialog. The dialog never changes imageUrls itself, so removing the
 * image is the caller's job.
 */
package com.veltatia.create.page

import android.app.Dialog
import android.os.Bundle
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

import com.veltatia.coil.CoilHelper
import com.veltatia.create.R

class ImagePreviewDialog(
    activity: FragmentActivity,
    private val imageUrls: List<String>,
    private val initialPosition: Int,
    private val onDelete: (deleted: Int) -> Unit
) : Dialog(activity, androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar) {

    /**
     * Assigned in onCreate, so updateIndicator can run only after that point.
     */
    private lateinit var viewPager: ViewPager2

    private lateinit var textIndicator: TextView

    private var deletedPosition = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.dialog_image_preview)

        window?.apply {
            // Stretches the dialog window over the whole screen and hides the status bar.
            setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            addFlags(
                android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN
            )
        }

        textIndicator = findViewById(R.id.textIndicator)

        viewPager = findViewById(R.id.viewPager)

        viewPager.adapter = PreviewAdapter(imageUrls)

        // Passing false jumps to the page without a scroll animation.
        viewPager.setCurrentItem(initialPosition, false)

        // Set by hand here, because the page callback is registered only afterwards and does not
        // report this starting page.
        updateIndicator(initialPosition)

        viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                updateIndicator(position)
            }
        })

        findViewById<TextView>(R.id.btnClose).setOnClickListener {
            dismiss()
        }

        findViewById<TextView>(R.id.btnDelete).setOnClickListener {
            // This is the index into imageUrls of the visible page, e.g. viewing the third image
            // reports 2.
            val current = viewPager.currentItem
            onDelete(current)

            dismiss()
        }
    }

    private fun updateIndicator(position: Int) {
        // Shows a one-based number, e.g. position 0 of five images reads "1/5".
        textIndicator.text =
            "${position + 1}/${imageUrls.size}"
    }

    inner class PreviewAdapter(
        private val urls: List<String>
    ) : RecyclerView.Adapter<PreviewAdapter.PreviewViewHolder>() {

        inner class PreviewViewHolder(val imageView: ImageView) :
            RecyclerView.ViewHolder(imageView)

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): PreviewViewHolder {

            val imageView = ImageView(parent.context).apply {
                layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
                // FIT_CENTER shows the whole image inside the page, unlike the cropped tiles in
                // the list.
                scaleType = ImageView.ScaleType.FIT_CENTER
            }

            return PreviewViewHolder(imageView)
        }

        override fun onBindViewHolder(
            holder: PreviewViewHolder,
            position: Int
        ) {

            CoilHelper.load(
                holder.imageView,
                urls[position]
            )
        }

        override fun getItemCount(): Int = urls.size
    }
}
