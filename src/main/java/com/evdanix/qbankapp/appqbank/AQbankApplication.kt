/*
 * Initialises process-wide services once at startup: the context holder, Fresco, the login
 * environment, payment, the WXAPIFactory app registration and an online-config refresh.
 */
package com.evdanix.qbankapp.appqbank

import android.app.Application
import appinfo.AppEnvHelper
import com.evdanix.onlineconfig.api.OnlineConfigHelper
import com.evdanix.tool_core.helper.AppContextHolder
import com.facebook.drawee.backends.pipeline.Fresco
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import config.AppConfigHelper
import duia.duiaapp.login.core.helper.LoginConfig
import duia.duiaapp.login.core.helper.LoginConfigHelper
import duia.duiaapp.login.core.helper.LoginUserInfoHelper
import pay.clientZfb.paypost.creater.PayCreater

open class AQbankApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        // Must come first, because AppEnvHelper.getEnvName below reads resources through
        // AppContextHolder.
        AppContextHolder.init(this)
        Fresco.initialize(this, null, null, false)
        // Copied once at startup; this line does not follow later changes to the stored env.
        LoginConfig.api_env = AppEnvHelper.getEnvName()
        PayCreater.getInstance().init(AppConfigHelper.getInstance().getAppType(), object : PayCreater.CallBack {
            // Read on every use, so a later login or logout is seen.
            override val wapUserInfo: PayCreater.WapUserInfo
                get() = PayCreater.WapUserInfo(LoginUserInfoHelper.getInstance().token, LoginConfigHelper.initAndGetUniqueId())
        })
        val wxAppId = AppConfigHelper.getInstance().getWxAppId()
        WXAPIFactory.createWXAPI(this, wxAppId, true).registerApp(wxAppId)
        // Asynchronous; until it answers, getConfigParams returns previously stored values or
        // empty strings.
        OnlineConfigHelper.getInstance().refresh()
    }
}
