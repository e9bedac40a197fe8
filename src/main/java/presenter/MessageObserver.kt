/*
 * Adapts BaseObserver to two lambdas. success receives the parsed value. failed, which does
 * nothing by default, runs after the toast for either a back-end refusal or a transport error.
 */
package presenter

import com.evdanix.tool_core.helper.AppContextHolder
import com.evdanix.tool_core.helper.ToastHelper
import com.evdanix.tool_core.net.BaseModel
import com.evdanix.tool_core.net.BaseObserver
import duia.duiaapp.login.R

/** The login screens' answer handling: the back end's message, or the no-network text, then [failed]. */
open class MessageObserver<T>(private val failed: () -> Unit = {}, private val success: (T) -> Unit) : BaseObserver<T>() {

    override fun onSuccess(t: T) = success(t)

    // super runs first, so BaseObserver's own handling comes before the toast; a subclass that
    // overrides this without calling super skips all of it.
    override fun onException(model: BaseModel<*>) {
        super.onException(model)
        ToastHelper.showToast(model.message)
        failed()
    }

    override fun onError(e: Throwable) {
        super.onError(e)
        ToastHelper.showToast(AppContextHolder.getContext().getString(R.string.toast_d_login_nonetwork))
        failed()
    }
}
