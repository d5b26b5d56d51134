/*
 * Tests call add only after Robolectric has set the provider up, since add needs its context;
 * query then serves rows from the same list in the asked order, and the write methods change
 * nothing.
 */
package com.veltatia.create

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.provider.MediaStore
import org.robolectric.Shadows.shadowOf

/**
 * Test stand-in for the phone's MediaStore images table: rows the test adds (id, date added, the
 * image's bytes), listed in the asked sort order; ContentResolver.openInputStream reads the bytes.
 */
class MediaStoreStandIn : ContentProvider() {

    private class Image(val id: Long, val dateAdded: Long)

    private val images = mutableListOf<Image>()

    /** Adds an image taken at dateAdded (seconds) and returns its content uri. */
    fun add(dateAdded: Long, bytes: ByteArray): Uri {
        /**
         * Ids run 1, 2, 3 in adding order and rows are never removed, so ids stay unique.
         */
        val id = images.size + 1L
        images += Image(id, dateAdded)
        /**
         * Each openInputStream on the uri gets a fresh stream over the same bytes.
         */
        return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id).also { uri ->
            shadowOf(context!!.contentResolver).registerInputStreamSupplier(uri) { bytes.inputStream() }
        }
    }

    override fun onCreate() = true

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?): Cursor {
        val columns = projection ?: arrayOf(MediaStore.Images.Media._ID, MediaStore.Images.Media.DATE_ADDED)
        // "date_added DESC" splits into column and direction; a null order means _ID ascending,
        // and words past the second are ignored.
        val (column, direction) = (sortOrder ?: MediaStore.Images.Media._ID).split(" ").let { it[0] to it.getOrNull(1) }
        val key: (Image) -> Long = if (column == MediaStore.Images.Media.DATE_ADDED) { i -> i.dateAdded } else { i -> i.id }
        // Any direction but DESC, including none, sorts ascending.
        val rows = if (direction.equals("DESC", true)) images.sortedByDescending(key) else images.sortedBy(key)
        return MatrixCursor(columns).apply {
            rows.forEach { image ->
                addRow(columns.map { if (it == MediaStore.Images.Media.DATE_ADDED) image.dateAdded else image.id })
            }
        }
    }

    override fun getType(uri: Uri) = "image/jpeg"
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?) = 0
}
