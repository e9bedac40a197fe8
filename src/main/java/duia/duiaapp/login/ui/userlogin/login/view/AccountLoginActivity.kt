/*
 * Runs the account-and-password login screen: it formats the phone field into 3-4-4 groups,
 * enables the login button only when both fields are long enough, and requires agreement consent
 * before any login attempt. The presenter performs the login, pulling input through getPhoneNumber
 * and getPassword and reporting back through onLoginSuccess, onLoginError and saveLoginCount. A
 * per-day counter in the "duia_login" preferences, keyed by the formatted date, decides whether a
 * captcha must pass first. Shared state is the consent flag, the last seen phone length, and view
 * fields that findView must bind before initListener uses them.
 */
package duia.duiaapp.login.ui.userlogin.login.view

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.View

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout

import com.evdanix.tool_core.base.basemvp.MvpActivity
import com.evdanix.tool_core.helper.AppContextHolder
import com.evdanix.tool_core.helper.ClickListenerHelper
import org.greenrobot.eventbus.EventBus
import com.evdanix.tool_core.helper.TimeHelper
import com.evdanix.tool_core.helper.ToastHelper
import com.tencent.mars.xlog.Log

import duia.duiaapp.login.R
import duia.duiaapp.login.core.helper.CaptchaValidateHelper
import duia.duiaapp.login.core.helper.LoginConfig
import duia.duiaapp.login.core.helper.UmengTJHelper
import duia.duiaapp.login.core.model.UserInfoEntity
import duia.duiaapp.login.core.view.LoginPrivacyDialog
import duia.duiaapp.login.core.view.NormalWebViewActivity
import duia.duiaapp.login.ui.getpw.LoginForgetPasswordActivity

import navigation.LoginNavigator
import event.LoginSuccessEvent
import presenter.LoginPresenter
import loginui.AccountLoginView
import loginui.PrivacyDialogCallback
import com.blankj.utilcode.util.SPUtils
import com.evdanix.tool_core.base.BaseView

import com.evdanix.tool_core.helper.DateUtils
import net.DeviceUtils

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Acts as the AccountLoginView for LoginPresenter, and also closes itself when a LoginSuccessEvent
 * arrives on the main thread.
 */
class AccountLoginActivity : MvpActivity<LoginPresenter>(), AccountLoginView {
    /**
     * Length of the phone text at the previous onTextChanged call, so the watcher can tell typing
     * from deleting; clearPhone resets it to 0.
     */
    var phoneLength = 0
    /**
     * Consent to the agreement and policy. Both the hint label and the check icon toggle it, and
     * the dialog's agree button sets it; loginWithPwd will not log in while it is false.
     */
    var agreed : Boolean = false
    //******************************逻辑处理*************************************
    private fun openUserAgreement(view : View) {
        // The environment name in LoginConfig.api_env is matched case-insensitively to pick the
        // agreement page for that server.
        val url = when {
            LoginConfig.api_env.equals("rdtest", true) -> "https://list.rd.learning.example/userAgreement"
            LoginConfig.api_env.equals("test",true) -> "https://list.test.learning.example/userAgreement"
            LoginConfig.api_env.equals("release",true) -> "https://list.learning.example/userAgreement"
            else -> ""
        }
        // The page opens in NormalWebViewActivity with its title and address passed as the "title"
        // and "url" extras; openPrivacyPolicy does the same for the policy page.
        val intent = Intent(this@AccountLoginActivity,NormalWebViewActivity::class.java)
        intent.putExtra("title","《用户注册协议》")
        intent.putExtra("url",url)
        startActivity(intent)
    }

    private fun openPrivacyPolicy(view : View) {
        val url = when {
            LoginConfig.api_env.equals("rdtest", true) -> "https://list.rd.learning.example/policy"
            LoginConfig.api_env.equals("test",true) -> "https://list.test.learning.example/policy"
            LoginConfig.api_env.equals("release",true) -> "https://list.learning.example/policy"
            else -> ""
        }
        val intent = Intent(this@AccountLoginActivity,NormalWebViewActivity::class.java)
        intent.putExtra("title","《隐私条款》")
        intent.putExtra("url",url)
        startActivity(intent)
    }
    /**
     * EventBus delivers this only while the instance is registered with the default bus. Any
     * posted LoginSuccessEvent closes this page, including the one onLoginSuccess posts itself.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun LoginInSuccess(loginSuccessEvent: LoginSuccessEvent?) {
        Log.e("登录","登录成功之后关闭账户密码登录页面")
        finish()
    }

    private fun hideKeyboard(view: View) {
        DeviceUtils.hideSoftInput(this@AccountLoginActivity)
    }

    private fun closePage(view: View) {
        finish()
    }

    private fun openPhoneLogin(view: View) {
        val intent = Intent(this@AccountLoginActivity, LoginActivity::class.java)
        startActivity(intent)
    }
    /**
     * Reads today's attempt count, which saveLoginCount maintains. From the fifth saved attempt
     * on, each login must first pass the captcha, whose success runs loginAfterCaptcha. For
     * example, with a stored count of 5 the next tap shows the captcha, while with 4 it logs in
     * directly. A new day reads a fresh key, which defaults to 0.
     */
    fun loginByPassword() {
        val date: String = DateUtils.format(TimeHelper.now(), "yyyy.MM.dd")
        if (SPUtils.getInstance("duia_login").getInt(date, 0) >= 5) {
            CaptchaValidateHelper.getInstance().captchaValidate(this) { loginAfterCaptcha() }
        } else {
            DeviceUtils.hideSoftInput(this@AccountLoginActivity)
            presenter.login()
        }
    }

    /**
     * Flips consent and swaps the check icon to match; the icon's own handler does the same, so
     * label and icon behave alike.
     */
    private fun toggleReadState(view: View) {
        agreed = !agreed
        readState.setImageDrawable(
            getDrawable(
                if (agreed) R.drawable.v3_0_login_icon_checked
                else R.drawable.v3_0_login_icon_nochecked
            )
        )
    }

    /**
     * phoneLength must be reset here, because the watcher returns early on empty text and would
     * otherwise keep the old length.
     */
    private fun clearPhone(view: View) {
        phoneLength = 0
        phoneEt.setText("")
    }

    /**
     * Checks run in order: first the network, showing a toast and stopping when none is available,
     * then consent. Without consent a dialog is shown and this call returns; the login then only
     * happens from the dialog's agree callback.
     */
    private fun loginWithPwd(view: View) {
        if (!DeviceUtils.isNetworkAvailable()) {
            ToastHelper.showToast(AppContextHolder.getContext().getString(R.string.toast_d_login_nonetwork))
            return
        }
        if (!agreed) {
            // The safe calls mean no dialog is shown if getInstance returns null.
            LoginPrivacyDialog.getInstance("同意并登录","不同意")?.setPrivacyCallBack(object :PrivacyDialogCallback{
                override fun onAgree() {
                    // Agreeing in the dialog counts as ticking the box, so the icon always becomes
                    // checked here before the login proceeds.
                    agreed = true
                    readState.setImageDrawable(
                            getDrawable(
                                    if (agreed) R.drawable.v3_0_login_icon_checked
                                    else R.drawable.v3_0_login_icon_nochecked
                            )
                    )
                    loginByPassword()
                }

                // Declining leaves consent false and performs no login.
                override fun onDisagree() {

                }
            })?.show(
                    supportFragmentManager,
                    "loginprivacy"
            )

            return
        }
        loginByPassword()
    }

    private fun clearPwd(view: View) {
        pwdEt.setText("")
    }

    private fun onReadStateIconClick(view : View) {
        agreed = !agreed
        readState.setImageDrawable(
                getDrawable(
                        if (agreed) R.drawable.v3_0_login_icon_checked
                        else R.drawable.v3_0_login_icon_nochecked
                )
        )
    }
    /**
     * The captcha path's version of the direct branch in loginByPassword. It hides the keyboard
     * and starts the presenter's login through ClickListenerHelper.runDelayed with zero delay
     * instead of running inline in the captcha callback.
     */
    private fun loginAfterCaptcha() {
        ClickListenerHelper.runDelayed(0){
            DeviceUtils.hideSoftInput(this@AccountLoginActivity)
            presenter.login()
        }
    }

    private fun openForgetPassword(view: View) {
        val intent = Intent(this@AccountLoginActivity, LoginForgetPasswordActivity::class.java)
        startActivity(intent)
    }

    //********************************结束*******************************************
    override fun getPhoneNumber(): String {
        // Strips the grouping spaces the watcher inserts, so "123 4567 8901" reaches the presenter
        // as "12345678901".
        return phoneEt.text.toString().replace("\\s".toRegex(), "")
    }

    override fun getPassword(): String {
        return pwdEt.text.toString()
    }

    /**
     * The order matters: navigate onward, record the statistic, broadcast success so other login
     * pages close, then finish. An exception is printed and swallowed, so if one occurs before
     * finish the page stays open.
     */
    override fun onLoginSuccess(userInfoEntity: UserInfoEntity?) {
        try {
            LoginNavigator.getInstance().navigateAfterLogin(this, userInfoEntity)
            UmengTJHelper.tjLoginSuccessUmg("密码登录成功")
            EventBus.getDefault().post(LoginSuccessEvent())
            finish()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Only code -4 leads anywhere: it opens device verification with the account's mobile number,
     * with spaces removed. The extra is null if the entity or its mobile is null. Any other code
     * is only logged.
     */
    override fun onLoginError(code: Int, loginErrorSingleEntity: UserInfoEntity?) {
        Log.e("登录", "需要单点登录")
        android.util.Log.e("登录", "需要单点登录")
        if (code == -4) {
            val mIntent = Intent(this@AccountLoginActivity, DeviceVerifyActivity::class.java)
            mIntent.putExtra("phone",loginErrorSingleEntity?.mobile?.trim { it <= ' ' }?.replace(" ".toRegex(), ""))
            startActivity(mIntent)
        }
    }

    /**
     * Adds one to today's counter that loginByPassword compares against 5. A failure here is
     * printed and swallowed, so the count may simply not grow.
     */
    override fun saveLoginCount() {
        try {
            val loginTime: String = DateUtils.format(TimeHelper.now(), "yyyy.MM.dd")
            SPUtils.getInstance("duia_login").put(
                loginTime,
                SPUtils.getInstance("duia_login").getInt(loginTime, 0) + 1
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The presenter is built with this activity as its view, which is how it reaches the phone,
     * password and result callbacks.
     */
    override fun createPresenter(baseView: BaseView?): LoginPresenter {
        return LoginPresenter(this)
    }



    override fun getCreateViewLayoutId(): Int {
        return R.layout.activity_login_account
    }

    override fun initView(view: View?, savedInstanceState: Bundle?) {

    }

    /**
     * Binds every lateinit view field. initListener dereferences them, so this must run before it.
     */
    override fun findView(view: View?, savedInstanceState: Bundle?) {
        accountLoginLayout = findViewById(R.id.cl_account_login)
        forgetPw = findViewById(R.id.tv_forget_pw)
        back = findViewById(R.id.iv_account_login_back)
        login = findViewById(R.id.tv_account_changing_mode)
        phoneClear = findViewById(R.id.iv_account_phone_clean)
        pwdEt = findViewById(R.id.et_account_pwd)
        pwdIsShow = findViewById(R.id.iv_account_pwd_show)
        loginPwdBtn = findViewById(R.id.btn_login_pwd)
        pwdClear = findViewById(R.id.iv_account_pwd_clean)
        phoneEt = findViewById(R.id.et_accont_phone)
        readState = findViewById(R.id.iv_account_read_state)
        readTv = findViewById(R.id.tv_account_read_hint1)
        userAgreement = findViewById(R.id.tv_account_read_hint2)
        privacyPolicy = findViewById(R.id.tv_account_read_hint4)
    }

    /**
     * Wires each button to its handler and adds the two text watchers. Both watchers recompute the
     * login button's enabled state, so whichever field changed last decides it.
     */
    override fun initListener() {
        accountLoginLayout.setOnClickListener { view -> hideKeyboard(view) }
        forgetPw.setOnClickListener { v -> openForgetPassword(v) }
        back.setOnClickListener { v -> closePage(v) }
        login.setOnClickListener { v -> openPhoneLogin(v) }
        phoneClear.setOnClickListener { v -> clearPhone(v) }
        pwdClear.setOnClickListener { v -> clearPwd(v) }
        pwdIsShow.setOnClickListener { v -> togglePwdVisibility(v) }
        loginPwdBtn.setOnClickListener { v -> loginWithPwd(v) }

        pwdEt.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                s?.let {
                    // 13 is the formatted length: 11 digits plus the two inserted spaces. The
                    // password needs 6 characters, as in the phone watcher below.
                    loginPwdBtn.isEnabled =
                        it.length >= 6 && phoneEt.text?.length!! >= 13
                    // The clear and show/hide buttons for the password appear only while the field
                    // has text.
                    pwdClear.visibility = if (it.isNullOrEmpty().not()) View.VISIBLE else{
                        View.GONE
                    }
                    pwdIsShow.visibility = if (it.isNullOrEmpty().not()) View.VISIBLE else{
                        View.GONE
                    }
                }
            }
        })
        phoneEt.addTextChangedListener(object :TextWatcher{
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {

            }

            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {
                // Empty text returns before phoneLength is updated, which is why clearPhone resets
                // it by hand.
                if (s.isNullOrEmpty()) return
                val sb = StringBuilder()
                // A longer text than last time counts as typing. For example, going from "138" to
                // "1381" is typing, since 3 < 4.
                val isAdding = phoneLength < s.length
                phoneLength = s.length
                if (isAdding) {//判断是否为删除操作, 删除为false,新增为true
                    // Rebuilds the text with spaces kept only where a group ends. Tracing "1381":
                    // after "138" the appended '1' makes sb 4 long with a non-space last
                    // character, so a space is inserted before it, giving "138 1". Eleven digits
                    // end up as 13 characters.
                    for (i in 0 until s.length) {
                        // 第3、8位保留原字符,其余位置跳过空格
                        if (i == 3 || i == 8 || s[i] != ' ') {
                            sb.append(s[i])
                            if (sb.length == 4 || sb.length == 9) { //4和9表示应该空格的长度.
                                if (sb[sb.length - 1] != ' ') {
                                    sb.insert(sb.length - 1, ' ') //长度为4,9的时候,判断最后是否是空格,不是空格增加空格.
                                }
                            }
                        }
                    }
                    // This check ends the re-entry that setText causes. The watcher fires again on
                    // "138 1", the rebuild produces the same text, and it returns.
                    if (sb.toString() == s.toString()) return //检查是否有需要修改的必要
                    // The caret goes just after the typed character, skipping an inserted space.
                    // For example, typing the 4th digit gives start 3 and sb "138 1", with sb[3] a
                    // space and before 0, so index is 5. A dropped space leaves sb shorter than
                    // start, and the caret then stops at the end.
                    var index = start + 1
                    if (sb.getOrNull(start) == ' ') {
                        if (before == 0) {
                            index++
                        } else {
                            index--
                        }
                    } else {
                        if (before == 1) { //判断在空格后进行删除,防止出现无法删除#期间的空格问题
                            index--
                        }
                    }
                    phoneEt.setText(sb.toString())
                    // The caret is clamped to the text length, because the computed index can
                    // point past the end.
                    phoneEt.setSelection(minOf(index, sb.length))
                } else {
                    // Deleting the digit after a group space would leave a trailing space, so it
                    // is dropped too. For example, "138 1" becomes "138 " and then "138", with the
                    // caret at 3.
                    if (s[s.length - 1] == ' ') {
                        phoneEt.setText(s.subSequence(0, s.length - 1).toString())
                        phoneEt.setSelection(s.length - 1)
                    }
                }
            }

            override fun afterTextChanged(s: Editable?) {
                s?.let {
                    phoneClear.visibility = if (it.isNullOrEmpty().not()) View.VISIBLE else{
                        View.GONE
                    }

                    // The phone counts as complete at 11 characters ignoring spaces, and the
                    // password needs at least 6.
                    loginPwdBtn.isEnabled = (it.replace("\\s".toRegex(), "").length >= 11)&&(pwdEt.text?.length!!>=6)
                }
            }
        })

        // The label and the icon each toggle consent through separate but identical handlers.
        readTv.setOnClickListener { v -> toggleReadState(v) }
        readState.setOnClickListener { v -> onReadStateIconClick(v) }
        userAgreement.setOnClickListener { view -> openUserAgreement(view) }
        privacyPolicy.setOnClickListener { view -> openPrivacyPolicy(view) }
    }

    override fun initDataBeforeView() {

    }

    override fun initDataAfterView() {

    }

    /**
     * Clicks are handled by the lambdas set in initListener, not here.
     */
    override fun onClick(v: View?) {

    }

    private fun togglePwdVisibility(v: View) {
        // The variation bits decide: a visible-password variation counts as shown and is hidden
        // again; any other input type, including the initial one, switches to shown.
        if ((pwdEt.inputType and InputType.TYPE_MASK_VARIATION) == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) {
            pwdEt.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
            pwdIsShow.setImageDrawable(
                getDrawable(
                    R.drawable.login_not_show_pwd
                )
            )
        } else {
            pwdEt.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
            pwdIsShow.setImageDrawable(
                getDrawable(
                    R.drawable.login_show_pwd
                )
            )
        }
        //保证密码输入框光标位置不出现为1的问题
        val pwdText = pwdEt.text.toString()
        // Changing inputType moves the caret, so it is put back at the length of the trimmed text.
        // For example, "abc" puts the caret at 3, after the last character.
        pwdEt.setSelection(pwdText.trim { it <= ' ' }.length)
    }

    /**
     * These views stay unassigned until findView runs; reading one earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var login: AppCompatTextView
    private lateinit var loginPwdBtn: AppCompatButton
    private lateinit var phoneClear: AppCompatImageView
    private lateinit var pwdClear: AppCompatImageView
    private lateinit var pwdIsShow: AppCompatImageView
    private lateinit var forgetPw: AppCompatTextView
    private lateinit var back: AppCompatImageView
    private lateinit var accountLoginLayout: ConstraintLayout
    private lateinit var phoneEt: AppCompatEditText
    private lateinit var pwdEt: AppCompatEditText
    private lateinit var  userAgreement : AppCompatTextView
    private lateinit var readState : AppCompatImageView
    private lateinit var  readTv : AppCompatTextView
    private lateinit var privacyPolicy :AppCompatTextView
}
