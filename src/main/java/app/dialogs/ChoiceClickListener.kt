package app.dialogs

import android.view.View

class ChoiceClickListener(private val owner: ChoiceDialog, private val kind: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        // Kinds 0 and 1 set the result before dismissing, so a dismiss listener reads the final one.
        when (kind) {
            0 -> {
                owner.result = 1
                owner.dismiss()
            }

            1 -> {
                owner.result = 3
                owner.dismiss()
            }

            // Kinds 2 to 4 select options 0 to 2; any other kind selects 3.
            2 -> owner.setChoice(0)
            3 -> owner.setChoice(1)
            4 -> owner.setChoice(2)
            else -> owner.setChoice(3)
        }
    }
}
