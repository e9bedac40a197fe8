/*
 * Shows a list of the categories of personal information the app collects, each as a BasicInfoView
 * card with a title and a description. findView binds the title bar and three cards, which
 * initView and initDataAfterView then use, so it must run before them. The "more" click on each
 * card opens UserBasicInfoListActivity with a "basicInfoType" extra that names the card's
 * category. The third card is filled and wired but then hidden.
 */
package duia.duiaapp.login.ui.userinfo.view

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.evdanix.tool_core.base.DActivity
import com.evdanix.tool_core.view.TitleView
import com.kanyun.kace.AndroidExtensions
import com.kanyun.kace.AndroidExtensionsImpl
import duia.duiaapp.login.R
import duia.duiaapp.login.ui.userlogin.view.BasicInfoView

class UserBasicInfoActivity : DActivity(), AndroidExtensions {
    /**
     * Backs findViewByIdCached for this activity.
     */
    private val viewCache = AndroidExtensionsImpl()

    private lateinit var titleView: TitleView

    private lateinit var basicInfoView1: BasicInfoView

    private lateinit var basicInfoView2: BasicInfoView

    private lateinit var basicInfoView3: BasicInfoView

    override fun findView(view: View?, bundle: Bundle?) {
        titleView = findViewById(R.id.t_title_view)
        basicInfoView1 = findViewById(R.id.biv_basic1)
        basicInfoView2 = findViewById(R.id.biv_basic2)
        basicInfoView3 = findViewById(R.id.biv_basic3)
    }

    override fun initDataBeforeView() {

    }

    override fun initView(view: View?, bundle: Bundle?) {
        // The setters chain, so the background colour, centred title and back image are set in one
        // expression.
        titleView.setBgColor(R.color.cl_ffffff)
            .setMiddleTitle("已收集个人信息清单", R.color.cl_333333)
            .setLeftImage(R.drawable.tc_v3_0_title_back_img_black) {
                // Tapping the back image finishes this activity.
                finishOnClick(this, it)
            }
    }

    override fun initListener() {

    }

    override fun initDataAfterView() {
        // One Intent is shared by every "more" handler. Each handler overwrites the same
        // "basicInfoType" key just before starting, so the extra always matches the card that was
        // tapped.
        val intent = Intent(this, UserBasicInfoListActivity::class.java)
        //内容
        val contentBasic = "为支持您创建账号及登录、验证身份、我们将在您完善账号信息、进行身份验证、享受服务时、看课做题答疑时、下单时、收集使用您的学员代码、昵称、手机号码、电子邮箱、收货地址、身份信息及其他基本信息记录"
        val contentUse = "为向您提供看课做题答疑服务、展示、搜索、浏览、搜藏及关注记录、个性化推荐服务，我们将在您使用相应的产品或服务时，手机使用您的相关记录"
        val contentDevice = "为支持您创建账号及登录、验证身份、我们将在您完善账号信息、进行身份验证、享受服务时、看课做题答疑时、下单时、收集使用您的学员代码、昵称、手机号码、电子邮箱、收货地址、身份信息及其他基本信息记录"
        //标题
        val titleBasic = "基本信息"
        var titleUse = "使用过程信息"
        var titleDevice = "设备信息"
        basicInfoView1.setData(titleBasic, contentBasic)
        basicInfoView2.setData(titleUse, contentUse)
        basicInfoView3.setData(titleDevice, contentDevice)
        basicInfoView1.setCollectionClick("", false) {}
        basicInfoView2.setCollectionClick("", false) {}
        basicInfoView3.setCollectionClick("", false) {}

        basicInfoView1.setMoreClick(true) {
            intent.putExtra("basicInfoType", "基本信息")
            startActivity(intent)
        }
        basicInfoView2.setMoreClick(true) {
            intent.putExtra("basicInfoType", "使用过程信息")
            startActivity(intent)
        }
        // The card is GONE, so its "more" handler can't be tapped while this line stands.
        basicInfoView3.visibility = View.GONE
        basicInfoView3.setMoreClick(true) {
            intent.putExtra("basicInfoType", "设备信息")
            startActivity(intent)
        }
    }


    override fun onClick(v: View?) {

    }

    override fun getCreateViewLayoutId(): Int {
        return R.layout.activity_login_basicinfo
    }

    override fun <T : View?> findViewByIdCached(
        owner: AndroidExtensions,
        id: Int,
        viewClass: Class<T>
    ): T? {
        // Delegates lookup to viewCache and returns its result unchanged, which may be null.
        return viewCache.findViewByIdCached(owner, id, viewClass)
    }

    /**
     * 返回按钮点击处理
     */
    private fun finishOnClick(activity: UserBasicInfoActivity, view: View) {
        activity.finish()
    }
}
