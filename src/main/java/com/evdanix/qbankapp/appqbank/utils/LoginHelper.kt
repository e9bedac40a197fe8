package com.evdanix.qbankapp.appqbank.utils

import android.content.Context
import duia.duiaapp.login.core.helper.LoginIntentHelper
import duia.duiaapp.login.core.helper.LoginUserInfoHelper

object LoginHelper {

    /** Local logout: forgets the user and the login intent bundle. */
    fun logout(context: Context) {
        LoginUserInfoHelper.getInstance().clear()
        LoginIntentHelper.getInstance().setBundle(null)
    }
}
