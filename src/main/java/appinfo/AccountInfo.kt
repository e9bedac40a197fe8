/*
 * Reads the signed-in account from LoginUserInfoHelper on every call; when userInfo is null, the
 * mobile number comes back as an empty string.
 */
package appinfo

import duia.duiaapp.login.core.helper.LoginUserInfoHelper

/** The signed-in account, read from LoginUserInfoHelper. */
object AccountInfo {
    @JvmStatic
    fun getLoginToken(): String? = LoginUserInfoHelper.getInstance().token

    @JvmStatic
    fun getMobile(): String = LoginUserInfoHelper.getInstance().userInfo?.mobile ?: ""

    @JvmStatic
    fun getUserId(): Int = LoginUserInfoHelper.getInstance().userId
}
