/*
 * Checks the post form's rules without a server: the content filter, tag chips from # words, the
 * sect and body-type coupling, and CreatePostViewModel.validateForm with its error map. UI tests
 * build CreatePostActivity directly and advance the main looper 100 ms after each change so
 * watchers and spinner callbacks run.
 */
package com.veltatia.create

import android.os.Looper
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import com.google.android.flexbox.FlexboxLayout
import com.veltatia.create.page.CreatePostActivity
import com.veltatia.create.repository.SimplePostRepository
import com.veltatia.create.utils.ContentFilter
import com.veltatia.create.viewmodel.CreatePostViewModel
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CreatePostRulesTest {

    @Before
    fun realSpinners() {
        // Spinners then report selections at their next layout, as on a device, so pick settles
        // afterwards.
        System.setProperty("robolectric.useRealSpinnerSelection", "true")
    }

    @After
    fun tearDown() {
        // Cleared so other test classes keep the default spinner behaviour.
        System.clearProperty("robolectric.useRealSpinnerSelection")
    }

    private fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))

    private fun openForm() = Robolectric.buildActivity(CreatePostActivity::class.java).setup().get().also { settle() }

    private fun CreatePostActivity.pick(id: Int, value: String) {
        val spinner = findViewById<Spinner>(id)!!
        // first throws NoSuchElementException if no item equals value.
        spinner.setSelection((0 until spinner.count).first { spinner.getItemAtPosition(it) == value })
        settle()
    }

    private fun CreatePostActivity.chips() =
        findViewById<FlexboxLayout>(R.id.flexboxTags)!!.let { row -> (0 until row.childCount).map { (row.getChildAt(it) as TextView).text.toString() } }

    @Test
    fun contentFilterPassesBlankTextAndRefusesABannedWordInAnyCaseInsideATerm() {
        val filter = ContentFilter.create()
        // Blank text passes; a banned word inside a longer phrase fails.
        assertTrue(filter.isSafe("  "))
        assertTrue(filter.isSafe("周末组队打副本"))
        assertFalse(filter.isSafe("求一部av"))
        assertFalse(filter.isSafe("谁来帮我代练一下"))
    }

    @Test
    fun tagsAreTheFirstFiveDistinctOfAtMostTwentyCharactersAndALongPressRemovesOne() {
        val form = openForm()
        val content = form.findViewById<EditText>(R.id.editTextContent)!!
        val long = "x".repeat(25)
        // Chips are the first five distinct # words, each cut to 20 characters: the 25 x's show as
        // 20, the second #a is dropped and #e is left out.
        content.setText("#$long #a #b #a #c #d #e")
        settle()
        assertEquals(listOf("#${"x".repeat(20)}", "#a", "#b", "#c", "#d"), form.chips())

        // Long-pressing chip 1, #a, deletes each #a from the content, leaving double spaces; #e
        // becomes the fifth tag, and the text keeps all 25 x's.
        form.findViewById<FlexboxLayout>(R.id.flexboxTags)!!.getChildAt(1).performLongClick()
        settle()
        assertEquals("#$long  #b  #c #d #e", content.text.toString())
        assertEquals(listOf("#${"x".repeat(20)}", "#b", "#c", "#d", "#e"), form.chips())
    }

    @Test
    fun choosingQixiuOrShaolinMovesTheBodyTypeToOneTheSectAllows() {
        val form = openForm()
        val bodyType = form.findViewById<Spinner>(R.id.spinnerBodyType)!!
        form.pick(R.id.spinnerBodyType, "成男")
        // 七秀 refuses 成男, so the body type moves to 萝莉; 少林 then moves it to 成男; 纯阳 keeps 正太 as
        // chosen.
        form.pick(R.id.spinnerSect, "七秀")
        assertEquals("萝莉", bodyType.selectedItem)
        form.pick(R.id.spinnerSect, "少林")
        assertEquals("成男", bodyType.selectedItem)
        form.pick(R.id.spinnerBodyType, "正太")
        form.pick(R.id.spinnerSect, "纯阳")
        assertEquals("正太", bodyType.selectedItem)
    }

    /**
     * Sets the seven choices validateForm reports when missing; title and contact stay empty and
     * the form still passes.
     */
    private fun filledForm() = CreatePostViewModel(SimplePostRepository()).apply {
        updateContent("一起打本")
        updateGameSect("纯阳")
        updateGameRegion("电信区")
        updateGameServer("双梦")
        updateGameBodyType("成男")
        updateGamePlayStyle("PVE")
        updateLookingFor("队友")
    }

    @Test
    fun validateFormNamesEveryMissingChoiceAndEachLimit() {
        val empty = CreatePostViewModel(SimplePostRepository())
        assertFalse(empty.validateForm())
        // The list matches only because validationErrors keeps insertion order, content first.
        assertEquals(listOf("内容不能为空", "请选择门派", "请选择游戏大区", "请选择游戏服务器", "请选择体型", "请选择玩法", "请选择寻找目标"),
            empty.validationErrors.value!!.values.toList())

        val form = filledForm()
        assertTrue(form.validateForm())
        // One past each limit, 501 characters, 51 title characters and 10 images, each adds its
        // own keyed error.
        form.updateContent("字".repeat(501))
        form.updateTitle("题".repeat(51))
        form.updateImageUrls(List(10) { "content://media/external/images/media/$it" })
        assertFalse(form.validateForm())
        assertEquals(mapOf("content" to "内容不能超过500字", "title" to "标题不能超过50字", "imageUrls" to "最多只能上传9张图片"),
            form.validationErrors.value)
    }

    @Test
    fun validateFormHoldsShaolinAndQixiuToTheirBodyTypes() {
        val form = filledForm()
        form.updateGameSect("少林")
        form.updateGameBodyType("萝莉")
        assertFalse(form.validateForm())
        // Only the body-type key is set: 少林 accepts 成男 or 正太, 七秀 萝莉 or 成女.
        assertEquals(mapOf("gameBodyType" to "少林门派只能选择成男或正太体型"), form.validationErrors.value)
        form.updateGameSect("七秀")
        form.updateGameBodyType("正太")
        assertFalse(form.validateForm())
        assertEquals(mapOf("gameBodyType" to "七秀门派只能选择萝莉或成女体型"), form.validationErrors.value)
        form.updateGameBodyType("成女")
        assertTrue(form.validateForm())
    }
}
