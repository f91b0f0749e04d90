/*
 * Shows the app's permission states in a RecyclerView and offers a row that opens the system app
 * details settings. The adapter is created in onCreateView and reloaded in every onStart, so each
 * return to the screen rebuilds the rows from App.instance.permissionList as it is at that moment.
 * The back callback is tied to the fragment's lifecycle in onCreate, and both it and the toolbar's
 * up button go through onGoBackClick.
 */
package com.briravo.eflib.ui.activity.option

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.annotation.Keep
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.navigation.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.transition.TransitionInflater
import com.briravo.eflib.App
import com.briravo.eflib.R

@Keep
class OptionPermissionFragment: Fragment() {

    /**
     * Null until onCreateView runs; onStart uses a safe call, so the reload is skipped when no
     * adapter exists.
     */
    private var adapter: OptionPermissionAdapter? = null

    // Navigates up, or closes the activity when there is no previous entry
    fun onGoBackClick() {
        val activity = requireActivity()
        val navController = activity.findNavController(R.id.nav_host_fragment)
        if ( navController.previousBackStackEntry != null )
            navController.navigateUp()
        else
            activity.finish()
    }

    private fun onOpenPermissionOption() {
        val intent = Intent()
        intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
        // The package: URI points ACTION_APPLICATION_DETAILS_SETTINGS at this app's own package,
        // so the system details page for this app opens.
        intent.data = Uri.parse("package:" + requireContext().packageName)
        startActivity(intent)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val transInflater = TransitionInflater.from(requireContext())
        enterTransition = transInflater.inflateTransition(R.transition.slide_down)
        exitTransition = transInflater.inflateTransition(R.transition.fade)

        // Tied to this fragment as lifecycle owner, so it needs no removal in onStop.
        requireActivity().onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                onGoBackClick()
            }
        })
    }

    override fun onCreateView( inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle? ): View {
        val view = inflater.inflate(R.layout.fragment_option_permission, container, false)
        val context = requireContext()

        var row: View = view.requireViewById(R.id.option_permission_open)
        row.setOnClickListener { onOpenPermissionOption() }

        val rv: RecyclerView = view.requireViewById(R.id.recycler_view)
        val layoutManager = LinearLayoutManager(context)
        rv.layoutManager = layoutManager
        // A new adapter is made for each view creation; it starts empty and is filled by
        // reloadList in onStart.
        adapter = OptionPermissionAdapter(context)
        rv.adapter = adapter

        return view
    }

    override fun onStart() {
        super.onStart()
        val activity = requireActivity()

        val toolbar = activity.findViewById<Toolbar?>(R.id.toolbar)
        if ( toolbar != null ) {
            val title = "${App.instance.productName} | ${getString(R.string.title_option_permission)}"
            toolbar.title = title
            toolbar.setNavigationOnClickListener { onGoBackClick() }
        }

        // Runs on every start, including the return from the settings page opened above, and
        // rebuilds the rows each time.
        adapter?.reloadList()
    }

}
