/*
 * Hosts the member info update form and sends the edited profile. In onCreateView each field bar
 * is filled from the editCopy of a PersonalBundleEditor built on App.instance.profile. Each bar's
 * predicate and change listener are InfoUpdateInputHandler instances given this fragment. The
 * public check and update methods validate a value or write it into that editCopy. onSubmitClick
 * applies the editor and, if there is a connection, starts ApiInvoker.identify with an
 * InfoUpdateTask. The public methods that take an invoker, activity and fragment either send the
 * editCopy as an UpdatePersonalInfoSubmit request or close the invoker, save the profile and
 * finish. onStart and onStop set the toolbar and add or remove a back-press callback.
 */
package com.briravo.eflib.ui.activity.member

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.Keep
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import app.dispatch.ClickDispatcher
import app.dispatch.RunnableDispatcher
import api.personalinfo.UpdatePersonalInfoSubmit
import app.member.dispatch.InfoUpdateInputHandler
import app.member.dispatch.InfoUpdateTask
import app.member.dispatch.MemberClickListener
import app.navigation.InfoUpdateBackCallback
import app.geometry.io.GeometryIoUtils.reportNetworkError
import com.briravo.eflib.App
import com.briravo.eflib.R
import com.briravo.eflib.interaction.InteractHandler
import com.briravo.eflib.interaction.exception.ExcIO
import com.briravo.eflib.network.Networks
import com.briravo.eflib.network.api.ApiInvoker
import com.briravo.eflib.storage.profile.v1.PersonalBundleEditor
import com.briravo.eflib.ui.view.toolbar.DateBar
import com.briravo.eflib.ui.view.toolbar.MemberBar
import com.briravo.eflib.ui.view.toolbar.OptionBar
import com.briravo.eflib.ui.view.toolbar.StringBar
import java.io.IOException

@Keep
class InfoUpdateSubmitFragment : Fragment() {

    /**
     * Set in onCreateView, so onSubmitClick, requestProfileUpdate, closeAndFinish and
     * prepareSubmit throw UninitializedPropertyAccessException if they run before the view has
     * been created.
     */
    private lateinit var interactHandler: InteractHandler
    /**
     * Holds the callback added in onStart so that onStop can remove it; it is null until the first
     * onStart.
     */
    private var backCallback: InfoUpdateBackCallback? = null
    /**
     * Also set in onCreateView; every update method writes to its editCopy, and apply() in
     * onSubmitClick decides whether a submit goes ahead.
     */
    private lateinit var personalBundleEditor: PersonalBundleEditor


    /* -- access for dispatcher -- */

    fun checkNickName(nickName: String) = personalBundleEditor.validateNickName(nickName)
    /**
     * Stores the value as given; no check is run here.
     */
    fun updateNickName(nickName: String) { personalBundleEditor.editCopy.nickName = nickName }

    fun checkTrueName(trueName: String) = personalBundleEditor.validateTrueName(trueName)
    fun updateTrueName(trueName: String) { personalBundleEditor.editCopy.trueName = trueName }

    fun checkAddress(address: String) = personalBundleEditor.validateAddress(address)
    fun updateAddress(address: String) { personalBundleEditor.editCopy.address = address }

    /**
     * Birthday and gender have no check method. Gender is an Int, the same value onCreateView puts
     * into the OptionBar's optionIndex, so it indexes the gender_option array.
     */
    fun updateBirthday(birthday: String) { personalBundleEditor.editCopy.birthday = birthday }
    fun updateGender(gender: Int) { personalBundleEditor.editCopy.gender = gender }
    fun submitClick(view: View) = onSubmitClick(view)


    fun enableView(view: View) { view.isEnabled = true }

    fun finishActivity(activity: FragmentActivity, view: View)
    { activity.finish() }

    /**
     * Puts the current editCopy into the context of an UpdatePersonalInfoSubmit request. The
     * invoker then handles the response with the fragment's interactHandler and a new
     * InfoUpdateTask.
     */
    fun requestProfileUpdate(invoker: ApiInvoker, activity: FragmentActivity, fragment: InfoUpdateSubmitFragment)
    {
        val context = fragment.personalBundleEditor.editCopy
        val api = UpdatePersonalInfoSubmit().also {
            it.context = context
        }
        val task = InfoUpdateTask(invoker, activity, fragment)
        invoker.request(api, fragment.interactHandler, task)
    }

    /**
     * The invoker is closed before the save, so it is closed even if saveProfile fails. If
     * saveProfile throws IOException, navigateTop is not set, the activity stays open and the
     * error goes to interactHandler.
     */
    fun closeAndFinish(invoker: ApiInvoker, activity: FragmentActivity, fragment: InfoUpdateSubmitFragment): Unit = invoker.close().also {
        try {
            App.instance.saveProfile()
            App.instance.uiFlags.navigateTop = true
            activity.finish()
        }
        catch (ex: IOException) { fragment.interactHandler.onException(ExcIO()) }
    }

    /**
     * Hands a task to invoker.prepare with the fragment's interactHandler. This task takes the
     * fragment first, an argument order that differs from onSubmitClick and requestProfileUpdate.
     */
    fun prepareSubmit(invoker: ApiInvoker, activity: FragmentActivity, fragment: InfoUpdateSubmitFragment) {
        val task = InfoUpdateTask(fragment, invoker, activity)
        invoker.prepare(fragment.interactHandler, task)
    }


    /**
     * The button is disabled at once, so repeat taps during the delay do nothing. The delayed
     * runnable is posted before any check, so it is queued even when apply fails or there is no
     * connection.
     */
    private fun onSubmitClick(view: View) {
        view.isEnabled = false

        // re-enable the button after three seconds
        Handler(Looper.getMainLooper()).postDelayed(RunnableDispatcher(view, 7), 3000)

        // If apply() returns false, the click ends here with no request and no error shown by this
        // method.
        if (personalBundleEditor.apply()) {
            val activity = requireActivity()
            if (Networks.hasConnection(activity)) {
                val invoker = ApiInvoker.getInstance()
                // The click begins with identify rather than the update request; the task is given
                // the invoker, this fragment and the activity, in that order.
                invoker.identify(interactHandler, InfoUpdateTask(invoker, this, activity))
            } else { reportNetworkError(interactHandler) }
        }
    }

    /**
     * Reads App.instance.profile each time onStart runs. requireView works here because onStart
     * comes after onCreateView.
     */
    @Suppress("SameParameterValue") private fun updateViews() {

        val view = requireView()

        view.requireViewById<MemberBar>(R.id.bar_member).setProfile(App.instance.profile)
    }

    /* -- override events -- */

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?)
    : View? {

        // Inflated with attachToRoot false; the fragment manager attaches the view to the
        // container.
        val view = inflater.inflate(R.layout.fragment_member_infoupdate_submit, container, false)

        val activity = requireActivity()
        interactHandler = InteractHandler(activity)
        // A new editor is built on each onCreateView, so a recreated view drops the earlier editor
        // and its editCopy.
        personalBundleEditor = PersonalBundleEditor(App.instance.profile)

        view.requireViewById<StringBar>(R.id.bar_nickname).apply {
            string = personalBundleEditor.editCopy.nickName
            // The handler's result is cast to Boolean for the predicate; the change listener's
            // result is ignored.
            predicate = { InfoUpdateInputHandler(this@InfoUpdateSubmitFragment, 0)(it) as Boolean }
            onValueChangedListener = { InfoUpdateInputHandler(this@InfoUpdateSubmitFragment, 1)(it) }
        }

        view.requireViewById<StringBar>(R.id.bar_truename).apply {
            string = personalBundleEditor.editCopy.trueName
            predicate = { InfoUpdateInputHandler(this@InfoUpdateSubmitFragment, 2)(it) as Boolean }
            onValueChangedListener = { InfoUpdateInputHandler(this@InfoUpdateSubmitFragment, 3)(it) }
        }

        view.requireViewById<StringBar>(R.id.bar_address).apply {
            string = personalBundleEditor.editCopy.address
            predicate = { InfoUpdateInputHandler(this@InfoUpdateSubmitFragment, 4)(it) as Boolean }
            onValueChangedListener = { InfoUpdateInputHandler(this@InfoUpdateSubmitFragment, 5)(it) }
        }

        view.requireViewById<DateBar>(R.id.bar_birthday).apply {
            date = personalBundleEditor.editCopy.birthday
            onValueChangedListener = { InfoUpdateInputHandler(this@InfoUpdateSubmitFragment, 6)(it) }
        }

        // The option names come from gender_option; the gender stored in editCopy must fall within
        // that array's range.
        val optionList = resources.getStringArray(R.array.gender_option)
        view.requireViewById<OptionBar>(R.id.bar_gender).apply {
            optionNames = optionList
            optionIndex = personalBundleEditor.editCopy.gender
            onValueChangedListener = { InfoUpdateInputHandler(this@InfoUpdateSubmitFragment, 7)(it) }
        }

        view.requireViewById<View>(R.id.button_submit).setOnClickListener(
            ClickDispatcher(this, 20))

        return view
    }

    /**
     * Paired with addCallback in onStart, so only one callback from this fragment stays registered
     * per start.
     */
    override fun onStop() {
        backCallback?.remove()
        super.onStop()
    }

    override fun onStart() {
        super.onStart()
        val activity = requireActivity()
        activity.findViewById<Toolbar>(R.id.toolbar)?.let { toolbar ->
            toolbar.title = App.instance.productName + " | " + getString(R.string.title_infoupdate)
            toolbar.setNavigationOnClickListener(MemberClickListener(activity, 2))
        }
        // A callback is added on every onStart and removed again in onStop.
        backCallback = InfoUpdateBackCallback(activity).also { activity.onBackPressedDispatcher.addCallback(it) }
        // Runs after super.onStart, once the view exists.
        updateViews()
    }
}
