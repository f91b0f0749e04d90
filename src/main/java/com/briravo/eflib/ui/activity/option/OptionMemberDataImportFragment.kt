/*
 * Copies another member's stored files into the current profile. The spinner lists every profile
 * in App.instance's profile map except the current member's. On import, each file under that
 * member's app_data folder whose id appears in the source profile's file map is copied under a new
 * key into the current profile. The profile is then saved and success is reported. The back
 * callback is bound to the fragment's lifecycle, and onStart refreshes the member bar once the
 * view exists.
 */
package com.briravo.eflib.ui.activity.option

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Spinner
import androidx.annotation.Keep
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.navigation.findNavController
import androidx.transition.TransitionInflater
import com.briravo.eflib.App
import com.briravo.eflib.R
import com.briravo.eflib.interaction.AppLogs
import com.briravo.eflib.interaction.exception.ExcIO
import com.briravo.eflib.interaction.reminder.RmdMemberDataImportSucceeded
import com.briravo.eflib.storage.profile.v1.ProfileSchema
import com.briravo.eflib.storage.profile.v1.SecurityBundle
import com.briravo.eflib.ui.view.toolbar.MemberBar
import app.geometry.io.GeometryIoUtils
import optionback.DataImportBackCallback
import java.io.IOException
import java.nio.file.Paths

@Keep
class OptionMemberDataImportFragment : Fragment() {

    /**
     * Read once when the fragment is constructed, so profiles added later do not appear until a
     * new instance is created.
     */
    private val profileMap: HashMap<String, ProfileSchema> = App.instance.profileMap()

    /**
     * With three profiles, one of them the current member's, the spinner lists two; an empty map
     * gives an empty spinner.
     */
    private fun buildAdapter(): ArrayAdapter<ProfileSchema> {
        val context = requireContext()
        val adapter = ArrayAdapter<ProfileSchema>(
            context, R.layout.item_profile_spinner
        )
        // Offer every profile except the current member's
        val member = App.instance.memberCurrent()
        val sourceList = profileMap.values
        val targetList = ArrayList<ProfileSchema>()
        for (item in sourceList) {
            if (member != SecurityBundle.from(item).member) {
                targetList.add(item)
            }
        }
        adapter.addAll(targetList)
        return adapter
    }

    fun onGoBackClick() {
        val activity = requireActivity()
        val controller = activity.findNavController(R.id.nav_host_fragment)
        if (controller.previousBackStackEntry != null) {
            controller.navigateUp()
        } else {
            activity.finish()
        }
    }

    @Suppress("DEPRECATION")
    private fun onMemberDataImportClick(view: View, spinner: Spinner) {
        view.isEnabled = false

        // Null when the spinner is empty, in which case nothing is imported.
        val profile = spinner.selectedItem
        if (profile != null) {
            val activity = requireActivity()
            val interactHandler = GeometryIoUtils.createInteractHandler(activity, activity)
            try {
                val context = requireContext()

                val base = "app_data"
                val source = profile as ProfileSchema
                val profileCurrent = App.instance.profile

                val fileMapSource = source.fileMap
                val fileMapCurrent = profileCurrent.fileMap

                val member = SecurityBundle.from(source).member

                val externalDirectory = context.dataDir.absolutePath
                // For member "m1" this resolves to <dataDir>/app_data/m1.
                val directory = Paths.get(externalDirectory, base, member).toFile()
                // listFiles returns null when the folder is missing or not a directory; the loop
                // is skipped, yet the profile is still saved and success reported.
                val fileArray = directory.listFiles()
                if (fileArray != null) {
                    for (pwTarget in fileArray) {
                        // "abc.png" yields id "abc" and extension ".png"; a name with no dot gives
                        // extension ".".
                        val fileIdTarget = pwTarget.nameWithoutExtension

                        val nameTarget = pwTarget.name
                        val extensionTarget = "." + nameTarget.substringAfterLast('.', "")

                        // Files whose id is not in the source map are left out.
                        val fileInfo = fileMapSource[fileIdTarget]
                        if (fileInfo != null) {
                            val fileTarget = fileInfo.copyTo(profileCurrent)
                            // Kotlin's File.copyTo does not overwrite, so an existing target
                            // throws an IOException; copies made earlier stay on disk while
                            // saveProfile is skipped.
                            pwTarget.copyTo(App.instance.mapFile(fileTarget.key, extensionTarget))
                            fileMapCurrent.add(fileTarget)
                        }
                    }
                }

                // Saved only after every copy succeeded, so new file entries persist together.
                App.instance.saveProfile()

                interactHandler.onRemind(RmdMemberDataImportSucceeded())
            } catch (e: IOException) {
                AppLogs.error("IOException@OptionMemberDataImportFragment.onMemberDataImportClick")

                interactHandler.onException(ExcIO())
            }
        }
    }

    private fun updateViews() {
        val profile = App.instance.profile

        val rootView = requireView()

        val memberBar = rootView.requireViewById<MemberBar>(R.id.bar_member)
        memberBar.setProfile(profile)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val transitionInflater = TransitionInflater.from(requireContext())
        enterTransition = transitionInflater.inflateTransition(R.transition.option_enter)
        exitTransition = transitionInflater.inflateTransition(R.transition.option_exit)

        val onBackPressedDispatcher = requireActivity().onBackPressedDispatcher
        // Bound to this fragment's lifecycle, so the dispatcher enables it only while the fragment
        // is started and drops it on destroy.
        onBackPressedDispatcher.addCallback(this, DataImportBackCallback(this))
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {

        val view = inflater.inflate(R.layout.fragment_option_member_data_import, container, false)

        val spMemberSource = view.requireViewById<Spinner>(R.id.sp_member_source)
        spMemberSource.adapter = buildAdapter()

        view.requireViewById<View>(R.id.btn_import_member)
            .setOnClickListener { onMemberDataImportClick(it, spMemberSource) }

        return view
    }

    override fun onStart() {
        super.onStart()

        val activity = requireActivity()

        val toolbar = activity.findViewById<Toolbar>(R.id.toolbar)
        if (toolbar != null) {
            toolbar.title = App.instance.productName + " | " + getString(R.string.title_option_member_data_import)
            toolbar.setNavigationOnClickListener { onGoBackClick() }
        }

        // onStart runs after onCreateView, so requireView inside updateViews finds the view.
        updateViews()
    }
}
