/*
 * Entry activity the WeChat SDK delivers results to. It builds the API with the configured app id
 * and routes each incoming intent to the handler callbacks. Requests close it at once; responses
 * pass a code on only for a successful authorisation and then close it as well.
 */
package com.evdanix.qbankapp.appqbank.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import config.AppConfigHelper
import duia.duiaapp.login.core.helper.WxBindHelper

/** WeChat answers here; an authorisation code goes to WxBindHelper. */
class WXEntryActivity : Activity(), IWXAPIEventHandler {
    private lateinit var api: IWXAPI

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        api = WXAPIFactory.createWXAPI(this, AppConfigHelper.getInstance().getWxAppId(), true)
        // When handleIntent returns false the SDK did not take the intent, so the activity closes
        // instead of staying open empty.
        if (!api.handleIntent(intent, this)) finish()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent keeps getIntent in step with the newest delivery.
        setIntent(intent)
        if (!api.handleIntent(intent, this)) finish()
    }

    override fun onReq(req: BaseReq?) {
        finish()
    }

    override fun onResp(resp: BaseResp?) {
        if (resp is SendAuth.Resp && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            WxBindHelper.onAuthCode(resp.code)
        }
        finish()
    }
}
