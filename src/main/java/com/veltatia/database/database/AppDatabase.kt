/*
 * Declares the Room database over six entity tables, with Converters applied to all of them, and
 * hands out one shared instance through getInstance, from which callers obtain the DAOs.
 * fallbackToDestructiveMigration is set and no migrations are added, so raising version drops and
 * recreates the tables and loses stored rows.
 */
package com.veltatia.database.database

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import com.veltatia.database.converters.Converters
import com.veltatia.database.model.ChatMessage
import com.veltatia.database.model.Conversation
import com.veltatia.database.model.FollowRelationship
import com.veltatia.database.model.Message
import com.veltatia.database.model.Post
import com.veltatia.database.model.User

/**
 * Room 数据库
 */
@Database(
    entities = [
        User::class,
        Message::class,
        FollowRelationship::class,
        Post::class,
        ChatMessage::class,
        Conversation::class,
    ],
    version = 2,
    exportSchema = false
)
@TypeConverters(Converters::class)
abstract class AppDatabase : RoomDatabase() {

    abstract fun userDao(): UserDao
    abstract fun messageDao(): MessageDao
    abstract fun followRelationshipDao(): FollowRelationshipDao
    abstract fun postDao(): PostDao
    abstract fun chatMessageDao(): ChatMessageDao
    abstract fun conversationDao(): ConversationDao

    companion object {
        private const val DATABASE_NAME = "pig_ice_cream_db"

        @Volatile
        private var INSTANCE: AppDatabase? = null

        /**
         * 获取数据库单例
         */
        fun getInstance(context: Context): AppDatabase {
            // The unlocked volatile read skips the lock once the database is built. The second
            // check inside synchronized stops two threads from each building one.
            return INSTANCE ?: synchronized(this) {
                // applicationContext keeps the static instance from holding on to an Activity
                // context.
                INSTANCE ?: Room.databaseBuilder(
                    context.applicationContext,
                    AppDatabase::class.java,
                    DATABASE_NAME
                )
                    .fallbackToDestructiveMigration()
                    .build().also { INSTANCE = it }
            }
        }
    }
}
