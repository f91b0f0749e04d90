/*
 * Builds an element schema from a tool type: the type picks an element code and a label resource,
 * and an ElementFlags property is added; the other constructor takes code and label directly.
 */
package app.geometry.linking

import app.element2.ElementSchema
import app.profile.ProfileBundle
import com.briravo.easygeom.ui.view.GeometryView
import com.briravo.eflib.App
import com.briravo.eflib.storage.profile.v1.ProfileSchema
import app.geometry.field.ShapeProperty

class ElementToolSchema : ElementSchema {
    // Element code and string resource for each tool type
    constructor(view: GeometryView, type: Int) : super(
        view,
        when (type) {
            8 -> 328196
            1 -> 328709
            2 -> 328958
            3 -> 328710
            4 -> 328965
            5 -> 329214
            6 -> 328966
            7 -> 329216
            9 -> 328197
            10 -> 328446
            11 -> 328194
            12 -> 328198
            13 -> 328195
            14 -> 329470
            15 -> 329222
            16 -> 328452
            17 -> 328453
            18 -> 328702
            19 -> 328454
            20 -> 328451
            21 -> 327940
            22 -> 327941
            23 -> 328190
            24 -> 327938
            25 -> 327942
            26 -> 327939
            // Any type outside 1 to 27, such as 0 or 28, gets this code; only type 8 gets its own
            // label resource, all others share one.
            27 -> 327937
            else -> 328708
        },
        if (type == 8) 2131952129 else 2131952167
    ) {
        // Without a profile, activeBundle is null and no bundle lookup is attempted.
        val profile: ProfileSchema? = App.instance.profile
        val activeBundle: ProfileBundle? = if (profile != null) {
            profile.getBundle(ProfileBundle::class)
        } else null
        if (activeBundle == null) {
            ProfileBundle(null)
        }
        // Built from the view and 21, then stored in slots under the key ElementFlags.
        val elementFlags = ShapeProperty(view, 21)
        slots.put("ElementFlags", elementFlags)
    }

    /**
     * Skips the type lookup, the profile check and the ElementFlags slot; the caller supplies the
     * code and label.
     */
    constructor(view: GeometryView, code: Int, labelRes: Int) : super(view, code, labelRes)
}

/** The schema of a crossing render: a tool schema built with the crossing's type. */
typealias CrossingSchema = ElementToolSchema
