/*
 * Sends login verify codes and runs code and password logins. Both logins go through one helper.
 * It applies the shared schedulers and lets the caller adjust the returned user before
 * view.onLoginSuccess. It also replaces MessageObserver's refusal handling: code -4 reaches the
 * view without a toast, and every other code is toasted and passed on with a null user. Code 4 is
 * first counted through AccountLoginView. A transport error keeps MessageObserver's handling,
 * which shows the no-network toast and tells the view nothing.
 */
package presenter

import android.util.Base64
import com.evdanix.tool_core.helper.ToastHelper
import com.evdanix.tool_core.net.AppApi
import com.evdanix.tool_core.net.BaseModel
import com.evdanix.tool_core.net.RxSchedulers
import com.evdanix.tool_core.net.ServiceGenerator
import duia.duiaapp.login.core.model.UserInfoEntity
import io.reactivex.Observable
import loginui.AccountLoginView
import loginui.LoginView

class LoginPresenter(private val view: LoginView) {

    private fun api() = ServiceGenerator.getService(AppApi::class.java)

    /** type 1 SMS, 2 voice; scene 11 login. */
    fun sendVerifyCode(type: Int, scene: Int) {
        // No failure lambda is given, so a failed send only shows a toast.
        api().sendCode(view.getPhoneNumber(), type, scene)
            .compose(RxSchedulers.compose<Any>())
            .subscribe(MessageObserver<Any> { view.onVerifyCodeSent(type, 0) })
    }

    /** Code login; the mobile reaches the view Base64 (NO_WRAP) encoded. */
    fun requestLoginCode() {
        login(api().loginByCode(view.getPhoneNumber(), view.getVerifyCode())) {
            it.mobile = Base64.encodeToString((it.mobile ?: "").toByteArray(), Base64.NO_WRAP)
        }
    }

    /** Password login; the password is sent as typed. */
    fun login() {
        // Only views that are AccountLoginView may call this; the cast fails for any other view.
        login(api().loginByPassword(view.getPhoneNumber(), (view as AccountLoginView).getPassword())) {}
    }

    private fun login(call: Observable<BaseModel<UserInfoEntity>>, prepare: (UserInfoEntity) -> Unit) {
        call.compose(RxSchedulers.compose<UserInfoEntity>())
            .subscribe(object : MessageObserver<UserInfoEntity>(success = {
                prepare(it)
                view.onLoginSuccess(it)
            }) {
                override fun onException(model: BaseModel<*>) {
                    // 4: wrong password; -4: new device, data {mobile}
                    if (model.code == 4) (view as? AccountLoginView)?.saveLoginCount()
                    if (model.code == -4) {
                        val data = model.data
                        // The -4 data may arrive already parsed as a UserInfoEntity or as a map.
                        // From a map only the mobile is kept, and a map without one, or data of
                        // another type, gives a user with a null mobile.
                        view.onLoginError(-4, data as? UserInfoEntity
                            ?: UserInfoEntity().apply { mobile = (data as? Map<*, *>)?.get("mobile")?.toString() })
                    } else {
                        ToastHelper.showToast(model.message)
                        view.onLoginError(model.code, null)
                    }
                }
            })
    }
}
