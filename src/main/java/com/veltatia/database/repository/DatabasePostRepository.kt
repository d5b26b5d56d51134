/*
 * Implements PostRepository against the database returned by AppDatabase.getInstance, mostly by
 * passing each query straight to PostDao. Single-post writes (like counts, comment counts,
 * reports, soft deletes) follow one pattern: load the post by id, build a copy with the changed
 * fields and a fresh updatedAt, and write it back through update, so a missing id makes them do
 * nothing and report no error. savePost also uses UserDao so an author row is in place before the
 * post is inserted. One shared instance comes from getInstance, and constructing it opens the
 * database through AppUtils.app.
 */
package com.veltatia.database.repository

import com.veltatia.database.database.AppDatabase
import com.veltatia.database.database.PostDao
import com.veltatia.database.database.UserDao
import com.veltatia.database.model.Post
import com.veltatia.database.model.PostStatus
import com.veltatia.database.model.User
import com.veltatia.utils.AppUtils

/**
 * 数据库实现的帖子仓库
 */
class DatabasePostRepository private constructor() : PostRepository {

    /**
     * The database is opened once per repository, and both DAOs below come from this same
     * instance, so posts and users share it.
     */
    private val db = AppDatabase.getInstance(AppUtils.app)
    private val postDao: PostDao = db.postDao()
    private val userDao: UserDao = db.userDao()

    override suspend fun getPostById(postId: String): Post? {
        return postDao.getById(postId)
    }

    override suspend fun getPostsByAuthor(authorId: String): List<Post> {
        return postDao.getByAuthor(authorId)
    }

    override suspend fun getAllPosts(): List<Post> {
        // The fallback branch of getPostsByFilters filters this list in memory, so any post this
        // query leaves out is also absent from those results.
        return postDao.getAllActive()
    }

    override suspend fun savePost(post: Post) {
        // 确保作者用户存在
        val existingUser = userDao.getById(post.authorId)
        if (existingUser == null) {
            // 创建默认用户，使用 authorId 填充默认字段
            val now = System.currentTimeMillis()
            // When no user row exists for authorId, a placeholder user is inserted before the
            // post, so every saved post has an author row. The id, the nickname and the game
            // fields are all taken from the post; phone and password stay empty.
            val defaultUser = User(
                userId = post.authorId,
                phoneNumber = "",
                passwordHash = "",
                nickname = post.authorId,
                gameSect = post.gameSect,
                gameRegion = post.gameRegion,
                gameServer = post.gameServer,
                gameBodyType = post.gameBodyType,
                gamePlayStyle = post.gamePlayStyle,
                createdAt = now,
                updatedAt = now
            )
            userDao.insert(defaultUser)
        }
        postDao.insert(post)
    }

    override suspend fun updatePost(post: Post) {
        postDao.update(post)
    }

    override suspend fun deletePost(postId: String) {
        // If no post has this id, the method returns without writing anything.
        val post = postDao.getById(postId)
        if (post != null) {
            // 软删除
            val deletedPost = post.copy(
                isDeleted = true,
                status = PostStatus.DELETED,
                updatedAt = System.currentTimeMillis()
            )
            // The row is kept and only isDeleted, status and updatedAt change, so getPostById
            // still returns it afterwards.
            postDao.update(deletedPost)
        }
    }

    override suspend fun getPostsBySect(sect: String): List<Post> {
        return postDao.getBySect(sect)
    }

    override suspend fun getPostsByRegionAndServer(region: String, server: String): List<Post> {
        return postDao.getByRegionAndServer(region, server)
    }

    override suspend fun getPostsByBodyType(bodyType: String): List<Post> {
        return postDao.getByBodyType(bodyType)
    }

    override suspend fun getPostsByPlayStyle(playStyle: String): List<Post> {
        return postDao.getByPlayStyle(playStyle)
    }

    override suspend fun getPostsByFilters(
        sect: String?,
        region: String?,
        server: String?,
        bodyType: String?,
        playStyle: String?
    ): List<Post> {
        return when {
            // Only when all five filters are non-null does the query run entirely in the DAO with
            // every condition.
            sect != null && region != null && server != null && bodyType != null && playStyle != null -> {
                postDao.getByAllFilters(sect, region, server, bodyType, playStyle)
            }
            // With region or server given beside the other three, the filtering below applies it.
            sect != null && bodyType != null && playStyle != null && region == null && server == null -> {
                postDao.getByFilters(sect, bodyType, playStyle)
            }
            else -> {
                // 如果没有足够的筛选条件，返回所有帖子
                // 并根据可用筛选条件进行过滤
                val allPosts = getAllPosts()
                // A null filter matches every post. For example, sect "A" and region "R" with the
                // rest null reach this branch and keep only posts whose gameSect is "A" and
                // gameRegion is "R"; with all five null the whole list from getAllPosts comes back
                // unchanged.
                allPosts.filter { post ->
                    (sect == null || post.gameSect == sect) &&
                    (region == null || post.gameRegion == region) &&
                    (server == null || post.gameServer == server) &&
                    (bodyType == null || post.gameBodyType == bodyType) &&
                    (playStyle == null || post.gamePlayStyle == playStyle)
                }
            }
        }
    }

    override suspend fun likePost(postId: String) {
        val post = postDao.getById(postId)
        if (post != null) {
            // Nothing records who liked a post, so each call adds one, including repeated calls
            // for the same post.
            val updatedPost = post.copy(
                likeCount = post.likeCount + 1,
                updatedAt = System.currentTimeMillis()
            )
            postDao.update(updatedPost)
        }
    }

    override suspend fun unlikePost(postId: String) {
        val post = postDao.getById(postId)
        if (post != null) {
            // The count is clamped at zero: a likeCount of 0 gives maxOf(0, -1) = 0 rather than
            // -1.
            val updatedPost = post.copy(
                likeCount = maxOf(0, post.likeCount - 1),
                updatedAt = System.currentTimeMillis()
            )
            postDao.update(updatedPost)
        }
    }

    override suspend fun incrementCommentCount(postId: String) {
        val post = postDao.getById(postId)
        if (post != null) {
            val updatedPost = post.copy(
                commentCount = post.commentCount + 1,
                updatedAt = System.currentTimeMillis()
            )
            postDao.update(updatedPost)
        }
    }

    override suspend fun decrementCommentCount(postId: String) {
        val post = postDao.getById(postId)
        if (post != null) {
            // The same zero floor applies here, so an extra decrement on a post with no comments
            // leaves commentCount at 0.
            val updatedPost = post.copy(
                commentCount = maxOf(0, post.commentCount - 1),
                updatedAt = System.currentTimeMillis()
            )
            postDao.update(updatedPost)
        }
    }

    override suspend fun reportPost(postId: String, reason: String) {
        val post = postDao.getById(postId)
        if (post != null) {
            // Reporting an already reported post overwrites the earlier reason with the new one.
            val updatedPost = post.copy(
                isReported = true,
                reportReason = reason,
                updatedAt = System.currentTimeMillis()
            )
            postDao.update(updatedPost)
        }
    }

    override suspend fun deleteReportedPost(postId: String) {
        val post = postDao.getById(postId)
        // Posts that were never reported are left untouched, so this cannot soft-delete an
        // arbitrary post; the change it makes matches deletePost.
        if (post != null && post.isReported) {
            val deletedPost = post.copy(
                isDeleted = true,
                status = PostStatus.DELETED,
                updatedAt = System.currentTimeMillis()
            )
            postDao.update(deletedPost)
        }
    }

    override suspend fun getDraftsByAuthor(authorId: String): List<Post> {
        return postDao.getDraftsByAuthor(authorId)
    }

    override suspend fun getDraftCount(authorId: String): Int {
        return postDao.getDraftCount(authorId)
    }

    override suspend fun deleteDraft(postId: String) {
        // Unlike deletePost, this skips the read-copy-update step and hands the id straight to the
        // DAO.
        postDao.deleteDraftById(postId)
    }

    companion object {
        /**
         * Volatile makes a reference written inside the lock visible to threads that read INSTANCE
         * without taking it.
         */
        @Volatile
        private var INSTANCE: DatabasePostRepository? = null

        fun getInstance(): DatabasePostRepository {
            // The first check avoids locking once an instance exists; the second check inside the
            // lock stops two threads that both saw null from each building their own repository.
            return INSTANCE ?: synchronized(this) {
                INSTANCE ?: DatabasePostRepository().also { INSTANCE = it }
            }
        }
    }
}
