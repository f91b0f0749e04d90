/*
 * Routes a button click to one of the owner's callbacks, chosen by index: 0 next, 1 cancel, 2
 * collect, 3 pin, and any other value previous.
 */
package app.editor

import android.view.View

class ButtonClickListener(private val owner: ValueEditorView, private val index:Int): View.OnClickListener {
    override fun onClick(v: View) {
        when(index){
            0-> owner.onNextClickListener()
            1-> owner.onCancelClickListener()
            2-> owner.onCollectClickListener()
            3-> owner.onPinClickListener()
            else-> owner.onPreviousClickListener() //4
        }
    }
}
