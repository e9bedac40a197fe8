/*
 * Shows what personal data the app collects for one category chosen by the caller, using up to
 * five BasicInfoView rows under a title bar. The category string arrives as the "basicInfoType"
 * extra and is read in initDataBeforeView. initView uses it as the title, and initDataAfterView
 * uses it to fill, wire or hide the rows. findView binds the views, so it and initDataBeforeView
 * must run before the other two hooks, or the lateinit fields throw. Row taps open the profile
 * screen, the password screen or the question-bank record.
 */
package duia.duiaapp.login.ui.userinfo.view

import appinfo.AccountInfo
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.evdanix.qbank_transfer.QbankTransferHelper
import com.evdanix.tool_core.base.DActivity
import com.evdanix.tool_core.view.TitleView
import com.kanyun.kace.AndroidExtensions
import com.kanyun.kace.AndroidExtensionsImpl
import duia.duiaapp.login.R
import duia.duiaapp.login.ui.getpw.LoginUpdatePwdActivity
import duia.duiaapp.login.ui.userlogin.view.BasicInfoView

class UserBasicInfoListActivity : DActivity(), AndroidExtensions {

    private lateinit var t_title_view: TitleView
    private lateinit var biv_basic1: BasicInfoView
    private lateinit var biv_basic2: BasicInfoView
    private lateinit var biv_basic3: BasicInfoView
    private lateinit var biv_basic4: BasicInfoView
    private lateinit var biv_basic5: BasicInfoView

    /**
     * Holds the category read from the intent extra, and drives both the title text and which
     * branch fills the rows.
     */
    private lateinit var basicInfoType: String

    /**
     * Serves only findViewByIdCached; the fields above are bound through plain findViewById.
     */
    private val viewCache = AndroidExtensionsImpl()

    override fun findView(contentView: View?, savedInstanceState: Bundle?) {
        t_title_view = findViewById(R.id.t_title_view)
        biv_basic1 = findViewById(R.id.biv_basic1)
        biv_basic2 = findViewById(R.id.biv_basic2)
        biv_basic3 = findViewById(R.id.biv_basic3)
        biv_basic4 = findViewById(R.id.biv_basic4)
        biv_basic5 = findViewById(R.id.biv_basic5)
    }
    /**
     * Forwards cached lookups to viewCache, which keeps cache state per instance.
     */
    override fun <T : View?> findViewByIdCached(owner: AndroidExtensions, resId: Int, type: Class<T>): T? {
        return viewCache.findViewByIdCached(owner, resId, type)
    }

    override fun getCreateViewLayoutId(): Int = R.layout.activity_login_basicinfolist

    override fun initDataAfterView() {
        // Strings other than the first two keys match no filled branch, so the rows keep whatever
        // the layout inflated.
        when (basicInfoType) {
            "基本信息" -> {
                biv_basic1.setData(
                    "头像",
                    "使用目的   完善账号信息",
                    "使用场景   用户注册时",
                    "收集情况   收集1条",
                    "信息内容   ",
                )
               // The avatar, nickname and name rows all use the same "个人信息" action, which opens
               // UserInfoActivity.
               biv_basic1.setCollectionClick("个人信息", true) {
                    startActivity(Intent(this@UserBasicInfoListActivity, UserInfoActivity::class.java))
                }
                biv_basic2.setData(
                    "昵称",
                    "使用目的   完善账号信息",
                    "使用场景   用户注册时",
                    "收集情况   收集1条",
                    "信息内容   ",
                )
                biv_basic2.setCollectionClick("个人信息", true) {
                    startActivity(Intent(this@UserBasicInfoListActivity, UserInfoActivity::class.java))
                }
                biv_basic3.setData(
                    "学籍姓名",
                    "使用目的   完善账号信息",
                    "使用场景   用户注册时",
                    "收集情况   收集1条",
                    "信息内容   ",
                )
                biv_basic3.setCollectionClick("个人信息", true) {
                    startActivity(Intent(this@UserBasicInfoListActivity, UserInfoActivity::class.java))
                }
                biv_basic4.setData(
                    "手机号",
                    "使用目的   创建账号；身份验证",
                    "使用场景   用户注册时",
                    "收集情况   收集1条",
                    "信息内容   ",
                )
                // The phone row shows the account's current mobile number as its action text,
                // passes false, and does nothing when tapped.
                biv_basic4.setCollectionClick(AccountInfo.getMobile(), false) {
                }
                biv_basic5.setData(
                    "账号及密码",
                    "使用目的   创建账号",
                    "使用场景   用户首次创建账号时；修改密码时",
                    "收集情况   收集1条",
                    "信息内容   ",
                )
                biv_basic5.setCollectionClick("修改登录密码", true) {
                    // Passes the current mobile under "phone" so the password screen knows which
                    // account to change.
                    startActivity(Intent(this@UserBasicInfoListActivity, LoginUpdatePwdActivity::class.java).putExtra("phone", AccountInfo.getMobile()))
                }
            }
            "使用过程信息" -> {
                biv_basic1.setData(
                    "做题记录",
                    "使用目的   为用户提供个性化服务",
                    "使用场景   用户做题时",
                    "收集情况   详见做题记录页",
                    "信息内容   ",
                )
                biv_basic1.setCollectionClick("做题记录", true) {
                    QbankTransferHelper.toRecord()
                }
                // This category has a single entry, so rows 2–5 are removed from the layout rather
                // than left blank.
                biv_basic2.visibility = View.GONE
                biv_basic3.visibility = View.GONE
                biv_basic4.visibility = View.GONE
                biv_basic5.visibility = View.GONE
            }
            "设备信息" -> {
            }
        }
    }

    override fun initDataBeforeView() {
        // The cast needs a non-null extra, so a launch without "basicInfoType" fails here before
        // any view is filled.
        basicInfoType = intent.getStringExtra("basicInfoType") as String
    }

    override fun initListener() {

    }

    override fun initView(contentView: View?, savedInstanceState: Bundle?) {
        // The back image just finishes this screen, returning to whichever screen launched it.
        t_title_view.setBgColor(R.color.cl_ffffff)
            .setMiddleTitle(basicInfoType,R.color.cl_333333)
            .setLeftImage(R.drawable.tc_v3_0_title_back_img_black){ finish() }
    }

    override fun onClick(v: View?) {

    }
}
