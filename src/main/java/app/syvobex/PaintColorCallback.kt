/*
 * Callback for the paint colour pickers. The flag chooses which of eight colour settings in the
 * profile bundle receives the picked Int, and mode decides whether a preview element is updated
 * too. Flags come in pairs, an A setting then a B setting, for double text, text box, circle
 * stroke and circle interior. A settings go to the preview element when mode is not 2, and B
 * settings only when mode is 2, so the preview shows only the variant that mode selects. Every
 * branch marks the profile package as changed when there is one, then refreshes the preview.
 */
package app.syvobex

import app.geometry.circle.CircleByCenterRadiusDef
import app.geometry.element.TextElement
import angle.DoubleElement
import callback.ValueCallback
import com.briravo.easygeom.ui.fragment.MeOptionPaintFragment
import app.profile.ProfileBundle

class PaintColorCallback(
    val paintBundle: ProfileBundle,
    val mode: Int,
    val fragment: MeOptionPaintFragment,
    val flag: Int
) :
    ValueCallback {
    /**
     * value must be an Int, or the cast throws ClassCastException. The result is always Unit.
     */
    override fun invoke(value: Any?): Any? {
        when (flag) {
            0 -> {
                paintBundle.textColorA = value as Int
                paintBundle.profilePackage?.setHasChanges(true)
                // The colour is always stored in the bundle; only the update to the preview
                // binding depends on mode.
                if (2 != mode)
                    (fragment.doubleByValue.source as DoubleElement).findAttribute("TextColor").binding()
                        .setValue(value)
                fragment.refreshPreview()
            }

            1 -> {
                paintBundle.textColorB = value as Int
                paintBundle.profilePackage?.setHasChanges(true)
                if (2 == mode)
                    (fragment.doubleByValue.source as DoubleElement).findAttribute("TextColor").binding()
                        .setValue(value)
                fragment.refreshPreview()
            }

            2 -> {
                paintBundle.textBoxColorA = value as Int
                paintBundle.profilePackage?.setHasChanges(true)
                if (2 != mode) (fragment.textBox.element as TextElement).findAttribute("TextColor").binding()
                    .setValue(value)
                fragment.refreshPreview()
            }

            3 -> {
                paintBundle.textBoxColorB = value as Int
                paintBundle.profilePackage?.setHasChanges(true)
                // For example, with mode 2 and flag 3, the B text-box colour is both stored and
                // shown. With flag 2 in the same mode, the A colour is stored only.
                if (2 == mode) (fragment.textBox.element as TextElement).findAttribute("TextColor").binding()
                    .setValue(value)
                fragment.refreshPreview()
            }

            4 -> {
                paintBundle.circleStrokeColorA = value as Int
                paintBundle.profilePackage?.setHasChanges(true)
                if (2 != mode) (fragment.circleByCenterRadius.element as CircleByCenterRadiusDef).findAttribute(
                    "StrokeColor"
                ).binding()
                    .setValue(value)
                fragment.refreshPreview()
            }

            5 -> {
                paintBundle.circleStrokeColorB = value as Int
                paintBundle.profilePackage?.setHasChanges(true)
                if (2 == mode) (fragment.circleByCenterRadius.element as CircleByCenterRadiusDef).findAttribute(
                    "StrokeColor"
                ).binding()
                    .setValue(value)
                fragment.refreshPreview()
            }

            6 -> {
                paintBundle.circleInteriorColorA = value as Int
                paintBundle.profilePackage?.setHasChanges(true)
                if (2 != mode) {
                    // Both interior branches also set flag 16 on the preview circle before binding
                    // the colour.
                    fragment.circleByCenterRadius.flags.setFlag(16, true)
                    (fragment.circleByCenterRadius.element as CircleByCenterRadiusDef).findAttribute(
                        "InteriorColor"
                    ).binding()
                        .setValue(value)
                }
                fragment.refreshPreview()
            }

            else -> {
                // Flag 7 and any value not matched above, negative ones included, land here and
                // set the B interior colour.
                paintBundle.circleInteriorColorB = value as Int
                paintBundle.profilePackage?.setHasChanges(true)
                if (2 == mode) {
                    fragment.circleByCenterRadius.flags.setFlag(16, true)
                    (fragment.circleByCenterRadius.element as CircleByCenterRadiusDef).findAttribute(
                        "InteriorColor"
                    ).binding()
                        .setValue(value)
                }
                fragment.refreshPreview()
            }
        }
        return Unit
    }
}
