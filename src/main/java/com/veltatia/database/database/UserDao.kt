package com.veltatia.database.database

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.veltatia.database.model.User

/**
 * 用户 DAO
 */
@Dao
interface UserDao {
    
    /**
     * 获取所有用户
     */
    @Query("SELECT * FROM users ORDER BY createdAt DESC")
    suspend fun getAll(): List<User>
    
    /**
     * 按ID获取用户
     */
    @Query("SELECT * FROM users WHERE id = :userId")
    suspend fun getById(userId: String): User?
    
    /**
     * 按手机号获取用户
     */
    @Query("SELECT * FROM users WHERE phoneNumber = :phoneNumber LIMIT 1")
    suspend fun getByPhoneNumber(phoneNumber: String): User?
    
    /**
     * 按昵称获取用户
     */
    @Query("SELECT * FROM users WHERE nickname = :nickname LIMIT 1")
    suspend fun getByNickname(nickname: String): User?
    
    /**
     * 按派别筛选用户
     */
    @Query("SELECT * FROM users WHERE sect = :sect")
    suspend fun getBySect(sect: String): List<User>
    
    /**
     * 按大区和区服筛选用户
     */
    @Query("SELECT * FROM users WHERE region = :region AND server = :server")
    suspend fun getByRegionAndServer(region: String, server: String): List<User>
    
    /**
     * 获取多个用户
     */
    @Query("SELECT * FROM users WHERE id IN (:userIds)")
    suspend fun getByIds(userIds: List<String>): List<User>
    
    /**
     * 插入用户
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(user: User)
    
    /**
     * 批量插入用户
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(users: List<User>)
    
    /**
     * 删除用户
     */
    @Delete
    suspend fun delete(user: User)
    
    /**
     * 按ID删除用户
     */
    @Query("DELETE FROM users WHERE id = :userId")
    suspend fun deleteById(userId: String)
    
    /**
     * 删除所有用户
     */
    @Query("DELETE FROM users")
    suspend fun deleteAll()
    
    /**
     * 更新用户
     */
    @Update
    suspend fun update(user: User)
}
