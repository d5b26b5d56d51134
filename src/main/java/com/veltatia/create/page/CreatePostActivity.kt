package com.veltatia.create.page

import android.content.Context
import android.content.Intent

/**
 * Starts CreatePostActivity with no extras and expects no result back.
 */
fun startCreatePostActivity(context: Context) {
    context.startActivity(Intent(context, CreatePostActivity::class.java))
}
