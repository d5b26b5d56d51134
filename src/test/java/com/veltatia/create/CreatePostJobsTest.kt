/*
 * Drives the post form end to end under Robolectric against a StubServer. Each test registers a
 * fresh account, stores its session, grants image access and installs MediaStoreStandIn as the
 * images provider. It then types, picks and taps before checking the server, the local post
 * database and the screens. Activities the app starts are built by hand from the recorded intents,
 * picker results are handed back with receiveResult, and the main looper is advanced after each
 * action.
 */
package com.veltatia.create

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.google.android.flexbox.FlexboxLayout
import com.veltatia.create.page.CreatePostActivity
import com.veltatia.create.page.CustomImagePickerActivity
import com.veltatia.customwidget.BottomTabBar
import com.veltatia.database.SessionManager
import com.veltatia.database.repository.DatabasePostRepository
import com.veltatia.me.page.DraftListActivity
import com.veltatia.pigicecream.MainActivity
import com.veltatia.testsupport.StubServer
import com.veltatia.testsupport.restartRouter
import com.veltatia.testsupport.waitFor
import java.net.URL
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/**
 * The tall screen gives the RecyclerViews room for more cells; findViewHolderForAdapterPosition
 * returns null for positions that are not laid out.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h1000dp")
class CreatePostJobsTest {

    companion object {
        private lateinit var server: StubServer
        /**
         * One server serves the whole class, so earlier tests' accounts and posts remain; each
         * test registers under the next number, starting at 13800000001.
         */
        private var phones = 13800000000L

        @BeforeClass @JvmStatic fun startServer() { server = StubServer() }
        @AfterClass @JvmStatic fun stopServer() { server.close() }
    }

    private val app get() = RuntimeEnvironment.getApplication()
    private lateinit var media: MediaStoreStandIn
    private lateinit var me: StubServer.Account

    @Before
    fun setUp() {
        restartRouter()
        me = server.register((++phones).toString())
        // Stores the new account's id and tokens so the form's requests run as this user.
        SessionManager.saveSession(me.id.toString(), me.token, me.refreshToken, 3600)
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES)
        // The picker's image queries and openInputStream calls then reach the images each test
        // adds.
        media = Robolectric.setupContentProvider(MediaStoreStandIn::class.java, MediaStore.AUTHORITY)
        // Spinners report a new selection at their next layout, as on a phone, not inside setSelection.
        System.setProperty("robolectric.useRealSpinnerSelection", "true")
    }

    @After
    fun tearDown() {
        // Cleared so the setting does not carry into other test classes.
        System.clearProperty("robolectric.useRealSpinnerSelection")
    }

    /**
     * Advances the simulated clock 600 ms, more than the 500 ms CLICK_INTERVAL, so presses
     * separated by settle are not taken as a double tap.
     */
    private fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))

    private fun press(view: View) {
        // Settling first lets earlier posted work finish; settling after lets the click's
        // activities, dialogs and toasts appear before the next step.
        settle()
        view.performClick()
        settle()
    }

    private fun Activity.tap(id: Int) = press(findViewById<View>(id)!!)

    /**
     * Fails with a NullPointerException when the id is not in the activity's layout.
     */
    private fun <T : View> Activity.view(id: Int): T = findViewById<T>(id)!!

    private fun Activity.text(id: Int, value: String) {
        view<EditText>(id).setText(value)
        settle()
    }

    private fun Activity.pick(id: Int, value: String) {
        val spinner = view<Spinner>(id)
        // first throws NoSuchElementException if no item matches; with real spinner selection the
        // listener only fires during the settle that follows.
        spinner.setSelection((0 until spinner.count).first { spinner.getItemAtPosition(it) == value })
        settle()
    }

    /**
     * Robolectric records started activities instead of launching them; this takes the latest
     * recorded intent off the queue and builds the form from it.
     */
    private fun startedForm() =
        Robolectric.buildActivity(CreatePostActivity::class.java, shadowOf(app).nextStartedActivity).setup().get().also { settle() }

    /** Opens the form through its route, as tab 2 does. */
    private fun openForm(): CreatePostActivity {
        // navigation issues startActivity, which Robolectric only records; startedForm builds the
        // form from that intent.
        ARouter.getInstance().build("/create/CreatePostActivity").navigation()
        return startedForm()
    }

    /** Opens the picker from the form, taps the given grid cells and confirms; the form gets the result. */
    private fun pickImages(form: CreatePostActivity, vararg cells: Int) {
        form.tap(R.id.btnSelectImages)
        // Kept so the picker is built from its intent and its result sent back under the same
        // request.
        val request = shadowOf(form).nextStartedActivityForResult
        val picker = Robolectric.buildActivity(CustomImagePickerActivity::class.java, request.intent).setup().get()
        settle()
        val grid = picker.view<RecyclerView>(R.id.recyclerPhotos)
        // Cells are tapped by adapter position in the given order, which becomes the order of the
        // result.
        cells.forEach { press(grid.findViewHolderForAdapterPosition(it)!!.itemView) }
        picker.tap(R.id.btnConfirm)
        // Robolectric does not pass results between separately built activities, so the picker's
        // code and intent go to the form's onActivityResult here.
        shadowOf(form).receiveResult(request.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        settle()
    }

    /**
     * The first entry of the post list; the tests read it as the post just published.
     */
    private fun newestPost() = server.call("GET", "api/v1/posts")!!["content"].asJsonArray[0].asJsonObject

    @Test
    fun publishUploadsTheImagesAndPutsThePostAtTheTopOfTheFeed() {
        // The picker lists newest first, so cell 0 is the image dated 2000 and cells 0 and 1 pick
        // newer then older.
        media.add(1_000, "older image".toByteArray())
        media.add(2_000, "newer image".toByteArray())
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Tab 2 opens the form, built next from the recorded intent.
        press(main.findViewById<BottomTabBar>(R.id.tabLayout)!!.getChildAt(2))
        val form = startedForm()

        form.text(R.id.editTextTitle, "周末开团")
        form.text(R.id.editTextContent, "周末一起打本 #副本 #开团")
        // One chip for each # word in the content.
        assertEquals(2, form.view<FlexboxLayout>(R.id.flexboxTags).childCount)
        form.pick(R.id.spinnerSect, "七秀")
        form.pick(R.id.spinnerRegion, "网通区")
        form.pick(R.id.spinnerServer, "破阵子")
        form.pick(R.id.spinnerBodyType, "成女")
        form.pick(R.id.spinnerPlayStyle, "PVE")
        form.pick(R.id.spinnerLookingFor, "情缘")
        form.pick(R.id.spinnerContactPreference, "微信")
        form.text(R.id.editTextContactDetail, "wx_1234")
        pickImages(form, 0, 1)
        form.tap(R.id.btnPublish)
        waitFor { form.isFinishing }

        val post = newestPost()
        assertEquals("周末一起打本 #副本 #开团", post["content"].asString)
        // The server names the sect faction, the play style gameplay and the looking-for choice
        // target.
        assertEquals(listOf("七秀", "网通区", "破阵子", "成女", "PVE", "情缘", "wx_1234"),
            listOf("faction", "region", "server", "bodyType", "gameplay", "target", "contactDetail").map { post[it].asString })
        // Tags reach the server without their # sign.
        assertEquals(listOf("副本", "开团"), post["tagList"].asJsonArray.map { it.asString })
        // The copy kept on the phone has the chosen contact preference, not the looking-for value.
        assertEquals("微信", runBlocking { DatabasePostRepository.getInstance().getPostById(post["id"].asString) }?.contactPreference)
        // Each image path is fetched back, its leading slash dropped before joining baseUrl; the
        // texts prove the picked bytes were uploaded in pick order.
        val images = post["imageUrlList"].asJsonArray.map { URL(server.baseUrl + it.asString.removePrefix("/")).readBytes().toString(Charsets.UTF_8) }
        assertEquals(listOf("newer image", "older image"), images)
        assertEquals("帖子发布成功", ShadowToast.getTextOfLatestToast())
        val feed = main.view<RecyclerView>(R.id.recyclerView)
        // Waits until the feed behind the form shows the new title at position 0.
        waitFor { feed.findViewHolderForAdapterPosition(0)?.itemView?.findViewById<TextView>(R.id.postTitle)?.text == "周末开团" }
    }

    private fun dialogMessage() = ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.textDialogMessage)!!.text.toString()

    @Test
    fun anEmptyTextOrABannedWordShowsTheNumberedErrorsAndPublishesNothing() {
        val form = openForm()
        form.text(R.id.editTextTitle, "出售金币")
        form.tap(R.id.btnPublish)
        // Errors are numbered in order: the empty content, then the banned word in the title.
        assertEquals("1. 内容不能为空\n2. 标题包含不当词汇，请修改后重新提交", dialogMessage())

        form.text(R.id.editTextTitle, "")
        form.text(R.id.editTextContent, "收个代练")
        form.tap(R.id.btnPublish)
        // With the title emptied only the content error is left, so an empty title is accepted.
        assertEquals("1. 内容包含不当词汇，请修改后重新提交", dialogMessage())
        assertFalse(form.isFinishing)
        // Counts only this test's account, since the shared server keeps other tests' posts.
        assertEquals(0, server.call("GET", "api/v1/users/${me.id}/posts")!!["total"].asInt)
    }

    @Test
    fun pickerListsNewestFirstNumbersUpToNineAndReturnsThemInTapOrder() {
        // Dates run 100 to 1000, so uris[0] is oldest and, newest first, cell i holds uris[9 - i].
        val uris = (1..10).map { media.add(it * 100L, "image $it".toByteArray()) }
        val form = openForm()
        form.tap(R.id.btnSelectImages)
        val request = shadowOf(form).nextStartedActivityForResult
        val picker = Robolectric.buildActivity(CustomImagePickerActivity::class.java, request.intent).setup().get()
        settle()
        val grid = picker.view<RecyclerView>(R.id.recyclerPhotos)
        fun cell(i: Int) = grid.findViewHolderForAdapterPosition(i)!!.itemView as ViewGroup
        // Child 1 of a cell shows its pick number, or nothing when unpicked.
        fun badge(i: Int) = (cell(i).getChildAt(1) as TextView).text.toString()

        press(cell(2))
        press(cell(0))
        // Cell 2 was tapped first and cell 0 second, so their badges read 1 and 2.
        assertEquals(listOf("2", "", "1"), (0..2).map { badge(it) })
        (3..9).forEach { press(cell(it)) }
        // Cells 3 to 9 make nine; this tenth tap is refused with a toast and cell 1 stays
        // unnumbered.
        press(cell(1))
        assertEquals("最多选择9张", ShadowToast.getTextOfLatestToast())
        assertEquals("", badge(1))
        assertEquals("已选 9/9", picker.view<TextView>(R.id.textCount).text.toString())
        assertEquals(9, picker.view<RecyclerView>(R.id.recyclerPreview).adapter!!.itemCount)
        picker.tap(R.id.btnConfirm)
        val picked = shadowOf(picker).resultIntent.getParcelableArrayListExtra(CustomImagePickerActivity.RESULT_SELECTED_URIS, Uri::class.java)
        // Tap order cells 2, 0, 3 … 9 maps to uris 7, 9, 6, 5, 4, 3, 2, 1, 0, and the result keeps
        // it.
        assertEquals(listOf(7, 9, 6, 5, 4, 3, 2, 1, 0).map { uris[it] }, picked)

        shadowOf(form).receiveResult(request.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        settle()
        val images = form.view<RecyclerView>(R.id.imageRecyclerView)
        fun imageCell(i: Int) = images.findViewHolderForAdapterPosition(i)!!.itemView as ViewGroup
        // Child 0 opens the preview at that image; position 1 reads 2 of 9.
        press(imageCell(1).getChildAt(0))
        assertEquals("2/9", ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.textIndicator)!!.text.toString())
        ShadowDialog.getLatestDialog().dismiss()
        // Child 1 removes the image, leaving eight.
        press(imageCell(1).getChildAt(1))
        assertEquals(8, images.adapter!!.itemCount)
    }

    @Test
    fun aSavedDraftIsStoredRestoredIntoEveryFieldAndRemovedOncePublished() {
        media.add(100, "draft image".toByteArray())
        val form = openForm()
        form.text(R.id.editTextTitle, "草稿标题")
        form.text(R.id.editTextContent, "找个亲友 #日常")
        form.pick(R.id.spinnerSect, "少林")
        form.pick(R.id.spinnerRegion, "双线区")
        form.pick(R.id.spinnerServer, "风雨同舟")
        form.pick(R.id.spinnerBodyType, "正太")
        form.pick(R.id.spinnerPlayStyle, "PVX")
        form.pick(R.id.spinnerLookingFor, "亲友")
        form.pick(R.id.spinnerContactPreference, "QQ")
        form.text(R.id.editTextContactDetail, "10086")
        pickImages(form, 0)
        // Saving closes the form and starts DraftListActivity, built below from the recorded
        // intent.
        form.tap(R.id.btnSaveDraft)
        waitFor { form.isFinishing }
        // single fails unless the author has exactly one draft; its tag drops the # sign.
        assertEquals(listOf("日常"), runBlocking { DatabasePostRepository.getInstance().getDraftsByAuthor(me.id.toString()) }.single().tags)
        val drafts = Robolectric.buildActivity(DraftListActivity::class.java, shadowOf(app).nextStartedActivity).setup()
        val list = drafts.get().view<RecyclerView>(R.id.recyclerView)
        waitFor { list.findViewHolderForAdapterPosition(0) != null }
        assertEquals(1, list.adapter!!.itemCount)

        press(list.findViewHolderForAdapterPosition(0)!!.itemView)
        val restored = Robolectric.buildActivity(CreatePostActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        // Waits for the content, then settles so the spinners report their restored selections at
        // layout.
        waitFor { restored.view<EditText>(R.id.editTextContent).text.isNotEmpty() }
        settle()
        assertEquals(listOf("草稿标题", "找个亲友 #日常", "10086"),
            listOf(R.id.editTextTitle, R.id.editTextContent, R.id.editTextContactDetail).map { restored.view<EditText>(it).text.toString() })
        assertEquals(listOf("少林", "双线区", "风雨同舟", "正太", "PVX", "亲友", "QQ"),
            listOf(R.id.spinnerSect, R.id.spinnerRegion, R.id.spinnerServer, R.id.spinnerBodyType, R.id.spinnerPlayStyle,
                R.id.spinnerLookingFor, R.id.spinnerContactPreference).map { restored.view<Spinner>(it).selectedItem })
        assertEquals(1, restored.view<RecyclerView>(R.id.imageRecyclerView).adapter!!.itemCount)
        assertEquals(1, restored.view<FlexboxLayout>(R.id.flexboxTags).childCount)

        restored.tap(R.id.btnPublish)
        waitFor { restored.isFinishing }
        assertEquals("找个亲友 #日常", newestPost()["content"].asString)
        // After pause and resume the list's empty view lyNull shows, so publishing removed the
        // draft.
        drafts.pause().resume()
        waitFor { drafts.get().view<View>(R.id.lyNull).visibility == View.VISIBLE }
    }

    @Test
    fun clearEmptiesTheFormAfterConfirming() {
        val form = openForm()
        form.text(R.id.editTextContent, "马上清空 #标签")
        form.pick(R.id.spinnerRegion, "无界区")
        // Clearing waits for the positive button of the confirmation dialog.
        form.tap(R.id.btnClear)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        settle()
        assertEquals("", form.view<EditText>(R.id.editTextContent).text.toString())
        // The region spinner returns to its default, 电信区.
        assertEquals("电信区", form.view<Spinner>(R.id.spinnerRegion).selectedItem)
        // With no content, the tag row is hidden.
        assertEquals(View.GONE, form.view<FlexboxLayout>(R.id.flexboxTags).visibility)
        assertEquals("表单已清空", ShadowToast.getTextOfLatestToast())
    }
}
