/*
 * Drives the search page under Robolectric against a stub server whose handle is renewed before
 * each test. A search types a term into the edit field and sends an Enter key-down. Results are
 * read from the result list's adapter item count. History is read back from shared preferences
 * under HISTORY_SEARCH_KEY, where it is kept as one string. Each open() builds a new activity, so
 * a later page's history chips show what earlier searches saved.
 */
package com.veltatia.home

import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.veltatia.home.page.SearchActivity
import com.veltatia.home.viewmodel.SearchActivityViewModel
import com.veltatia.testsupport.StubServer
import com.veltatia.testsupport.tap
import com.veltatia.testsupport.waitFor
import com.veltatia.utils.SharedPreferencesUtil
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SearchActivityTest {

    private lateinit var server: StubServer

    @Before
    fun setUp() {
        // Each test takes its server handle from HomeServer.reset() and then creates the accounts
        // and posts it searches for.
        server = HomeServer.reset()
    }

    /**
     * setup() takes the activity through create, start and resume, so its views exist when get()
     * returns it.
     */
    private fun open() = Robolectric.buildActivity(SearchActivity::class.java).setup().get()

    private fun SearchActivity.results() = findViewById<RecyclerView>(R.id.searchResultRv)

    /**
     * Reads the label of each history chip that is currently laid out, in child order; adapter
     * items that are not attached as children are not seen.
     */
    private fun SearchActivity.history() = findViewById<RecyclerView>(R.id.historyRv).let { rv ->
        (0 until rv.childCount).map { rv.getChildAt(it).findViewById<TextView>(R.id.tv).text.toString() }
    }

    private fun SearchActivity.search(text: String) {
        findViewById<EditText>(R.id.editView).setText(text)
        // Only the ACTION_DOWN of Enter is sent, so the test depends on the page starting the
        // search on that single key event.
        findViewById<EditText>(R.id.editView).dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER))
    }

    /**
     * The whole history is one string, and an absent key reads as the given default "".
     */
    private fun stored() = SharedPreferencesUtil.getSPData(SearchActivity.HISTORY_SEARCH_KEY, "").toString()

    @Test
    fun searchListsMatchesPageByPageAndKeepsTheTermInHistory() {
        val author = HomeServer.newAccount()
        // Twelve matching posts plus one that doesn't match: the first page stops at 10, the
        // scroll adds the remaining 2 for a total of 12, and the unrelated post never makes it 13.
        repeat(12) { server.post(author, "寻找搜索词甲的队友$it") }
        server.post(author, "无关")
        val page = open()
        page.search("搜索词甲")
        waitFor { page.results().adapter!!.itemCount == 10 }
        // Scrolling far past the end brings the last row into view, which is what asks for the
        // next page.
        page.results().scrollBy(0, 100_000)
        waitFor { page.results().adapter!!.itemCount == 12 }
        // The term that was searched is saved as the only history entry.
        assertEquals("搜索词甲", stored())

        // Next time the term is a chip; a chip searches again, and Clear empties the history.
        val again = open()
        waitFor { again.history() == listOf("搜索词甲") }
        // Tapping the first chip puts its term back in the edit field and runs the search again,
        // so the first page of 10 appears.
        tap(again.findViewById<RecyclerView>(R.id.historyRv).getChildAt(0))
        waitFor { again.results().adapter!!.itemCount == 10 }
        assertEquals("搜索词甲", again.findViewById<EditText>(R.id.editView).text.toString())
        tap(again.findViewById(R.id.clearHistoryTv)!!)
        // Clear empties the stored string, and a page opened afterward hides the history title.
        assertEquals("", stored())
        assertEquals(View.GONE, open().findViewById<View>(R.id.historyTv).visibility)
    }

    @Test
    fun aSecondLoadMoreWhileAPageLoadsIsIgnored() {
        val author = HomeServer.newAccount()
        // 25 posts make pages of 10, 10 and 5. After page 1, only a single accepted loadMore
        // leaves exactly 20 rows; accepting both calls would give 30 rows or repeated ids.
        repeat(25) { server.post(author, "寻找搜索词乙的队友$it") }
        val page = open()
        page.search("搜索词乙")
        waitFor { page.results().adapter!!.itemCount == 10 }
        val model = page.viewModel<SearchActivityViewModel>()
        // Both calls are made back to back, so the second arrives while the page-2 request started
        // by the first is still loading.
        model.loadMore()
        model.loadMore()
        waitFor { model.isLoading.value == false }
        // The pause gives a late second request time to start, so the next wait also covers a load
        // that began after the first wait had passed.
        Thread.sleep(300)
        waitFor { model.isLoading.value == false }
        val ids = model.searchResults.value!!.map { it.id }
        // Twenty distinct ids out of twenty in total means page 2 was added once and nothing was
        // repeated.
        assertEquals(20, ids.distinct().size)
        assertEquals(20, ids.size)
    }

    @Test
    fun aBlankKeywordSearchesTheDefaultTerm() {
        server.post(HomeServer.newAccount(), "${SearchActivity.DEFAULT_SEARCH_STR}的帖子")
        val page = open()
        // A keyword of only spaces counts as blank: the page searches DEFAULT_SEARCH_STR, shows it
        // in the field and saves it as history.
        page.search("   ")
        waitFor { page.results().adapter!!.itemCount > 0 }
        assertEquals(SearchActivity.DEFAULT_SEARCH_STR, page.findViewById<EditText>(R.id.editView).text.toString())
        assertEquals(SearchActivity.DEFAULT_SEARCH_STR, stored())
    }

    @Test
    fun historyPutsANewTermFirstSwapsARepeatWithTheFirstAndDropsTheSeparator() {
        // Terms are joined by ___, with the newest first.
        SharedPreferencesUtil.putSPData(SearchActivity.HISTORY_SEARCH_KEY, "甲___乙___丙")
        val page = open()
        page.search("丙")
        // Searching 丙, which is already last, swaps it with the first entry. 甲___乙___丙 becomes
        // 丙___乙___甲 and not 丙___甲___乙, which moving it to the front would give.
        assertEquals("丙___乙___甲", stored())
        page.search("丁")
        // A term not yet in history is put at the front.
        assertEquals("丁___丙___乙___甲", stored())
        page.search("戊___己")
        // The separator inside a term is removed before saving, so 戊___己 is stored as 戊己 and
        // cannot split into two entries.
        assertEquals("戊己___丁___丙___乙___甲", stored())
    }
}
