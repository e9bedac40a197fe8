/*
 * Sends a reset-scene verify code to the view's phone, then resets the password. Both requests
 * share one helper that applies the shared Rx schedulers and reports through MessageObserver, so
 * any failure shows a toast and then calls view.onError.
 */
package forgetpwd

import com.evdanix.tool_core.net.AppApi
import com.evdanix.tool_core.net.BaseModel
import com.evdanix.tool_core.net.RxSchedulers
import com.evdanix.tool_core.net.ServiceGenerator
import io.reactivex.Observable
import presenter.MessageObserver

class ForgetPwdPresenter(private val view: ForgetPwdView) {

    private fun api() = ServiceGenerator.getService(AppApi::class.java)

    /** type 1 SMS, 2 voice; scene 13 reset password. */
    fun sendVerifyCode(type: Int) {
        // The phone is read once, so the callback reports the same number the code was sent to.
        val phone = view.phone
        call(api().sendCode(phone, type, 13)) { view.onCodeSent(phone, type) }
    }

    /** The password is sent as typed. */
    fun resetPassword(phone: String, password: String, code: String) {
        // The API takes the code before the password, the reverse of this method's parameter
        // order.
        call(api().resetPassword(phone, code, password)) { view.onResetSuccess() }
    }

    private fun call(request: Observable<BaseModel<Any>>, done: () -> Unit) {
        request.compose(RxSchedulers.compose<Any>()).subscribe(MessageObserver<Any>({ view.onError() }) { done() })
    }
}
