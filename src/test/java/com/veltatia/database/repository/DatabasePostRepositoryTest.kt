/*
 * Drives the post repository singleton against the app database under Robolectric. Drafts and
 * published posts are saved through the same savePost, then read back by author, by id and by
 * filter, and counted. The database is not cleared between tests, so each test uses its own author
 * and post ids, and any query over all posts is narrowed by author before comparing.
 */
package com.veltatia.database.repository

import android.app.Application
import com.veltatia.database.database.AppDatabase
import com.veltatia.database.model.Post
import com.veltatia.database.model.PostStatus
import com.veltatia.utils.AppUtils
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DatabasePostRepositoryTest {

    @Before
    fun setUp() {
        AppUtils.init(RuntimeEnvironment.getApplication())
    }

    /**
     * Every post gets the same sect, body type and play style, so the filter test only has to vary
     * region and server. createdAt and updatedAt both take at, which sets the order of the
     * newest-first lists.
     */
    private fun post(id: String, author: String, status: PostStatus, at: Long) = Post(
        postId = id, authorId = author, content = "找队友", gameSect = "纯阳", gameRegion = "电信区",
        gameServer = "双梦", gameBodyType = "成男", gamePlayStyle = "PVP", lookingFor = "队友",
        createdAt = at, updatedAt = at, status = status
    )

    @Test
    fun draftsAreSavedListedNewestFirstCountedReadAndDeleted() = runBlocking {
        val repo = DatabasePostRepository.getInstance()
        repo.savePost(post("d1", "drafter", PostStatus.DRAFT, 1000))
        repo.savePost(post("d2", "drafter", PostStatus.DRAFT, 2000))

        // d2 was created at 2000 and d1 at 1000, so the newest-first list puts d2 ahead.
        assertEquals(listOf("d2", "d1"), repo.getDraftsByAuthor("drafter").map { it.postId })
        assertEquals(2, repo.getDraftCount("drafter"))
        assertEquals("纯阳", repo.getPostById("d1")?.gameSect)

        // Deleting d1 removes the row itself, so it can no longer be read by id, and the draft
        // count drops from 2 to 1.
        repo.deleteDraft("d1")
        assertNull(repo.getPostById("d1"))
        assertEquals(1, repo.getDraftCount("drafter"))
    }

    @Test
    fun draftsAndPublishedPostsStayApart() = runBlocking {
        val repo = DatabasePostRepository.getInstance()
        repo.savePost(post("p1", "poster", PostStatus.PUBLISHED, 1000))
        repo.savePost(post("d3", "poster", PostStatus.DRAFT, 2000))

        // Both posts have the same author, but the published list holds only p1 and the draft list
        // only d3.
        assertEquals(listOf("p1"), repo.getPostsByAuthor("poster").map { it.postId })
        assertEquals(listOf("d3"), repo.getDraftsByAuthor("poster").map { it.postId })
        assertEquals(listOf("p1"), repo.getAllPosts().filter { it.authorId == "poster" }.map { it.postId })
        // deleteDraft given a published post's id leaves that post in place, as the next line
        // reads it back.
        repo.deleteDraft("p1")
        assertEquals("p1", repo.getPostById("p1")?.postId)
        // The author row made for the post holds the author id as id and nickname, not as phone.
        val author = AppDatabase.getInstance(AppUtils.app).userDao().getById("poster")
        assertEquals(listOf("poster", "", "poster"), listOf(author?.userId, author?.phoneNumber, author?.nickname))
    }

    @Test
    fun filtersUseTheRegionOrServerGivenBesideSectBodyTypeAndPlayStyle() = runBlocking {
        val repo = DatabasePostRepository.getInstance()
        repo.savePost(post("f1", "filterer", PostStatus.PUBLISHED, 1000))
        repo.savePost(post("f2", "filterer", PostStatus.PUBLISHED, 2000).copy(gameRegion = "网通区", gameServer = "纵月"))

        // Wraps the suspend query in runBlocking so it can be called from a plain local function.
        // Sect, body type and play style match both posts, so only region and server decide the
        // result.
        fun ids(region: String?, server: String?) = runBlocking {
            repo.getPostsByFilters("纯阳", region, server, "成男", "PVP").filter { it.authorId == "filterer" }.map { it.postId }
        }
        // With neither region nor server given, both posts match, f2 first as the newer. 网通区 keeps
        // only f2, and 双梦 keeps only f1, since f2 was copied with 纵月.
        assertEquals(listOf("f2", "f1"), ids(null, null))
        assertEquals(listOf("f2"), ids("网通区", null))
        assertEquals(listOf("f1"), ids(null, "双梦"))
    }
}
