/*
 * Drives the WeChat binding row: it shows the binding state, asks WeChat for an auth code and
 * binds it. While WeChat runs, authorize parks this instance in the static pending field; the code
 * comes back through onAuthCode, which clears it and calls bind. If the server answers "taken", a
 * headless ResultFragment catches ReplaceWeChatActivity's result and 10 leads to rebind, after
 * which the same activity is opened again with replaceStatus true.
 */
package duia.duiaapp.login.core.helper

import android.content.Intent
import android.view.Gravity
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import appinfo.AccountInfo
import com.evdanix.qbankapp.appqbank.utils.LoginOutDialog
import com.evdanix.tool_core.helper.AppContextHolder
import com.evdanix.tool_core.helper.ToastHelper
import com.evdanix.tool_core.net.AppApi
import com.evdanix.tool_core.net.BaseModel
import com.evdanix.tool_core.net.RxSchedulers
import com.evdanix.tool_core.net.ServiceGenerator
import com.evdanix.tool_core.net.WechatBindBean
import com.evdanix.tool_core.net.WechatStateBean
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import config.AppConfigHelper
import duia.duiaapp.login.core.model.UserInfoEntity
import duia.duiaapp.login.ui.userlogin.login.view.ReplaceWeChatActivity
import io.reactivex.Observable
import net.DeviceUtils
import presenter.MessageObserver

/** The settings row "WeChat binding": shows the state, binds, and rebinds a WeChat owned by another account. */
class WxBindHelper(private val fm: FragmentManager, private val stateView: TextView) {
    /**
     * False until a refresh or bind sets it, so a click before any refresh goes straight to
     * authorize without asking.
     */
    private var bound = false

    /** false: refresh the state text; true: bind (asking first when already bound). */
    fun wechatBindStatus(isClick: Boolean) {
        if (!isClick) {
            // Skipped while logged out, leaving the text as it is.
            if (LoginUserInfoHelper.getInstance().isLogin) call(api().wechatState()) { t: WechatStateBean -> showBound(t.bound) }
        } else if (bound) {
            val dialog = LoginOutDialog.getInstance(true, true, Gravity.CENTER)
            dialog.setTitleText("更换绑定的微信？")
                .setOnCancelClickListener { dialog.dismiss() }
                .setOnConfirmClickListener {
                    dialog.dismiss()
                    authorize()
                }
            dialog.show(fm, "wx_rebind")
        } else {
            authorize()
        }
    }

    private fun api() = ServiceGenerator.getService(AppApi::class.java)

    private fun showBound(isBound: Boolean) {
        bound = isBound
        stateView.text = if (isBound) "已绑定" else "未绑定"
    }

    /** Asks WeChat for an auth code; it comes back through WXEntryActivity -> onAuthCode. */
    private fun authorize() {
        val appId = AppConfigHelper.getInstance().getWxAppId()
        val api = WXAPIFactory.createWXAPI(AppContextHolder.getContext(), appId, true)
        if (!api.isWXAppInstalled) {
            ToastHelper.showToast("微信未安装,请先安装微信")
            return
        }
        // Only the latest helper waits: a second authorize replaces the first, and the reference
        // stays until a non-null code arrives.
        pending = this
        api.sendReq(SendAuth.Req().apply { scope = "snsapi_userinfo"; state = "wx_bind" })
    }

    private fun bind(code: String) {
        // Any result other than "taken" counts as bound.
        call(api().bindWechat(code)) { t: WechatBindBean ->
            if (t.result == "taken") askReplace(code, t) else showBound(true)
        }
    }

    /** The WeChat belongs to another account: ReplaceWeChatActivity answers 10 for "replace". */
    private fun askReplace(code: String, t: WechatBindBean) {
        val fragment = ResultFragment()
        // Any other result, such as a back press, leaves the binding as it is.
        fragment.onResult = { resultCode -> if (resultCode == 10) rebind(code, t) }
        // Committed now so the fragment is attached before startActivityForResult, which throws on
        // a detached fragment.
        fm.beginTransaction().add(fragment, "wx_replace").commitNowAllowingStateLoss()
        fragment.startActivityForResult(replaceIntent(t, false), REQUEST_REPLACE)
    }

    private fun rebind(code: String, t: WechatBindBean) {
        call(api().rebindWechat(code)) { user: UserInfoEntity ->
            showBound(true)
            // Keeps the current token when the answer has none, so the user passed on still
            // carries one.
            if (user.token.isNullOrEmpty()) user.token = LoginUserInfoHelper.getInstance().token
            stateView.context.startActivity(replaceIntent(t, true).putExtra("userInfo", user))
        }
    }

    /**
     * The same extras serve both launches; only replaceStatus differs.
     */
    private fun replaceIntent(t: WechatBindBean, replaced: Boolean) =
        Intent(stateView.context, ReplaceWeChatActivity::class.java)
            .putExtra("nickName", t.otherNickName)
            .putExtra("phone", DeviceUtils.formatPhone(AccountInfo.getMobile()))
            .putExtra("replaceStatus", replaced)
            .putExtra("nowNickName", t.wxNickName)

    private fun <T> call(request: Observable<BaseModel<T>>, onDone: (T) -> Unit) {
        request.compose(RxSchedulers.compose<T>()).subscribe(MessageObserver(success = onDone))
    }

    /** Headless fragment that receives ReplaceWeChatActivity's result. */
    class ResultFragment : Fragment() {
        var onResult: ((Int) -> Unit)? = null

        override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
            super.onActivityResult(requestCode, resultCode, data)
            // Removes itself once answered, so fragments don't pile up over repeated binds.
            parentFragmentManager.beginTransaction().remove(this).commitAllowingStateLoss()
            if (requestCode == REQUEST_REPLACE) onResult?.invoke(resultCode)
        }
    }

    companion object {
        /**
         * Fragment request codes must fit in 16 bits; 0x57 is 87.
         */
        private const val REQUEST_REPLACE = 0x57
        private var pending: WxBindHelper? = null

        /** WXEntryActivity hands over the SendAuth code (ERR_OK); null is ignored. */
        @JvmStatic
        fun onAuthCode(code: String?) {
            val helper = pending ?: return
            // A null code leaves pending set, so a later code still reaches the waiting helper.
            if (code == null) return
            // Cleared before bind so one authorisation is bound once.
            pending = null
            helper.bind(code)
        }
    }
}
