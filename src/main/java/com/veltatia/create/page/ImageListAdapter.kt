/*
 * Shows a list of image strings as square tiles, each with a delete button in its top-right
 * corner. submitList replaces the adapter's entries and redraws every row. onCreateViewHolder
 * builds each tile in code, with no layout file. onBindViewHolder loads the entry with CoilHelper
 * and wires both click handlers to report the tile's index to the constructor callbacks. The
 * adapter never changes its own entries on click, so the caller must call submitList again to
 * reflect a deletion.
 */
package com.veltatia.create.page

import android.annotation.SuppressLint
import android.graphics.Color
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.veltatia.coil.CoilHelper

class ImageListAdapter(
    private val onItemClick: (Int) -> Unit,
    private val onDeleteClick: (Int) -> Unit
) : RecyclerView.Adapter<ImageListAdapter.ImageViewHolder>() {

    /**
     * Holds the adapter's own copy of the entries, so later changes to the list passed in do not
     * show until it is submitted again.
     */
    private val images = mutableListOf<String>()

    @SuppressLint("NotifyDataSetChanged")
    fun submitList(list: List<String>) {
        images.clear()
        images.addAll(list)
        notifyDataSetChanged()
    }

    inner class ImageViewHolder(
        val container: SquareFrameLayout,
        val imageView: ImageView,
        val deleteBtn: TextView
    ) : RecyclerView.ViewHolder(container)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ImageViewHolder {
        /**
         * Converts dp sizes to pixels, e.g. a density of 2.75 turns the 4 dp margin into 11 px
         * after toInt.
         */
        val density = parent.context.resources.displayMetrics.density

        // 正方形容器
        val container = SquareFrameLayout(parent.context).apply {
            // The height given here has no effect on size, because SquareFrameLayout measures its
            // height from its width.
            layoutParams = ViewGroup.MarginLayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            ).apply {
                val m = (4 * density).toInt()
                setMargins(m, m, m, m)
            }
        }

        // 图片
        val imageView = ImageView(container.context).apply {
            layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
            )
            scaleType = ImageView.ScaleType.CENTER_CROP
            // A light grey background stays visible wherever no picture is drawn.
            setBackgroundColor(0xFFEEEEEE.toInt())
        }

        // 右上角删除按钮
        val deleteSize = (28 * density).toInt()
        val deleteMargin = (6 * density).toInt()
        val deleteBtn = TextView(container.context).apply {
            text = "×"
            textSize = 14f
            setTextColor(Color.WHITE)
            setBackgroundColor(0x99000000.toInt())
            gravity = Gravity.CENTER
            layoutParams = FrameLayout.LayoutParams(deleteSize, deleteSize).apply {
                gravity = Gravity.TOP or Gravity.END
                setMargins(deleteMargin, deleteMargin, deleteMargin, deleteMargin)
            }
        }

        /**
         * FrameLayout draws later children on top, so adding the button after the image keeps it
         * above the picture.
         */
        container.addView(imageView)
        container.addView(deleteBtn)

        return ImageViewHolder(container, imageView, deleteBtn)
    }

    override fun onBindViewHolder(holder: ImageViewHolder, position: Int) {
        CoilHelper.load(
            holder.imageView,
            images[position]
        )

        // Listeners are set again on each bind because holders are reused, and each listener
        // reports the position it was bound with.
        holder.imageView.setOnClickListener {
            onItemClick(position)
        }

        holder.deleteBtn.setOnClickListener {
            onDeleteClick(position)
        }
    }

    override fun getItemCount(): Int = images.size
}
