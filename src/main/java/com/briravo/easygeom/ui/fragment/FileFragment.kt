/*
 * Hosts the file list of the profile. The list is drawn by FileListAdapter, and this fragment
 * holds the chosen category. selectCategory keeps the toggle buttons and the adapter in step.
 * onStart reloads the list while keeping its scroll position, onStop saves the profile, and
 * onDestroyView drops the view references. Back presses go through a two-step exit.
 */
package com.briravo.easygeom.ui.fragment

import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.syvobex.FragmentButtonClick
import com.briravo.easygeom.R
import com.briravo.eflib.App
import com.briravo.eflib.interaction.AppLogs
import com.briravo.eflib.interaction.InteractHandler
import com.briravo.eflib.interaction.exception.ExcIO
import com.briravo.eflib.interaction.reminder.RmdExitConfirm
import com.google.android.material.button.MaterialButtonToggleGroup
import java.io.IOException

/**
 * Drawings tab: the files of the profile by category (0 templates, 1 drawings, 2 favourites),
 * with a sync button; the toolbar icon is back. The profile is saved when the tab stops.
 */
class FileFragment : Fragment() {

    /**
     * Set in onCreateView; onGoBackClick and onStop use it, so neither may run before the first
     * view is made.
     */
    lateinit var interactHandler: InteractHandler
    var adapter: FileListAdapter? = null
    /**
     * Being a field, the category outlives the view, and onViewCreated applies it again each time
     * the view is rebuilt.
     */
    var category = 1
    /**
     * Starts at 0, so the first press always shows the reminder.
     */
    var lastBackPressTime = 0L

    /**
     * Set only between onCreateView and onDestroyView.
     */
    private var recyclerView: RecyclerView? = null

    /** Scroll state of the list, given back to it after a reload. */
    val listState: Parcelable?
        get() = recyclerView?.layoutManager?.onSaveInstanceState()

    /**
     * Any value other than 0 or 2 checks the drawings button, and the adapter treats it as
     * drawings too. Before the view exists, or after it is gone, the toggle and the adapter update
     * are skipped, but the category is still stored.
     */
    fun selectCategory(category: Int) {
        this.category = category
        view?.requireViewById<MaterialButtonToggleGroup>(R.id.file_categories)?.check(
            when (category) {
                0 -> R.id.btn_file_templates
                2 -> R.id.btn_file_favorites
                else -> R.id.btn_file_drawings
            }
        )
        adapter?.update(category)
    }

    /**
     * The first press shows the exit reminder; a second press within 3000 ms leaves the app.
     */
    fun onGoBackClick() {
        val now = System.currentTimeMillis()
        // Presses at 10000 and 12000 ms are 2000 apart, so the app exits. A press at 14000 after
        // one at 10000 is 4000 apart, so it reminds again and restarts the window. A gap of
        // exactly 3000 exits.
        if (now - lastBackPressTime > 3000) {
            interactHandler.onRemind(RmdExitConfirm())
            lastBackPressTime = now
        } else {
            // finishAffinity closes this activity and the ones below it in the task that share its
            // affinity.
            requireActivity().finishAffinity()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, state: Bundle?): View {
        val layout = inflater.inflate(R.layout.fragment_file, container, false)
        val activity = requireActivity()
        // A new handler is made for each view, bound to the current activity.
        interactHandler = InteractHandler(activity)
        val list = layout.requireViewById<RecyclerView>(R.id.file_list)
        list.layoutManager = LinearLayoutManager(activity)
        val fileListAdapter = FileListAdapter(activity, interactHandler)
        list.adapter = fileListAdapter
        recyclerView = list
        adapter = fileListAdapter
        // Every button shares FragmentButtonClick and is told apart only by the code passed with
        // it.
        layout.requireViewById<View>(R.id.btn_file_templates).setOnClickListener(FragmentButtonClick(this, 0))
        layout.requireViewById<View>(R.id.btn_file_drawings).setOnClickListener(FragmentButtonClick(this, 1))
        layout.requireViewById<View>(R.id.btn_file_favorites).setOnClickListener(FragmentButtonClick(this, 2))
        layout.requireViewById<View>(R.id.btn_file_sync).setOnClickListener(FragmentButtonClick(this, 3))
        return layout
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        selectCategory(category)
        // Bound to viewLifecycleOwner, so the callback is removed when the view is destroyed and
        // is added again for the next view.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                onGoBackClick()
            }
        })
    }

    /**
     * The listState argument is read before reload calls update, so the scroll state is taken
     * before notifyDataSetChanged resets the list.
     */
    override fun onStart() {
        super.onStart()
        // Drawings saved in the painter meanwhile show up when the tab comes back.
        adapter?.reload(listState)
        requireView().requireViewById<Toolbar>(R.id.fileBar).apply {
            title = App.instance.productName + " | " + getString(R.string.tab_file)
            // The toolbar icon is wired here with code 4, next to codes 0 to 3 of the buttons.
            setNavigationOnClickListener(FragmentButtonClick(this@FileFragment, 4))
        }
    }

    override fun onStop() {
        super.onStop()
        // Only IOException is caught; it is logged and shown as an IO dialog, and any other
        // exception propagates out of onStop.
        try {
            App.instance.saveProfile()
        } catch (e: IOException) {
            AppLogs.error("IOException@FileFragment.onStop:" + e.message)
            interactHandler.onException(ExcIO())
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cleared so the fragment holds no destroyed view; selectCategory and onStart use safe
        // calls, so they do nothing until the next view exists.
        recyclerView = null
        adapter = null
    }
}
