/*
 * Room uses these converter pairs to store list and enum fields as text columns and booleans as
 * integer columns, then to rebuild them when rows are read. Lists are written as JSON arrays
 * through one shared Moshi instance. Enums are stored by constant name and restored with valueOf.
 */
package com.veltatia.database.converters

import androidx.room.TypeConverter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.veltatia.database.model.FollowStatus
import com.veltatia.database.model.MessageStatus
import com.veltatia.database.model.MessageType
import com.veltatia.database.model.PostStatus

/**
 * Room 类型转换器
 */
class Converters {
    private val moshi = Moshi.Builder().build()

    // List<String> ↔ String
    @TypeConverter
    fun fromStringList(value: List<String>?): String? {
        if (value == null) return null
        val type = Types.newParameterizedType(List::class.java, String::class.java)
        return moshi.adapter<List<String>>(type).toJson(value)
    }

    @TypeConverter
    fun toStringList(value: String?): List<String> {
        // A null or empty column reads back as an empty list, so a null list that fromStringList
        // stored as null comes back empty, not null.
        if (value.isNullOrEmpty()) return emptyList()
        val type = Types.newParameterizedType(List::class.java, String::class.java)
        return moshi.adapter<List<String>>(type).fromJson(value) ?: emptyList()
    }

    // List<Long> ↔ String
    @TypeConverter
    fun fromLongList(value: List<Long>?): String? {
        if (value == null) return null
        // The boxed java.lang.Long is named because Kotlin's Long::class.java resolves to the
        // primitive long, which cannot be a List element type.
        val type = Types.newParameterizedType(List::class.java, java.lang.Long::class.java)
        return moshi.adapter<List<Long>>(type).toJson(value)
    }

    @TypeConverter
    fun toLongList(value: String?): List<Long> {
        if (value.isNullOrEmpty()) return emptyList()
        val type = Types.newParameterizedType(List::class.java, java.lang.Long::class.java)
        return moshi.adapter<List<Long>>(type).fromJson(value) ?: emptyList()
    }

    // MessageType ↔ String
    @TypeConverter
    fun fromMessageType(value: MessageType): String = value.name

    /**
     * valueOf throws IllegalArgumentException for a name the enum lacks, so renaming a constant
     * breaks reading rows stored under the old name.
     */
    @TypeConverter
    fun toMessageType(value: String): MessageType = MessageType.valueOf(value)

    // MessageStatus ↔ String
    @TypeConverter
    fun fromMessageStatus(value: MessageStatus): String = value.name

    @TypeConverter
    fun toMessageStatus(value: String): MessageStatus = MessageStatus.valueOf(value)

    // PostStatus ↔ String
    @TypeConverter
    fun fromPostStatus(value: PostStatus): String = value.name

    @TypeConverter
    fun toPostStatus(value: String): PostStatus = PostStatus.valueOf(value)

    // FollowStatus ↔ String
    @TypeConverter
    fun fromFollowStatus(value: FollowStatus): String = value.name

    @TypeConverter
    fun toFollowStatus(value: String): FollowStatus = FollowStatus.valueOf(value)

    // Boolean ↔ Int
    @TypeConverter
    fun fromBoolean(value: Boolean): Int = if (value) 1 else 0

    /**
     * Only 1 reads as true; any other integer, such as 2, reads as false.
     */
    @TypeConverter
    fun toBoolean(value: Int): Boolean = value == 1
}
