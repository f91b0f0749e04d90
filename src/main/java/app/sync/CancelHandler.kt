/*
 * Acts as a callback taking a Throwable, which it ignores, and picks an action by kind. Kinds 0
 * and 1 unlock the CircleEllipseCrossing with the argument's owner, and kind 1 first stores that
 * owner through ownerUpdater. Any other kind removes the ScheduledTask from the dispatcher's
 * handler.
 */
package app.sync

import app.dispatch.HandlerDispatcher
import app.task.ScheduledTask

class CancelHandler(
    val kind: Int,
    val owner: Any?,
    val argument: Any?,
) : (Throwable?) -> Unit {
    override fun invoke(e: Throwable?) {
        when (kind) {
            0 -> (owner as CircleEllipseCrossing).unlock((argument as GeometryElement).owner)
            1 -> {
                CircleEllipseCrossing.ownerUpdater.set(owner as CircleEllipseCrossing, (argument as GeometryElement).owner)
                (owner as CircleEllipseCrossing).unlock((argument as GeometryElement).owner)
            }
            else -> (owner as HandlerDispatcher).handler.removeCallbacks(argument as ScheduledTask)
        }
    }
}
