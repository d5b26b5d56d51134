/*
 * Shows device images newest first in a three-column grid and lets the user pick up to
 * MAX_SELECTABLE of them, then returns the ordered selection. The caller's current selection
 * arrives in EXTRA_SELECTED_URIS. onCreate copies it into selectedUris, builds the views, then
 * checks the read-images permission and loads the gallery once it is held. Both adapters read the
 * shared selectedUris: the grid numbers each checked photo by its place in that list, and the
 * horizontal strip previews it. Confirm returns the list in RESULT_SELECTED_URIS with RESULT_OK;
 * Back finishes without setting a result.
 */
package com.veltatia.create.page

import android.Manifest
import android.app.Activity
import android.content.ContentUris
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.facade.annotation.Route
import com.veltatia.coil.CoilHelper
import com.veltatia.create.R
import com.veltatia.create.databinding.ActivityCustomImagePickerBinding
import com.veltatia.utils.ext.clickExt

@Route(path = "/create/CustomImagePickerActivity")
class CustomImagePickerActivity : AppCompatActivity() {

    private lateinit var binding: ActivityCustomImagePickerBinding
    /**
     * Selection order is kept; the photo at index 0 shows badge 1 on the grid.
     */
    private val selectedUris = mutableListOf<Uri>()
    /**
     * Every image content URI from the last MediaStore query, newest first.
     */
    private val allPhotos = mutableListOf<Uri>()
    private var photoAdapter: PhotoAdapter? = null
    private var previewAdapter: PreviewAdapter? = null

    private val permissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { granted ->
        if (granted) {
            // A denied permission leaves the grid empty and shows no message.
            loadPhotos()
        }
    }

    private val activityResultLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()){

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityCustomImagePickerBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Android 13 and later use the type-safe extra getter; older versions use the deprecated
        // one.
        val selectedList = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            intent.getParcelableArrayListExtra(EXTRA_SELECTED_URIS, Uri::class.java)
        } else {
            @Suppress("DEPRECATION")
            intent.getParcelableArrayListExtra(EXTRA_SELECTED_URIS)
        }
        selectedList?.let { selectedUris.addAll(it) }
        initViews()
        checkPermissionAndLoad()
    }

    private fun initViews() {

        binding.btnBack.clickExt {
            finish()
        }


        binding.recyclerPhotos.layoutManager = GridLayoutManager(this, 3)
        photoAdapter = PhotoAdapter { uri, position ->
            toggleSelection(uri, position)
        }
        binding.recyclerPhotos.adapter = photoAdapter

        binding.recyclerPreview.layoutManager = LinearLayoutManager(
            this, RecyclerView.HORIZONTAL, false
        )
        // Tapping a preview scrolls the grid to that photo and unselects it. A preselected URI
        // that is not in allPhotos cannot be removed from here.
        previewAdapter = PreviewAdapter { position ->
            val uri = selectedUris[position]
            val photoIndex = allPhotos.indexOf(uri)
            if (photoIndex >= 0) {
                binding.recyclerPhotos.scrollToPosition(photoIndex)
                toggleSelection(uri, photoIndex)
            }
        }
        binding.recyclerPreview.adapter = previewAdapter

        binding.btnConfirm.clickExt {
            // Copied into an ArrayList, the list type the parcelable extra takes.
            val resultUris = ArrayList(selectedUris)
            val intent = Intent().apply {
                putParcelableArrayListExtra(RESULT_SELECTED_URIS, resultUris)
            }
            setResult(Activity.RESULT_OK, intent)
            finish()
        }

        // Runs once here, so the counter and the preview strip show any preselected images before
        // the gallery loads.
        updateCount()
    }

    private fun checkPermissionAndLoad() {
        // Android 13 and later grant image reading through READ_MEDIA_IMAGES; earlier versions use
        // READ_EXTERNAL_STORAGE.
        val permission = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            Manifest.permission.READ_MEDIA_IMAGES
        } else {
            Manifest.permission.READ_EXTERNAL_STORAGE
        }
        if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
            loadPhotos()
        } else {
            permissionLauncher.launch(permission)
        }
    }

    private fun loadPhotos() {
        allPhotos.clear()
        // Only the ID column is read, and each image's content URI is built from it.
        val projection = arrayOf(MediaStore.Images.Media._ID)
        val cursor = contentResolver.query(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            projection,
            null,
            null,
            "${MediaStore.Images.Media.DATE_ADDED} DESC"
        )
        // A null cursor leaves the list empty.
        cursor?.use { c ->
            val idColumn = c.getColumnIndexOrThrow(MediaStore.Images.Media._ID)
            while (c.moveToNext()) {
                val id = c.getLong(idColumn)
                val uri = ContentUris.withAppendedId(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id
                )
                allPhotos.add(uri)
            }
        }
        // A copy is handed over, so a later clear of allPhotos does not change the adapter's list.
        photoAdapter?.submitList(allPhotos.toList())
    }

    /**
     * Tapping a selected photo unselects it. Tapping any other adds it at the end, unless
     * MAX_SELECTABLE are already chosen; then a toast shows and nothing changes.
     */
    private fun toggleSelection(uri: Uri, position: Int) {
        if (selectedUris.contains(uri)) {
            selectedUris.remove(uri)
        } else {
            if (selectedUris.size >= MAX_SELECTABLE) {
                Toast.makeText(this, "最多选择${MAX_SELECTABLE}张", Toast.LENGTH_SHORT).show()
                return
            }
            selectedUris.add(uri)
        }
        updateCount()
    }

    private fun updateCount() {
        binding.textCount.text = "已选 ${selectedUris.size}/$MAX_SELECTABLE"
        binding.btnConfirm.text = "确认(${selectedUris.size})"
        previewAdapter?.submitList(selectedUris.toList())
        // The whole grid is rebound because removing one photo renumbers the ones after it: with
        // A, B and C selected, removing B turns C's badge from 3 to 2.
        photoAdapter?.notifyDataSetChanged()
    }

    inner class PhotoAdapter(
        private val onItemClick: (Uri, Int) -> Unit
    ) : RecyclerView.Adapter<PhotoAdapter.PhotoViewHolder>() {

        private var photos = emptyList<Uri>()

        fun submitList(list: List<Uri>) {
            photos = list
            notifyDataSetChanged()
        }

        inner class PhotoViewHolder(
            val container: FrameLayout,
            val imageView: ImageView,
            val checkView: TextView
        ) : RecyclerView.ViewHolder(container) {

            /**
             * selectedIndex is the photo's place in selectedUris, or -1 when it is not selected;
             * the badge shows that place plus one.
             */
            fun bind(uri: Uri, selectedIndex: Int) {
                CoilHelper.load(imageView, uri.toString())

                if (selectedIndex >= 0) {
                    checkView.text = (selectedIndex + 1).toString()
                    checkView.setBackgroundResource(R.drawable.bg_picker_check_checked)
                } else {
                    checkView.text = ""
                    checkView.setBackgroundResource(R.drawable.bg_picker_check_unchecked)
                }

                container.setOnClickListener {
                    // adapterPosition is read at click time, so a recycled holder reports its
                    // current position.
                    onItemClick(uri, adapterPosition)
                }
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PhotoViewHolder {
            // Density turns dp into pixels; at density 2, the 4 dp margin becomes 8 px.
            val density = parent.context.resources.displayMetrics.density

            // 正方形容器
            val container = SquareFrameLayout(parent.context).apply {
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
                setBackgroundColor(0xFFEEEEEE.toInt())
            }

            // 选择勾
            val checkView = TextView(container.context).apply {
                val size = (28 * density).toInt()
                layoutParams = FrameLayout.LayoutParams(size, size).apply {
                    gravity = Gravity.TOP or Gravity.END
                    val m = (6 * density).toInt()
                    setMargins(m, m, m, m)
                }
                gravity = Gravity.CENTER
                textSize = 12f
                setTextColor(Color.WHITE)
            }

            container.addView(imageView)
            // Added after the image, so the badge draws on top of it.
            container.addView(checkView)

            return PhotoViewHolder(container, imageView, checkView)
        }

        override fun onBindViewHolder(holder: PhotoViewHolder, position: Int) {
            val uri = photos[position]
            // The shared selection is checked on every bind, so badges follow the full refresh
            // from updateCount.
            val selectedIndex = selectedUris.indexOf(uri)
            holder.bind(uri, selectedIndex)
        }

        override fun getItemCount() = photos.size
    }

    inner class PreviewAdapter(
        private val onItemClick: (Int) -> Unit
    ) : RecyclerView.Adapter<PreviewAdapter.PreviewViewHolder>() {

        private var previews = emptyList<Uri>()

        fun submitList(list: List<Uri>) {
            previews = list
            notifyDataSetChanged()
        }

        inner class PreviewViewHolder(val imageView: ImageView) : RecyclerView.ViewHolder(imageView) {
            fun bind(uri: Uri) {
                CoilHelper.load(imageView, uri.toString())
                imageView.setOnClickListener {
                    onItemClick(adapterPosition)
                }
            }
        }

        /**
         * Square thumbnails 48 dp wide, with 4 dp gaps left and right.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PreviewViewHolder {
            val imageView = ImageView(parent.context).apply {
                layoutParams = ViewGroup.MarginLayoutParams(
                    (48 * parent.resources.displayMetrics.density).toInt(),
                    (48 * parent.resources.displayMetrics.density).toInt()
                ).apply {
                    val margin = (4 * parent.resources.displayMetrics.density).toInt()
                    setMargins(margin, 0, margin, 0)
                }
                scaleType = ImageView.ScaleType.CENTER_CROP
            }
            return PreviewViewHolder(imageView)
        }

        override fun onBindViewHolder(holder: PreviewViewHolder, position: Int) {
            holder.bind(previews[position])
        }

        override fun getItemCount() = previews.size
    }

    companion object {
        const val EXTRA_SELECTED_URIS = "extra_selected_uris"
        const val RESULT_SELECTED_URIS = "result_selected_uris"
        /**
         * Cap enforced by toggleSelection and shown in the counter text.
         */
        const val MAX_SELECTABLE = 9
    }
}
