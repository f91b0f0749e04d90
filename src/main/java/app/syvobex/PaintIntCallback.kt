/*
 * Callback for the paint size and style controls. The flag picks which profile bundle setting
 * receives the value, and every branch ends by refreshing the preview. Most branches cast the
 * value to Int, store it, and mark the profile package as changed when there is one. Some of them
 * also push the value into an attribute binding on a preview element, or into the preview's axes
 * manager, so the change shows at once. Flag 9 is different: it takes a Boolean, calls setFlag(1,
 * ...) on the bundle's flags, and does not mark the package as changed.
 */
package app.syvobex

import app.geometry.circle.CircleByCenterRadiusDef
import app.geometry.constraint.FreePointElement
import app.geometry.element.TextElement
import app.geometry.element.TextHandle
import angle.DoubleElement
import angle.DoubleLabel
import callback.ValueCallback
import com.briravo.easygeom.ui.fragment.MeOptionPaintFragment
import app.profile.ProfileBundle

class PaintIntCallback(
    val paintBundle: ProfileBundle,
    val fragment: MeOptionPaintFragment,
    val flag: Int
) : ValueCallback {
    /**
     * Each branch casts value to the type it expects, so a mismatched value throws
     * ClassCastException. The result is always Unit.
     */
    override fun invoke(value: Any?): Any? {
        when (flag) {
            0 -> {
                paintBundle.labelSize = value as Int
                paintBundle.profilePackage?.setHasChanges(true)
                fragment.refreshPreview()
            }

            1 -> {
                paintBundle.tickSize = value as Int
                paintBundle.profilePackage?.setHasChanges(true)
                fragment.refreshPreview()
            }

            2 -> {
                // The text-size branches set the attribute binding first and then call the preview
                // handler's update, in that order.
                paintBundle.doubleTextSize = value as Int
                paintBundle.profilePackage?.setHasChanges(true)
                (fragment.doubleByValue.source as DoubleElement).findAttribute("TextSize").binding().setValue(value)
                (fragment.doubleByValue.handler as DoubleLabel).updateText("")
                fragment.refreshPreview()
            }

            3 -> {
                paintBundle.textBoxTextSize = value as Int
                paintBundle.profilePackage?.setHasChanges(true)
                (fragment.textBox.element as TextElement).findAttribute("TextSize").binding().setValue(value)
                (fragment.textBox.handler as TextHandle).updateTextSize("")
                fragment.refreshPreview()
            }

            4 -> {
                // The extra size settings, flags 4 to 7 and 12 to 15, are only stored. They get no
                // binding update before the refresh.
                paintBundle.extraSize1 = value as Int
                paintBundle.profilePackage?.setHasChanges(true)
                fragment.refreshPreview()
            }

            5 -> {
                paintBundle.extraSize2 = value as Int
                paintBundle.profilePackage?.setHasChanges(true)
                fragment.refreshPreview()
            }

            6 -> {
                paintBundle.extraSize3 = value as Int
                paintBundle.profilePackage?.setHasChanges(true)
                fragment.refreshPreview()
            }

            7 -> {
                paintBundle.extraSize4 = value as Int
                paintBundle.profilePackage?.setHasChanges(true)
                fragment.refreshPreview()
            }

            8 -> {
                paintBundle.freePointRadius = value as Int
                paintBundle.profilePackage?.setHasChanges(true)
                (fragment.freePoint.model as FreePointElement).findAttribute("PointRadius").binding()
                    .setValue(value)
                fragment.refreshPreview()
            }

            9 -> {
                // Unlike every other branch, this one does not call setHasChanges.
                paintBundle.flags.setFlag(1, value as Boolean)
                fragment.refreshPreview()
            }

            10 -> {
                paintBundle.axesStyle = value as Int
                paintBundle.profilePackage?.setHasChanges(true)
                // The axes branches write straight to the preview's axes manager instead of going
                // through an element binding.
                fragment.geometryPreview.axesManager.setStyle(value)
                fragment.refreshPreview()
            }

            11 -> {
                paintBundle.axesWidth = value as Int
                paintBundle.profilePackage?.setHasChanges(true)
                fragment.geometryPreview.axesManager.strokeWidth = value
                fragment.refreshPreview()
            }

            12 -> {
                paintBundle.extraSize5 = value as Int
                paintBundle.profilePackage?.setHasChanges(true)
                fragment.refreshPreview()
            }

            13 -> {
                paintBundle.extraSize6 = value as Int
                paintBundle.profilePackage?.setHasChanges(true)
                fragment.refreshPreview()
            }

            14 -> {
                paintBundle.extraSize7 = value as Int
                paintBundle.profilePackage?.setHasChanges(true)
                fragment.refreshPreview()
            }

            15 -> {
                paintBundle.extraSize8 = value as Int
                paintBundle.profilePackage?.setHasChanges(true)
                fragment.refreshPreview()
            }

            16 -> {
                // The circle stroke width is stored and also bound to the preview circle's
                // StrokeWidth attribute.
                paintBundle.circleStrokeWidth = value as Int
                paintBundle.profilePackage?.setHasChanges(true)
                (fragment.circleByCenterRadius.element as CircleByCenterRadiusDef).findAttribute("StrokeWidth")
                    .binding()
                    .setValue(value)
                fragment.refreshPreview()
            }

            else -> {
                // Flag 17 and any value not matched above set the point stroke width, which has no
                // preview binding.
                paintBundle.pointStrokeWidth = value as Int
                paintBundle.profilePackage?.setHasChanges(true)
                fragment.refreshPreview()
            }
        }

        return Unit
    }
}
