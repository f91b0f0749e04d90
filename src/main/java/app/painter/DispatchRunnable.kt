/*
 * Runs one of several deferred UI actions chosen by kind, casting target to the object that action
 * works on. The actions are a progress countdown, replaying a command from the activity's intent,
 * clearing a toolbar container, or, by default, resolving a handle position in the geometry view.
 * The default branch reads and changes the demon manager's mode and path buffer, and selects the
 * element under the point. It ends with a parametric update, a view refresh and, where supported,
 * a short vibration.
 */
package app.painter

import ads.csj.ToolbarHost

import app.element.GeometryElement

import geometry.construction.ActionContext

import app.profile.ProfileBundle

import android.os.Build
import android.os.CombinedVibration
import android.os.VibrationEffect
import android.os.VibratorManager


import com.briravo.easygeom.PainterActivity
import com.briravo.easygeom.ui.view.GeometryView
import com.briravo.eflib.App
import com.briravo.eflib.ui.view.general.CircleProgressView

class DispatchRunnable(val target: Any?, val kind: Int) : Runnable {
    override fun run() {
        when(kind) {
            0 -> {
                (target as CircleProgressView).runCountDown()
                return
            }
            1 -> {
                with(target as PainterActivity) {
                    val cmd = intent.getStringExtra("command")
                    if (null != cmd) {
                        val ctx = ActionContext(geometryView, cmd)
                        dispatch(ctx)
                        // The extra is removed after dispatch, so a later run against the same
                        // intent does not replay the command.
                        intent.removeExtra("command")
                    }
                }
                return
            }
            2 -> {
                (target as ToolbarHost).container.removeAllViews()
                return
            }
            else -> {
                with((target as GeometryView).demonManager) {
                    // Acts only in mode 0 and only when the handles are nearly aligned; otherwise
                    // this branch does nothing.
                    if (0 == mode && handles.isNearlyAligned()) {
                        val pt = handles.ptAngleB
                        val rm = view.renderManager
                        val em = rm.geometryView.elementManager
                        // With no profile, a ProfileBundle built from null supplies the closure
                        // range used as the hit tolerance.
                        val bundle = App.instance.profile?.getBundle(ProfileBundle::class) ?: ProfileBundle(null)
                        val range = bundle.closureRange
                        // Draw order is refreshed before the scope is walked. The first element
                        // whose hit test or containment test passes within the range is kept, and
                        // later matches are ignored.
                        em.refreshDrawOrder()
                        var el: GeometryElement? = null
                        em.resolveScope("[scope_render]").forEach { ge ->
                            if (null == el) {
                                val interaction = ge.interaction
                                if (interaction.hitTest(pt, range) || interaction.containsPoint(pt, range)) el = ge
                            }
                        }
                        el?.let {
                            em.select(it)
                        }
                        val path = pathBuffer
                        val found = el
                        if (found != null) {
                            // A hit on an element the renderer reports as not visible switches to
                            // mode 5 and adds the path of the first selected element to the
                            // buffer. If nothing is selected, the mode stays 0.
                            if (!rm.isElementVisible(found) && 0 == mode) {
                                view.elementManager.getFirstSelected()?.let {
                                    mode = 5
                                    path.addPath(it.painter.buildPath())
                                    view.eventManager.refreshViews()
                                }
                            }
                        } else if (0 == mode) {
                            mode = 3
                            view.elementManager.resolveScope("[scope_visible]").forEach { ge ->
                                if (ge.element.categoryBits != 983040) {
                                    path.addPath(ge.painter.buildPath())
                                }
                            }
                            view.eventManager.refreshViews()
                        }
                        if (2 == mode || 1 == mode) clearSelection()
                        val eventManager = view.eventManager
                        // applyParametric receives the element that was found, or null when
                        // nothing was hit.
                        eventManager.applyParametric(el)
                        eventManager.refreshViews()
                        // Short haptic feedback where a vibrator manager is available (API 31+).
                        val context = view.context
                        if (context != null && 31 <= Build.VERSION.SDK_INT) {
                            val manager = context.getSystemService("vibrator_manager") as VibratorManager
                            // One 100 ms pulse at the default amplitude, played on all vibrators
                            // in parallel.
                            val effect = VibrationEffect.createOneShot(100L, -1)
                            val vibration = CombinedVibration.createParallel(effect)
                            manager.vibrate(vibration)
                        }
                    }
                }
                return
            }
        }
    }
}
