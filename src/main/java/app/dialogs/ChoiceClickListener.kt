package app.dialogs

import android.view.View

class ChoiceClickListener(private val owner: StatusDialogState, private val kind: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        // Kinds 0 and 1 set state before dismissing, so a dismiss listener reads the final state.
        when (kind) {
            0 -> {
                owner.state = 1
                owner.dismiss()
            }

            1 -> {
                owner.state = 3
                owner.dismiss()
            }

            // Kinds 2 to 4 select options 0 to 2; any other kind selects 3.
            2 -> owner.select(0)
            3 -> owner.select(1)
            4 -> owner.select(2)
            else -> owner.select(3)
        }
    }
}
