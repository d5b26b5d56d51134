/*
 * Sends a new comment or reply for a post and, when the server accepts it, patches local state
 * instead of reloading. The request runs in the caller's coroutine context, and only the state
 * writes switch to Dispatchers.Main. The post's comment count goes up by one. The returned comment
 * is either appended to the top-level list or attached as a reply to its matching top-level
 * comment. A failed response or missing data leaves state unchanged, and a thrown exception ends
 * the call silently.
 */
package com.veltatia.home.viewmodel

import com.veltatia.retrofit.service.bean.CommentReply
import com.veltatia.retrofit.service.bean.CreateCommentRequest
import com.veltatia.retrofit.service.bean.PostResponse

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun PostDetailViewModel.sendComment(
    content: String,
    parentId: Long?,
    postId: String
) {
    try {
        // A null parentId means a top-level comment; a non-null one makes it a reply.
        val request = CreateCommentRequest(content, parentId)

        val response = postService.createComment(postId, request)

        if (response.isSuccess) {
            response.data?.let { comment ->
                val newComment = comment.copy(replies = comment.replies ?: emptyList())
                withContext(Dispatchers.Main) {
                    _post.value?.let { currentPost ->
                        val updatedPost = PostResponse(
                            id = currentPost.id,
                            title = currentPost.title,
                            content = currentPost.content,
                            summary = currentPost.summary,
                            coverImageUrl = currentPost.coverImageUrl,
                            viewCount = currentPost.viewCount,
                            likeCount = currentPost.likeCount,
                            commentCount = currentPost.commentCount + 1,
                            status = currentPost.status,
                            visibility = currentPost.visibility,
                            isTop = currentPost.isTop,
                            publishedAt = currentPost.publishedAt,
                            author = currentPost.author,
                            faction = currentPost.faction,
                            region = currentPost.region,
                            server = currentPost.server,
                            bodyType = currentPost.bodyType,
                            gameplay = currentPost.gameplay,
                            target = currentPost.target,
                            contactDetail = currentPost.contactDetail,
                            imageUrls = currentPost.imageUrls,
                            imageUrlList = currentPost.imageUrlList ?: emptyList(),
                            tagList = currentPost.tagList ?: emptyList(),
                            liked = currentPost.liked,
                            favorited = currentPost.favorited,
                            favoriteCount = currentPost.favoriteCount,
                            followed = currentPost.followed,
                            followMe = currentPost.followMe,
                            createdAt = currentPost.createdAt,
                            updatedAt = currentPost.updatedAt,
                            userId = currentPost.userId
                        )
                        _post.value = updatedPost
                    }
                    if (parentId == null) {
                        // A null comment list is treated as empty, so the first top-level comment
                        // yields a one-element list.
                        _comments.value = (_comments.value ?: emptyList()) + newComment
                    } else {
                        val rootId = newComment.rootId
                        // Any top-level comment whose id equals the new reply's rootId or its
                        // parentId receives the reply. If the list is null it stays null, and if
                        // nothing matches, the reply does not appear locally.
                        _comments.value = _comments.value?.map { existing ->
                            if ((rootId != null && existing.id == rootId) ||
                                (parentId != null && existing.id == parentId)
                            ) {
                                // For example, a match with replyCount 2 becomes 3, and the reply
                                // is copied field by field into a CommentReply appended to its
                                // replies.
                                existing.copy(
                                    replyCount = existing.replyCount + 1,
                                    replies = (existing.replies ?: emptyList()) + CommentReply(
                                        id = newComment.id,
                                        userId = newComment.userId,
                                        content = newComment.content,
                                        createdAt = newComment.createdAt,
                                        author = newComment.author,
                                        rootId = newComment.rootId,
                                        replyToUserId = newComment.replyToUserId,
                                        replyToUser = newComment.replyToUser
                                    )
                                )
                            } else {
                                existing
                            }
                        }
                    }
                }
            }
        }
    } catch (e: Exception) {
        // Send failures are ignored
    }
}
