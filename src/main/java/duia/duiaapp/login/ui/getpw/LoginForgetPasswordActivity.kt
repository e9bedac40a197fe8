/*
 * Runs the forgot-password screen, where the user types a phone number to ask for a reset
 * verification code. findView binds the views, and initListener wires the clicks and a text
 * watcher that shows the number in groups as 3-4-4 digits. Tapping the button goes through
 * onVerifyCodeClick, which checks the network and a stored countdown and phone number before
 * asking the presenter for an SMS code. The presenter answers through onCodeSent, which saves the
 * throttle state and opens the next screen. A PwdChangedEvent delivered on the main thread closes
 * this page.
 */
package duia.duiaapp.login.ui.getpw

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout

import com.evdanix.tool_core.base.basemvp.MvpActivity
import com.evdanix.tool_core.helper.AppContextHolder
import com.evdanix.tool_core.helper.SpConfigTool
import com.evdanix.tool_core.helper.ToastHelper

import duia.duiaapp.login.R
import duia.duiaapp.login.core.util.CountDownTimerUtil

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import com.evdanix.tool_core.base.BaseView

import net.DeviceUtils

import forgetpwd.ForgetPwdPresenter
import forgetpwd.PwdChangedEvent
import forgetpwd.ForgetPwdView

/**
 * 忘记密码
 */
class LoginForgetPasswordActivity : MvpActivity<ForgetPwdPresenter>(), ForgetPwdView {

    /**
     * 手机号输入框
     */
    private lateinit var phoneEditText: AppCompatEditText
    /**
     * 返回图标
     */
    private lateinit var forgetPwIcon: AppCompatImageView
    /**
     * 清除按钮
     */
    private lateinit var phoneClearIcon: AppCompatImageView
    /**
     * 点击获取验证码
     */
    private lateinit var verifyCodeButton: AppCompatButton
    /**
     * 验证阅读提示布局
     */
    private lateinit var verifyReadHintLayout: LinearLayout
    /**
     * 跟布局
     */
    private lateinit var forgetPwLayout: ConstraintLayout

    override fun getCreateViewLayoutId(): Int = R.layout.activity_forget_password

    /**
     * The presenter is always built with this activity as its view; the baseView argument is not
     * used.
     */
    override fun createPresenter(baseView: BaseView?): ForgetPwdPresenter = ForgetPwdPresenter(this)

    override fun findView(view: View?, bundle: Bundle?) {
        phoneEditText = findViewById(R.id.et_phone)
        forgetPwIcon = findViewById(R.id.iv_forget_pw)
        phoneClearIcon = findViewById(R.id.iv_phone_clean)
        verifyCodeButton = findViewById(R.id.btn_get_verify_code)
        verifyReadHintLayout = findViewById(R.id.ll_verify_read_hint)
        forgetPwLayout = findViewById(R.id.cl_forget_pwd)
        verifyReadHintLayout.visibility = View.GONE
    }

    override fun initView(view: View?, bundle: Bundle?) {

    }

    override fun initDataBeforeView() {

    }

    override fun initDataAfterView() {

    }

    override fun initListener() {
        // Tapping the root layout hides the soft keyboard.
        forgetPwLayout.setOnClickListener {
            DeviceUtils.hideSoftInput(this)
        }
        verifyCodeButton.setOnClickListener {
            onVerifyCodeClick()
        }
        forgetPwIcon.setOnClickListener {
            finish()
        }
        phoneClearIcon.setOnClickListener {
            // Clearing the field runs the watcher: onTextChanged returns early on empty text, and
            // afterTextChanged disables the button and hides this icon.
            phoneEditText.setText("")
        }
        phoneEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Null or empty text returns before mPreviousLength is updated.
                if (s == null || s.isEmpty()) return
                val temp = StringBuilder()
                // The text grew since the last call, so it is regrouped; otherwise only a trailing
                // space is handled.
                val isCanDelete = mPreviousLength < s.length
                mPreviousLength = s.length
                var index: Int
                if (isCanDelete) {
                    for (i in s.indices) {
                        // Indexes 3 and 8 are the separator slots, so whatever sits there is kept,
                        // while spaces anywhere else are dropped. Example: typing "1381" appends
                        // '1' at index 3, temp becomes "1381", and a space is inserted before the
                        // last char, giving "138 1".
                        if (i == 3 || i == 8 || s[i] != ' ') {
                            temp.append(s[i])
                            if (temp.length == 4 || temp.length == 9) {//判断是否输入了4、9位字符。
                                if (temp[temp.length - 1] != ' ') temp.insert(temp.length - 1, ' ')//判断最后一位是不是空格。
                            }
                        }
                    }
                    // setText below fires this callback again; the regrouped text then equals s,
                    // which stops the recursion here.
                    if (temp.toString() == s.toString()) return
                    // For "1381", start is 3, so index is 4; temp[3] is a space and before is 0,
                    // so the cursor moves to 5, just after the new '1'.
                    index = start + 1
                    // If the char before the cursor is a separator, the cursor skips past it when
                    // adding (before == 0) and steps back when deleting. A dropped space leaves
                    // temp shorter than the cursor, which then stops at the end.
                    if (temp.getOrNull(index - 1) == ' ') {//判断光标是否在空格内。
                        if (before == 0) {//判断是删除还是添加。
                            ++index
                        } else {
                            --index
                        }
                    } else {
                        // With before of 1, one character was replaced, so the cursor steps back
                        // by one.
                        if (before == 1) --index
                    }
                    phoneEditText.setText(temp.toString())
                    phoneEditText.setSelection(minOf(index, temp.length))
                } else {
                    // On shrink, a trailing space is removed and the cursor is put at the end.
                    // Example: "138 " becomes "138" with the cursor at 3.
                    if (s[s.length - 1] == ' ') {
                        phoneEditText.setText(StringBuilder(s.subSequence(0, s.length - 1)).toString())
                        index = s.length - 1
                        phoneEditText.setSelection(index)
                    } else {
                        return
                    }
                }
            }

            override fun afterTextChanged(s: Editable?) {
                s?.let {
                    // 13 is 11 digits plus the two separators, so the button enables only for a
                    // fully grouped number, read from the field: a grouping setText has replaced it.
                    verifyCodeButton.isEnabled = phoneEditText.length() >= 13
                    // The clear icon shows for any non-empty text.
                    phoneClearIcon.visibility = if ((it.length > 0)) View.VISIBLE else View.GONE
                }
            }

            // Belongs to this watcher only; it starts at 0 and holds the length from the last
            // non-empty change.
            private var mPreviousLength = 0

        })
    }

    private fun onVerifyCodeClick() {
        DeviceUtils.hideSoftInput(this)
        var toastMsg = ""
        if (DeviceUtils.isNetworkAvailable()) {
            //时间
            val time = CountDownTimerUtil.getCurrentTime()
            // A stored phone and a positive countdown mean a code was sent recently. A different
            // number is still sent at once, but the same number only refreshes the stored time and
            // shows a "too frequent" toast.
            if (time > 0 && SpConfigTool.retrieve() != null
                    && !TextUtils.isEmpty(SpConfigTool.retrieve())) {
                val retrieve = SpConfigTool.retrieve()
                if (getPhone() != retrieve) {
                    // The 1 passed here matches the SMS case in onCodeSent.
                    presenter.sendVerifyCode(1)
                    return
                } else {
                    SpConfigTool.retrieveTime(CountDownTimerUtil.getCurrentTime())
                    toastMsg = "你发送的过于频繁了请稍后重试"
                }
            } else {
                presenter.sendVerifyCode(1)
                return
            }
        } else {
            toastMsg = AppContextHolder.getContext().getString(R.string.toast_d_login_nonetwork)
        }
        // Reached only when there is no network or the same number was throttled.
        ToastHelper.showToast(toastMsg)
    }

    override fun onClick(v: View?) {

    }

    /**
     * 接收短信验证码发送成功之后的回调
     * @param codeType 1短信验证码 2语音验证码
     */
    override fun onCodeSent(phone: String?, codeType: Int) {
        // Any other codeType shows no toast but still starts the countdown and navigates.
        when (codeType) {
            1 //短信验证
            -> {
                ToastHelper.showToast(AppContextHolder.getContext().getString(R.string.toast_d_sucessToObtainVCode))
            }
            2//语言验证
            -> {
                ToastHelper.showToast(AppContextHolder.getContext().getString(R.string.toast_d_sucessVoiceCode))
            }
        }
        // The 60-second countdown, phone and time are stored here because onVerifyCodeClick reads
        // them to throttle repeat requests.
        CountDownTimerUtil.Start(60)
        SpConfigTool.retrieveOpenID(phone)
        SpConfigTool.retrieveTime(60)
        val intent = Intent(this, LoginForgetPasswordDoneActivity::class.java)
        // The extra carries only the digits, with all whitespace removed, the same value getPhone
        // returns.
        intent.putExtra("phone", phoneEditText.text.toString().replace("\\s".toRegex(), ""))
        startActivity(intent)
    }


    /**
     * 获取手机号码
     */
    override fun getPhone() = phoneEditText.text.toString().replace("\\s".toRegex(), "")

    override fun onError() {

    }

    /**
     *关闭页面
     */
    override fun finishPage() {
        finish()
    }

    /**
     * 密码改变事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRetrieveSucuss(retrieveSucussEvent: PwdChangedEvent) {
        //关闭页面，重置密码成功
        finish()
    }
}
