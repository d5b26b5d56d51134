/*
 * Keeps posts in an in-memory list, seeded with five sample published posts when the object is
 * built, and answers the PostRepository calls from that list. Every method first suspends with
 * delay, 200 ms for the two sorted listings and 100 ms otherwise, and then reads or rewrites the
 * list. Writes find a post by postId with indexOfFirst and put a new Post (often made with copy)
 * into the same slot, so list order stays as inserted. Removal is mostly soft: isDeleted and
 * PostStatus.DELETED are set, and every read method filters those posts out. Nothing is persisted,
 * so all changes are lost with the instance.
 */
package com.veltatia.home.repository

import com.veltatia.database.model.Post
import com.veltatia.database.model.PostStatus
import com.veltatia.database.repository.PostRepository
import kotlinx.coroutines.delay

/**
 * 帖子仓库实现类
 *
 * 提供帖子数据的访问和操作方法
 * 包含模拟数据用于开发和测试
 */
class PostRepositoryImpl : PostRepository {
    
    // 数据存储
    private val posts = mutableListOf<Post>()
    
    /**
     * Runs at construction, so every new instance starts from the same five sample posts and no
     * earlier changes.
     */
    init {
        // 初始化模拟数据
        initializeMockData()
    }
    
    /**
     * 初始化模拟数据
     */
    private fun initializeMockData() {
        // Times are offsets from the moment of construction, for example post_001 has createdAt =
        // now − 86400000 ms (24 h) and post_005 now − 432000000 ms (5 days), so newest-first
        // sorting yields post_001 through post_005 in order.
        val mockPosts = listOf(
            Post(
                postId = "post_001",
                authorId = "user_001",
                title = "寻找PVP队友",
                content = "我是纯阳成男，主玩PVP，寻找一起打竞技场的队友。",
                imageUrls = listOf("https://example.com/image1.jpg"),
                gameSect = "纯阳",
                gameRegion = "电信区",
                gameServer = "双梦",
                gameBodyType = "成男",
                gamePlayStyle = "PVP",
                lookingFor = "队友",
                contactPreference = "游戏内",
                likeCount = 5,
                commentCount = 3,
                viewCount = 100,
                isDeleted = false,
                isReported = false,
                status = PostStatus.PUBLISHED,
                createdAt = System.currentTimeMillis() - 86400000, // 昨天
                updatedAt = System.currentTimeMillis() - 43200000  // 12小时前
            ),
            Post(
                postId = "post_002",
                authorId = "user_002",
                title = "七秀萝莉找情缘",
                content = "七秀萝莉，PVE玩家，想找个能一起打副本的情缘。",
                imageUrls = listOf("https://example.com/image2.jpg", "https://example.com/image3.jpg"),
                gameSect = "七秀",
                gameRegion = "网通区",
                gameServer = "纵月",
                gameBodyType = "萝莉",
                gamePlayStyle = "PVE",
                lookingFor = "情缘",
                contactPreference = "微信",
                likeCount = 12,
                commentCount = 8,
                viewCount = 250,
                isDeleted = false,
                isReported = false,
                status = PostStatus.PUBLISHED,
                createdAt = System.currentTimeMillis() - 172800000, // 2天前
                updatedAt = System.currentTimeMillis() - 86400000   // 1天前
            ),
            Post(
                postId = "post_003",
                authorId = "user_003",
                title = "天策成男找亲友",
                content = "天策成男，平时喜欢PVX，想找一起做日常、挖宝的亲友。",
                imageUrls = emptyList(),
                gameSect = "天策",
                gameRegion = "电信区",
                gameServer = "唯我独尊",
                gameBodyType = "成男",
                gamePlayStyle = "PVX",
                lookingFor = "亲友",
                contactPreference = "QQ",
                likeCount = 3,
                commentCount = 1,
                viewCount = 50,
                isDeleted = false,
                isReported = false,
                status = PostStatus.PUBLISHED,
                createdAt = System.currentTimeMillis() - 259200000, // 3天前
                updatedAt = null
            ),
            Post(
                postId = "post_004",
                authorId = "user_004",
                title = "少林正太找队友",
                content = "少林正太，主玩PVP，想找个固定队友一起打竞技场。",
                imageUrls = listOf("https://example.com/image4.jpg"),
                gameSect = "少林",
                gameRegion = "双线区",
                gameServer = "天鹅坪",
                gameBodyType = "正太",
                gamePlayStyle = "PVP",
                lookingFor = "队友",
                contactPreference = "游戏内",
                likeCount = 7,
                commentCount = 4,
                viewCount = 120,
                isDeleted = false,
                isReported = false,
                status = PostStatus.PUBLISHED,
                createdAt = System.currentTimeMillis() - 345600000, // 4天前
                updatedAt = System.currentTimeMillis() - 172800000  // 2天前
            ),
            Post(
                postId = "post_005",
                authorId = "user_005",
                title = "万花成女找情缘",
                content = "万花成女，PVE玩家，想找个能一起打本、看风景的情缘。",
                imageUrls = listOf("https://example.com/image5.jpg", "https://example.com/image6.jpg", "https://example.com/image7.jpg"),
                gameSect = "万花",
                gameRegion = "电信区",
                gameServer = "双梦",
                gameBodyType = "成女",
                gamePlayStyle = "PVE",
                lookingFor = "情缘",
                contactPreference = "微信",
                likeCount = 15,
                commentCount = 10,
                viewCount = 300,
                isDeleted = false,
                isReported = false,
                status = PostStatus.PUBLISHED,
                createdAt = System.currentTimeMillis() - 432000000, // 5天前
                updatedAt = System.currentTimeMillis() - 216000000  // 2.5天前
            )
        )
        posts.addAll(mockPosts)
    }
    
    /**
     * Returns null both for an unknown id and for a soft-deleted post, so callers cannot tell the
     * two apart.
     */
    override suspend fun getPostById(postId: String): Post? {
        // 模拟网络请求延迟
        delay(100)
        return posts.find { it.postId == postId && !it.isDeleted }
    }
    
    /**
     * Result keeps list order rather than sorting by time, unlike getAllPosts.
     */
    override suspend fun getPostsByAuthor(authorId: String): List<Post> {
        delay(100)
        return posts.filter { it.authorId == authorId && !it.isDeleted }
    }
    
    /**
     * Soft-deleted posts are dropped before sorting, and the newest createdAt comes first.
     */
    override suspend fun getAllPosts(): List<Post> {
        delay(200)
        return posts.filter { !it.isDeleted }
            .sortedByDescending { it.createdAt }
    }
    
    /**
     * Acts as an upsert: an existing id is overwritten in place, even if that post was
     * soft-deleted, so saving with isDeleted = false makes it visible again, and a new id is
     * appended at the end.
     */
    override suspend fun savePost(post: Post) {
        delay(100)
        val index = posts.indexOfFirst { it.postId == post.postId }
        if (index != -1) {
            posts[index] = post
        } else {
            posts.add(post)
        }
    }
    
    /**
     * Unlike savePost, an unknown id is silently ignored and nothing is added.
     */
    override suspend fun updatePost(post: Post) {
        delay(100)
        val index = posts.indexOfFirst { it.postId == post.postId }
        if (index != -1) {
            posts[index] = post
        }
    }
    
    /**
     * The post stays in the list with a fresh updatedAt, so later like, comment or report calls
     * still find and change it, but no read method returns it.
     */
    override suspend fun deletePost(postId: String) {
        delay(100)
        val index = posts.indexOfFirst { it.postId == postId }
        if (index != -1) {
            posts[index] = posts[index].copy(
                isDeleted = true,
                updatedAt = System.currentTimeMillis(),
                status = PostStatus.DELETED
            )
        }
    }
    
    /**
     * The match is exact string equality, with no trimming or case folding, and the result keeps
     * list order.
     */
    override suspend fun getPostsBySect(sect: String): List<Post> {
        delay(100)
        return posts.filter { it.gameSect == sect && !it.isDeleted }
    }
    
    /**
     * A post must match both region and server, for example "电信区" with "双梦" picks post_001 and
     * post_005 from the sample data.
     */
    override suspend fun getPostsByRegionAndServer(region: String, server: String): List<Post> {
        delay(100)
        return posts.filter { 
            it.gameRegion == region && it.gameServer == server && !it.isDeleted 
        }
    }
    
    override suspend fun getPostsByBodyType(bodyType: String): List<Post> {
        delay(100)
        return posts.filter { it.gameBodyType == bodyType && !it.isDeleted }
    }
    
    override suspend fun getPostsByPlayStyle(playStyle: String): List<Post> {
        delay(100)
        return posts.filter { it.gamePlayStyle == playStyle && !it.isDeleted }
    }
    
    /**
     * A null argument means no constraint for that field; an empty string is compared literally
     * and only matches posts whose field is empty. For example sect = null, region = "电信区",
     * playStyle = "PVE" and the rest null leave only post_005 of the sample posts.
     */
    override suspend fun getPostsByFilters(
        sect: String?,
        region: String?,
        server: String?,
        bodyType: String?,
        playStyle: String?
    ): List<Post> {
        delay(200)
        return posts.filter { post ->
            !post.isDeleted &&
            (sect == null || post.gameSect == sect) &&
            (region == null || post.gameRegion == region) &&
            (server == null || post.gameServer == server) &&
            (bodyType == null || post.gameBodyType == bodyType) &&
            (playStyle == null || post.gamePlayStyle == playStyle)
        }.sortedByDescending { it.createdAt }
    }
    
    /**
     * There is no record of who liked a post, so repeated calls keep adding one each, and
     * soft-deleted posts are counted too, because the index search does not check isDeleted.
     */
    override suspend fun likePost(postId: String) {
        delay(100)
        val index = posts.indexOfFirst { it.postId == postId }
        if (index != -1) {
            val post = posts[index]
            posts[index] = post.copy(
                likeCount = post.likeCount + 1,
                updatedAt = System.currentTimeMillis()
            )
        }
    }
    
    /**
     * The count is clamped at zero, so unliking a post with likeCount 0 leaves it at 0 but still
     * updates updatedAt.
     */
    override suspend fun unlikePost(postId: String) {
        delay(100)
        val index = posts.indexOfFirst { it.postId == postId }
        if (index != -1) {
            val post = posts[index]
            posts[index] = post.copy(
                likeCount = maxOf(0, post.likeCount - 1),
                updatedAt = System.currentTimeMillis()
            )
        }
    }
    
    /**
     * Like likePost, this finds soft-deleted posts as well and adds one per call with no check on
     * duplicates.
     */
    override suspend fun incrementCommentCount(postId: String) {
        delay(100)
        val index = posts.indexOfFirst { it.postId == postId }
        if (index != -1) {
            val post = posts[index]
            posts[index] = post.copy(
                commentCount = post.commentCount + 1,
                updatedAt = System.currentTimeMillis()
            )
        }
    }
    
    /**
     * Clamped at zero in the same way as unlikePost, for example commentCount 1 goes to 0 and a
     * further call keeps it at 0.
     */
    override suspend fun decrementCommentCount(postId: String) {
        delay(100)
        val index = posts.indexOfFirst { it.postId == postId }
        if (index != -1) {
            val post = posts[index]
            posts[index] = post.copy(
                commentCount = maxOf(0, post.commentCount - 1),
                updatedAt = System.currentTimeMillis()
            )
        }
    }
    
    /**
     * Reporting does not hide the post, since read methods only filter on isDeleted; a second
     * report replaces the earlier reason.
     */
    override suspend fun reportPost(postId: String, reason: String) {
        delay(100)
        val index = posts.indexOfFirst { it.postId == postId }
        if (index != -1) {
            posts[index] = posts[index].copy(
                isReported = true,
                reportReason = reason,
                updatedAt = System.currentTimeMillis()
            )
        }
    }
    
    /**
     * Same effect as deletePost but also forces isReported to true; reportReason is left as it
     * was, so it stays null for a post that was never reported.
     */
    override suspend fun deleteReportedPost(postId: String) {
        delay(100)
        // 软删除被举报的帖子
        val index = posts.indexOfFirst { it.postId == postId }
        if (index != -1) {
            posts[index] = posts[index].copy(
                isDeleted = true,
                isReported = true,
                status = PostStatus.DELETED,
                updatedAt = System.currentTimeMillis()
            )
        }
    }
    
    /**
     * Only posts saved with PostStatus.DRAFT match, and the sample data has none, so this stays
     * empty until a draft is saved through savePost.
     */
    override suspend fun getDraftsByAuthor(authorId: String): List<Post> {
        delay(100)
        return posts.filter { 
            it.authorId == authorId && it.status == PostStatus.DRAFT && !it.isDeleted 
        }
    }
    
    /**
     * Uses the same predicate as getDraftsByAuthor, so the count always equals the size of that
     * list at the same moment.
     */
    override suspend fun getDraftCount(authorId: String): Int {
        delay(100)
        return posts.count { 
            it.authorId == authorId && it.status == PostStatus.DRAFT && !it.isDeleted 
        }
    }
    
    /**
     * The entry is taken out of the list entirely, so every later lookup, counter or report call
     * on this id finds nothing and does nothing.
     */
    override suspend fun deleteDraft(postId: String) {
        delay(100)
        // 完全删除草稿
        posts.removeAll { it.postId == postId }
    }
}
