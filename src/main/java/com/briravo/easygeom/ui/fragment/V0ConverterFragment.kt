/*
 * Hosts the converter file list. onCreateView builds an InteractHandler and a V0ConverterAdapter
 * over a RecyclerView, and wires the create button. onStart sets the toolbar title and navigation
 * click and registers a back handler that navigates up. onStop removes that handler and saves the
 * profile. Because onStop uses the handler created in onCreateView, the view must have been
 * created before the fragment stops.
 */
package com.briravo.easygeom.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.navigation.NavController
import androidx.navigation.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.transition.TransitionInflater
import app.syvobex.ConverterClickListener
import com.briravo.easygeom.R
import com.briravo.eflib.App
import com.briravo.eflib.interaction.AppLogs
import com.briravo.eflib.interaction.InteractHandler
import com.briravo.eflib.interaction.exception.ExcIO
import app.geometry.GeometryUtils
import java.io.IOException

class V0ConverterFragment : Fragment() {
    /**
     * Assigned in onCreateView and read in onStop when a profile save fails.
     */
    lateinit var interactHandler: InteractHandler
    lateinit var adapter: V0ConverterAdapter
    /**
     * Holds the exact callback added in onStart so onStop can remove it, giving one callback per
     * started period.
     */
    private var backCallback: OnBackPressedCallback? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val transitionInflater = TransitionInflater.from(requireContext())
        enterTransition = transitionInflater.inflateTransition(R.transition.create_fade)
        exitTransition = transitionInflater.inflateTransition(R.transition.open_fade)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view: View = inflater.inflate(R.layout.converter_mv_layout, container, false)
        val activity: FragmentActivity = requireActivity()
        // A fresh handler is made each time the view is recreated, and the adapter shares it.
        interactHandler = InteractHandler(activity)

        val recyclerView: RecyclerView =
            view.requireViewById(R.id.items_recycler_view)
        recyclerView.setLayoutManager(LinearLayoutManager(activity))
        adapter = V0ConverterAdapter(activity, interactHandler)
        recyclerView.setAdapter(adapter)
        view.requireViewById<View>(R.id.create_button).setOnClickListener(
            ConverterClickListener(
                this,
                0
            )
        )
        return view
    }

    override fun onStart() {
        super.onStart()
        val activity: FragmentActivity = requireActivity()
        val toolbar = activity.requireViewById<Toolbar>(R.id.toolbar)
        toolbar?.let {
            // The title is the product name, a " | " separator, and then the converters title
            // string.
            it.title = App.instance.productName.toString() + " | " + getString(R.string.title_converters)
            it.setNavigationOnClickListener(
                ConverterClickListener(
                    this,
                    1
                )
            )
        }
        // The callback is added with no lifecycle owner, so it stays active until it is removed by
        // hand in onStop. Without that removal, each restart would stack another callback.
        activity.onBackPressedDispatcher.addCallback(object :
            OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                // Back goes through the activity's nav host rather than the fragment's own back
                // stack.
                val nav: NavController = this@V0ConverterFragment.requireActivity().findNavController(R.id.nav_host_fragment)
                nav.navigateUp()
            }
        }.also { backCallback = it })
    }

    override fun onStop() {
        super.onStop()
        backCallback?.remove()
        // Cleared so that a second onStop without a new onStart does nothing.
        backCallback = null
        try {
            // An IOException from saving is logged and then reported to the user through the
            // handler as ExcIO, so stopping never throws it.
            App.instance.saveProfile()
        } catch (e: IOException) {
            GeometryUtils.logError("IOException@FileFragment.onStop:", e.message, AppLogs)
            interactHandler.onException(ExcIO())
        }
    }
}
