/*
 * Shared by the login screens; a screen without a code field keeps the empty default code and
 * ignores code-sent callbacks.
 */
package loginui

import com.evdanix.tool_core.base.BaseView
import duia.duiaapp.login.core.model.UserInfoEntity

interface LoginView : BaseView {
    /** Digits only. */
    fun getPhoneNumber(): String

    fun getVerifyCode(): String = ""

    fun onVerifyCodeSent(type: Int, code: Int) {}

    fun onLoginSuccess(entity: UserInfoEntity?)

    fun onLoginError(code: Int, entity: UserInfoEntity?)
}
