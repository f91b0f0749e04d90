/*
 * Drives the drawings tab of MainActivity under Robolectric: it creates files in the current
 * profile, opens the tab, then acts on the RecyclerView rows, their long-press popup menus and the
 * dialogs these open. file writes a profile entry and its .efd body, filesTab opens the tab and
 * lays the list out, and row finds a named row's view. menu opens a row's popup and tapMenu clicks
 * one of its items. The sync tests log in through ServerDriver, switch it online or offline, and
 * treat the sync-complete toast as the end of a sync.
 */
package com.briravo.easygeom.ui.fragment

import android.os.Looper
import android.view.View
import android.view.MenuItem
import android.view.ViewGroup
import android.widget.ListView
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import com.briravo.easygeom.MainActivity
import com.briravo.easygeom.PainterActivity
import com.briravo.easygeom.R
import com.briravo.eflib.App
import com.briravo.eflib.interaction.exception.ExcNetwork
import com.briravo.eflib.interaction.reminder.RmdInvalidIdentification
import com.briravo.eflib.interaction.reminder.RmdSyncComplete
import com.briravo.eflib.network.api.ServerDriver
import com.briravo.eflib.storage.profile.v1.FileInfo
import com.briravo.eflib.storage.profile.v1.FileInfoEditor
import com.briravo.eflib.ui.dialog.ConfirmDialog
import com.briravo.eflib.ui.dialog.StringDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast

/** The drawings tab: categories, opening a file, the item menu (rename, favourite, delete) and cloud sync. */
@RunWith(RobolectricTestRunner::class)
class FileFragmentTest {

    /**
     * Accepting before each test keeps MainActivity from handing on to the welcome screen, which
     * would leave no drawings tab to open.
     */
    @Before
    fun accept() = App.instance.agreementAccept()

    /**
     * Called after each click so dialogs, popups and list updates are in place before assertions
     * read them.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** A file in the profile of the current member, as the painter's save adds it, with its .efd on disk. */
    private fun file(name: String, template: Boolean = false, favorite: Boolean = false): FileInfo {
        // Changes go to editCopy and enter the profile only when apply returns true; the assertion
        // stops the test at once if it does not.
        val editor = FileInfoEditor(App.instance.profile, App.instance.instanceId, "d_", null)
        editor.editCopy.name = name
        editor.editCopy.flags.template = template
        editor.editCopy.flags.favorite = favorite
        assertTrue(editor.apply())
        // Parent folders are created first since they may not exist yet; the delete and sync tests
        // later check this file and its text.
        App.instance.mapFile(editor.editCopy.key, ".efd").apply { parentFile!!.mkdirs() }.writeText("drawing")
        // Tests read its key to look the entry up in the profile and on disk, and one test reads
        // its flags after the menu toggles them.
        return editor.editCopy
    }

    private fun filesTab(): FileFragment {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        // The tab is reached through the home screen's drawings button, not through the bottom
        // navigation.
        activity.requireViewById<View>(R.id.btn_home_drawings).performClick()
        idle()
        val host = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        // The cast fails the test if the button led anywhere but FileFragment.
        val fragment = host.childFragmentManager.primaryNavigationFragment as FileFragment
        val list = fragment.requireView().requireViewById<RecyclerView>(R.id.file_list)
        // Measuring and laying out the list by hand at 1080 by 1500 makes the RecyclerView bind
        // rows; an unlaid list has no view holders to find.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1500, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1500)
        return fragment
    }

    /**
     * Sorting keeps assertions independent of adapter order; the null placeholder item of an empty
     * category maps to null.
     */
    private fun names(fragment: FileFragment) = fragment.adapter!!.items.map { it?.name }.sortedBy { it }

    private fun row(fragment: FileFragment, name: String): View {
        val list = fragment.requireView().requireViewById<RecyclerView>(R.id.file_list)
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1500, View.MeasureSpec.EXACTLY))
        // Laid out again because a category switch or a deletion may have changed the items since
        // the last layout.
        list.layout(0, 0, 1080, 1500)
        // A missing name gives -1, so no view holder is found and the !! fails the test.
        val position = fragment.adapter!!.items.indexOfFirst { it?.name == name }
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /** Long press on a row: the items its popup menu shows. */
    private fun menu(fragment: FileFragment, name: String): Pair<ListView, List<MenuItem>> {
        row(fragment, name).performLongClick()
        idle()
        // The popup's content is either the ListView itself or a container holding it, so a nested
        // one is searched for.
        val list = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView.let { it as? ListView ?: find(it) }
        // Items are read by adapter position, so an index here is the position that
        // performItemClick takes.
        return list to (0 until list.adapter.count).map { list.adapter.getItem(it) as MenuItem }
    }

    private fun find(view: View): ListView = findOrNull(view)!!

    /**
     * Depth first: the view itself if it is a ListView, otherwise the first match among a group's
     * children in order, or null.
     */
    private fun findOrNull(view: View): ListView? = view as? ListView
        ?: (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { findOrNull(group.getChildAt(it)) } }

    /** Long press on a row, then a tap on one item of its popup menu. */
    private fun tapMenu(fragment: FileFragment, name: String, itemId: Int) {
        val (list, items) = menu(fragment, name)
        list.performItemClick(null, items.indexOfFirst { it.itemId == itemId }, 0)
        idle()
    }

    /**
     * The categories are filled from the three flag combinations that file can set.
     */
    @Test
    fun categoriesListTemplatesDrawingsAndFavourites() {
        file("alpha")
        file("tpl", template = true)
        file("fav", favorite = true)
        val fragment = filesTab()
        // The favourite also lists among plain drawings, while the template lists only under
        // templates.
        assertEquals(listOf("alpha", "fav"), names(fragment))
        fragment.requireView().requireViewById<View>(R.id.btn_file_templates).performClick()
        assertEquals(listOf("tpl"), names(fragment))
        fragment.requireView().requireViewById<View>(R.id.btn_file_favorites).performClick()
        assertEquals(listOf("fav"), names(fragment))
    }

    @Test
    fun emptyCategoryShowsThePlaceholderRow() {
        val fragment = filesTab()
        // An empty category holds a single null item, which the adapter shows as the no_files row.
        assertEquals(listOf<String?>(null), fragment.adapter!!.items)
        val title = fragment.requireView().requireViewById<RecyclerView>(R.id.file_list)
            .findViewHolderForAdapterPosition(0)!!.itemView.requireViewById<android.widget.TextView>(R.id.item_title)
        assertEquals(fragment.getString(R.string.no_files), title.text.toString())
    }

    @Test
    fun tapOpensADrawingOrATemplateInThePainter() {
        val drawing = file("alpha")
        val template = file("tpl", template = true)
        val fragment = filesTab()
        row(fragment, "alpha").performClick()
        val opened = shadowOf(fragment.requireActivity()).nextStartedActivity
        assertEquals(PainterActivity::class.java.name, opened.component!!.className)
        // The painter gets its work as a command extra: load_drawing or load_template followed by
        // the file's key.
        assertEquals("file load_drawing " + drawing.key, opened.getStringExtra("command"))
        fragment.requireView().requireViewById<View>(R.id.btn_file_templates).performClick()
        row(fragment, "tpl").performClick()
        assertEquals("file load_template " + template.key,
            shadowOf(fragment.requireActivity()).nextStartedActivity.getStringExtra("command"))
    }

    @Test
    fun renameTakesOnlyAValidFileName() {
        val info = file("alpha")
        val fragment = filesTab()
        tapMenu(fragment, "alpha", R.id.c_rename)
        val dialog = ShadowDialog.getLatestDialog() as StringDialog
        // A name with a space and "!" is refused: the dialog stays open and the profile keeps the
        // old name.
        dialog.fldString.setText("not valid!")
        dialog.requireViewById<View>(com.briravo.eflib.R.id.btnConfirm).performClick()
        assertTrue(dialog.isShowing)
        dialog.fldString.setText("beta")
        dialog.requireViewById<View>(com.briravo.eflib.R.id.btnConfirm).performClick()
        idle()
        assertEquals("beta", App.instance.profile.fileMap[info.key]!!.name)
    }

    @Test
    fun favouriteTogglesAndLeavesTheFavouritesList() {
        val info = file("alpha")
        file("tpl", template = true)
        val fragment = filesTab()
        tapMenu(fragment, "alpha", R.id.d_favorite)
        assertTrue(info.flags.favorite)
        fragment.requireView().requireViewById<View>(R.id.btn_file_favorites).performClick()
        assertEquals(listOf("alpha"), names(fragment))
        tapMenu(fragment, "alpha", R.id.d_favorite)
        assertFalse(info.flags.favorite)
        // Unfavouriting while the favourites list is shown removes the row at once.
        assertEquals(emptyList<String>(), names(fragment))
        // templates cannot be favourites
        fragment.requireView().requireViewById<View>(R.id.btn_file_templates).performClick()
        // A template's menu offers no favourite item at all.
        assertFalse(menu(fragment, "tpl").second.any { it.itemId == R.id.d_favorite })
    }

    @Test
    fun deleteAsksFirstThenRemovesTheFile() {
        val info = file("alpha")
        val fragment = filesTab()
        tapMenu(fragment, "alpha", R.id.e_delete)
        val cancel = ShadowDialog.getLatestDialog() as ConfirmDialog
        // Cancelling the confirm dialog leaves the file listed.
        cancel.requireViewById<View>(com.briravo.eflib.R.id.btnCancel).performClick()
        idle()
        assertEquals(listOf("alpha"), names(fragment))
        tapMenu(fragment, "alpha", R.id.e_delete)
        (ShadowDialog.getLatestDialog() as ConfirmDialog).requireViewById<View>(com.briravo.eflib.R.id.btnOk).performClick()
        idle()
        // Confirming removes both the profile entry and its .efd body.
        assertNull(App.instance.profile.fileMap[info.key])
        assertFalse(App.instance.mapFile(info.key, ".efd").exists())
        assertFalse(names(fragment).contains("alpha"))
    }

    /** Taps the sync button and waits for the reminder that ends the sync. */
    private fun sync(fragment: FileFragment) {
        // Toasts are counted before the tap so only a new toast ends the wait, and that toast must
        // be the sync-complete reminder rather than an error.
        val shown = ShadowToast.shownToastCount()
        fragment.requireView().requireViewById<View>(R.id.btn_file_sync).performClick()
        ServerDriver.waitFor { ShadowToast.shownToastCount() > shown }
        assertEquals(RmdSyncComplete().getMessage(fragment.requireContext()), ShadowToast.getTextOfLatestToast())
    }

    private fun delete(fragment: FileFragment, name: String) {
        tapMenu(fragment, name, R.id.e_delete)
        (ShadowDialog.getLatestDialog() as ConfirmDialog).requireViewById<View>(com.briravo.eflib.R.id.btnOk).performClick()
        idle()
    }

    @Test
    fun aMembersDeleteAlsoDeletesTheCloudCopy() {
        // use closes the driver when the block ends, even after a failed assertion.
        ServerDriver().use { driver ->
            driver.loginByMail()
            file("alpha")
            val fragment = filesTab()
            // The first sync uploads alpha, so the delete that follows has a cloud copy to remove.
            sync(fragment)
            delete(fragment, "alpha")
            ServerDriver.waitForRelease()
            sync(fragment)
            // alpha does not come back from the server, so the member's delete reached the cloud
            // copy too.
            assertFalse(names(fragment).contains("alpha"))
        }
    }

    @Test
    fun syncWithoutAConnectionOnlyReportsIt() {
        val fragment = filesTab()
        // No server has been brought online, so the sync reports the network error in a confirm
        // dialog.
        fragment.requireView().requireViewById<View>(R.id.btn_file_sync).performClick()
        idle()
        val dialog = ShadowDialog.getLatestDialog() as ConfirmDialog
        assertEquals(ExcNetwork().getMessage(fragment.requireContext()), dialog.message)
    }

    @Test
    fun syncAsksAGuestToLogIn() {
        // Online but not logged in: a guest is told to identify, and nothing is synced.
        ServerDriver.online()
        val fragment = filesTab()
        fragment.requireView().requireViewById<View>(R.id.btn_file_sync).performClick()
        idle()
        val dialog = ShadowDialog.getLatestDialog() as ConfirmDialog
        assertEquals(RmdInvalidIdentification().getMessage(fragment.requireContext()), dialog.message)
    }

    @Test
    fun syncUploadsADrawingAndBringsItBackAfterTheLocalCopyIsDeleted() {
        ServerDriver().use { driver ->
            driver.loginByMail()
            val info = file("alpha")
            val fragment = filesTab()
            sync(fragment)
            // deleted without a connection: only the local copy goes
            ServerDriver.offline()
            delete(fragment, "alpha")
            assertEquals(ExcNetwork().getMessage(fragment.requireContext()), (ShadowDialog.getLatestDialog() as ConfirmDialog).message)
            // The local body is gone even though the server could not be reached.
            assertFalse(App.instance.mapFile(info.key, ".efd").exists())
            ServerDriver.online()
            sync(fragment)
            // The next online sync restores alpha under its key, with the text written by file.
            assertEquals(listOf("alpha"), names(fragment))
            assertEquals("drawing", App.instance.mapFile(info.key, ".efd").readText())
        }
    }
}
