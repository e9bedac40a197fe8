/*
 * Refreshes the stored user profile from the back end when someone is logged in, and the reply
 * replaces the saved entity through LoginUserInfoHelper.
 */
package com.evdanix.qbankapp.appqbank.utils

import com.evdanix.tool_core.net.AppApi
import com.evdanix.tool_core.net.BaseObserver
import com.evdanix.tool_core.net.RxSchedulers
import com.evdanix.tool_core.net.ServiceGenerator
import duia.duiaapp.login.core.helper.LoginUserInfoHelper
import duia.duiaapp.login.core.model.UserInfoEntity

object MeHelper {

    /** Fetches `account/user-info` for the logged-in user and saves it (keeping token and sid it lacks). */
    fun refresh() {
        if (!LoginUserInfoHelper.getInstance().isLogin) return
        ServiceGenerator.getService(AppApi::class.java).getUserInfo()
            .compose(RxSchedulers.compose<UserInfoEntity>())
            .subscribe(object : BaseObserver<UserInfoEntity>() {
                override fun onSuccess(t: UserInfoEntity) {
                    val helper = LoginUserInfoHelper.getInstance()
                    // Checked again on the reply, because if the user logged out while the request
                    // was pending, saving would bring the account back.
                    if (!helper.isLogin) return
                    // A null or empty token or sid in the reply is filled from the stored values,
                    // so saving keeps the session keys.
                    if (t.token.isNullOrEmpty()) t.token = helper.token
                    if (t.sid.isNullOrEmpty()) t.sid = helper.sid
                    helper.saveUserInfo(t)
                }
            })
    }
}
