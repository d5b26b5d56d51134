/*
 * Keeps posts in an in-memory list that backs every PostRepository call, so data lives only as
 * long as this instance. Reads filter or copy that list, while writes locate a post by postId and
 * replace it in place with a modified copy of the Post. Most writes throw IllegalArgumentException
 * when no post matches. deleteReportedPost only succeeds after reportPost has flagged the same
 * post.
 */
package com.veltatia.create.repository

import com.veltatia.database.model.Post
import com.veltatia.database.model.PostStatus
import com.veltatia.database.repository.PostRepository

/**
 * 简单的PostRepository实现
 */
class SimplePostRepository : PostRepository {
    
    /**
     * Insertion order is kept; savePost replaces by postId rather than appending, so adding
     * through it never creates a second entry with the same id.
     */
    private val mockPosts = mutableListOf<Post>()
    
    override suspend fun getPostById(postId: String): Post? {
        return mockPosts.find { it.postId == postId }
    }
    
    override suspend fun getPostsByAuthor(authorId: String): List<Post> {
        return mockPosts.filter { it.authorId == authorId }
    }
    
    override suspend fun getAllPosts(): List<Post> {
        // Returns a snapshot copy, so later saves or deletes do not change a list already handed
        // out.
        return mockPosts.toList()
    }
    
    override suspend fun savePost(post: Post) {
        // Upsert: an existing id is replaced at the same position, keeping list order, and a new
        // id is appended at the end.
        val index = mockPosts.indexOfFirst { it.postId == post.postId }
        if (index >= 0) {
            mockPosts[index] = post
        } else {
            mockPosts.add(post)
        }
    }
    
    /**
     * Unlike savePost, this refuses unknown ids instead of inserting them.
     */
    override suspend fun updatePost(post: Post) {
        val index = mockPosts.indexOfFirst { it.postId == post.postId }
        if (index >= 0) {
            mockPosts[index] = post
        } else {
            throw IllegalArgumentException("帖子不存在")
        }
    }
    
    override suspend fun deletePost(postId: String) {
        // removeIf drops every match and returns whether anything was removed, which decides the
        // exception.
        val removed = mockPosts.removeIf { it.postId == postId }
        if (!removed) {
            throw IllegalArgumentException("帖子不存在")
        }
    }
    
    override suspend fun getPostsBySect(sect: String): List<Post> {
        return mockPosts.filter { it.gameSect == sect }
    }
    
    override suspend fun getPostsByRegionAndServer(region: String, server: String): List<Post> {
        return mockPosts.filter { it.gameRegion == region && it.gameServer == server }
    }
    
    override suspend fun getPostsByBodyType(bodyType: String): List<Post> {
        return mockPosts.filter { it.gameBodyType == bodyType }
    }
    
    override suspend fun getPostsByPlayStyle(playStyle: String): List<Post> {
        return mockPosts.filter { it.gamePlayStyle == playStyle }
    }
    
    override suspend fun getPostsByFilters(
        sect: String?,
        region: String?,
        server: String?,
        bodyType: String?,
        playStyle: String?
    ): List<Post> {
        // A null argument means no constraint on that field; for example, sect "A" with all others
        // null returns every post whose gameSect is "A", and all nulls return every post.
        return mockPosts.filter { post ->
            (sect == null || post.gameSect == sect) &&
            (region == null || post.gameRegion == region) &&
            (server == null || post.gameServer == server) &&
            (bodyType == null || post.gameBodyType == bodyType) &&
            (playStyle == null || post.gamePlayStyle == playStyle)
        }
    }
    
    override suspend fun likePost(postId: String) {
        val index = mockPosts.indexOfFirst { it.postId == postId }
        if (index >= 0) {
            val post = mockPosts[index]
            mockPosts[index] = post.copy(likeCount = post.likeCount + 1)
        } else {
            throw IllegalArgumentException("帖子不存在")
        }
    }
    
    override suspend fun unlikePost(postId: String) {
        val index = mockPosts.indexOfFirst { it.postId == postId }
        if (index >= 0) {
            val post = mockPosts[index]
            // Clamped at zero, so unliking a post with 0 likes computes -1 and stores 0.
            mockPosts[index] = post.copy(likeCount = maxOf(0, post.likeCount - 1))
        } else {
            throw IllegalArgumentException("帖子不存在")
        }
    }
    
    override suspend fun incrementCommentCount(postId: String) {
        val index = mockPosts.indexOfFirst { it.postId == postId }
        if (index >= 0) {
            val post = mockPosts[index]
            mockPosts[index] = post.copy(commentCount = post.commentCount + 1)
        } else {
            throw IllegalArgumentException("帖子不存在")
        }
    }
    
    override suspend fun decrementCommentCount(postId: String) {
        val index = mockPosts.indexOfFirst { it.postId == postId }
        if (index >= 0) {
            val post = mockPosts[index]
            // Same zero floor as unlikePost: a count of 0 stays 0.
            mockPosts[index] = post.copy(commentCount = maxOf(0, post.commentCount - 1))
        } else {
            throw IllegalArgumentException("帖子不存在")
        }
    }
    
    override suspend fun reportPost(postId: String, reason: String) {
        val index = mockPosts.indexOfFirst { it.postId == postId }
        if (index >= 0) {
            val post = mockPosts[index]
            // Only sets the flag; reporting an already reported post leaves it true and changes
            // nothing else.
            mockPosts[index] = post.copy(isReported = true)
        } else {
            throw IllegalArgumentException("帖子不存在")
        }
    }
    
    override suspend fun deleteReportedPost(postId: String) {
        // Both conditions must hold, so a post with this id that was never reported is kept and
        // triggers the exception.
        val index = mockPosts.indexOfFirst { it.postId == postId && it.isReported }
        if (index >= 0) {
            mockPosts.removeAt(index)
        } else {
            throw IllegalArgumentException("帖子不存在或未被举报")
        }
    }
    
    override suspend fun getDraftsByAuthor(authorId: String): List<Post> {
        return mockPosts.filter { 
            it.authorId == authorId && it.status == PostStatus.DRAFT 
        }
    }
    
    override suspend fun getDraftCount(authorId: String): Int {
        // Counts exactly the posts getDraftsByAuthor would return.
        return mockPosts.count { 
            it.authorId == authorId && it.status == PostStatus.DRAFT 
        }
    }
    
    override suspend fun deleteDraft(postId: String) {
        // Removes by id regardless of status and does nothing when no post matches, unlike
        // deletePost.
        mockPosts.removeIf { it.postId == postId }
    }
    
    /**
     * Not an override, so callers need a SimplePostRepository reference rather than the
     * PostRepository interface.
     */
    suspend fun incrementViewCount(postId: String) {
        val index = mockPosts.indexOfFirst { it.postId == postId }
        if (index >= 0) {
            val post = mockPosts[index]
            mockPosts[index] = post.copy(viewCount = post.viewCount + 1)
        } else {
            throw IllegalArgumentException("帖子不存在")
        }
    }
}
