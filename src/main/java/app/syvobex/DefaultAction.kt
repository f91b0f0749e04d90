package app.syvobex

import callback.SucceededListener
import com.briravo.eflib.network.api.ApiInvoker

/**
 * Listener with nothing to report: kind 0 ends a request whose reply needs no handling by closing
 * the shared invoker; any other kind does nothing.
 */
class DefaultAction(private val kind: Int) : SucceededListener, () -> Any? {
    override fun invoke(): Any? {
        when (kind) {
            0 -> ApiInvoker.getInstance().close()
        }
        // Unit is returned for every kind, so callers always get a non-null result even when
        // nothing ran.
        return Unit
    }
}
