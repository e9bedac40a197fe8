/*
 * Walks from the settings page into the list of collected personal data and on to the password
 * change, as a logged-in user. The row and title helpers read text from the shared row layouts,
 * and category builds a list page from the intent a row click starts. The first test checks the
 * basic-information list and finishes a password change checked against the login API. The second
 * checks that the usage list holds a single row.
 */
package duia.duiaapp.login.ui.userinfo.view

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.evdanix.qbank_transfer.QbankListActivity
import com.evdanix.qbankapp.appqbank.AppTest
import com.evdanix.qbankapp.appqbank.ui.user.AQbankSettingActivity
import com.evdanix.tool_core.net.AppApi
import com.evdanix.tool_core.net.ServiceGenerator
import duia.duiaapp.login.R
import duia.duiaapp.login.ui.getpw.LoginUpdatePwdActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric

class UserBasicInfoActivityTest : AppTest() {

    /**
     * The rows reuse the same child ids, so the row is found first and the text view is then
     * looked up inside it.
     */
    private fun Activity.row(row: Int, part: Int): TextView = findViewById<View>(row).findViewById(part)

    /**
     * The title is read as the second child (index 1) of the title bar, cast to TextView.
     */
    private fun Activity.title() = (findViewById<ViewGroup>(R.id.t_title_view).getChildAt(1) as TextView).text.toString()

    private fun category(info: UserBasicInfoActivity, row: Int): UserBasicInfoListActivity {
        info.click(row)
        return Robolectric.buildActivity(UserBasicInfoListActivity::class.java, started()).setup().get()
    }

    @Test
    fun basicInformationListLeadsToThePasswordChange() {
        // Logs in first, so the lists can show the user's number.
        login()
        launch<AQbankSettingActivity>().click(com.evdanix.qbankapp.appqbank.R.id.aqbank_setting_cl_infoCollection)
        val info = Robolectric.buildActivity(UserBasicInfoActivity::class.java, started()).setup().get()
        assertEquals("已收集个人信息清单", info.title())
        assertEquals("基本信息", info.row(R.id.biv_basic1, R.id.tv_basicinfo).text)
        assertEquals("使用过程信息", info.row(R.id.biv_basic2, R.id.tv_basicinfo).text)
        assertEquals(View.VISIBLE, info.findViewById<View>(R.id.biv_basic1).findViewById<View>(R.id.iv_more).visibility)
        // The info page shows only two categories, and the third row is hidden.
        assertEquals(View.GONE, info.findViewById<View>(R.id.biv_basic3).visibility)
        val list = category(info, R.id.biv_basic1)
        assertEquals("基本信息", list.title())
        val rows = listOf(R.id.biv_basic1, R.id.biv_basic2, R.id.biv_basic3, R.id.biv_basic4, R.id.biv_basic5)
        assertEquals(listOf("头像", "昵称", "学籍姓名", "手机号", "账号及密码"), rows.map { list.row(it, R.id.tv_basicinfo).text })
        // The labels contain three spaces between the heading and the value.
        assertEquals("使用目的   完善账号信息", list.row(R.id.biv_basic1, R.id.tv_collection1).text)
        assertEquals("收集情况   收集1条", list.row(R.id.biv_basic1, R.id.tv_collection3).text)
        // The phone row shows the logged-in number in full.
        assertEquals("13800138000", list.row(R.id.biv_basic4, R.id.tv_collection_infoclick).text.toString())
        // The first three rows each start the user info page when their link is clicked.
        for (row in rows.take(3)) {
            list.row(row, R.id.tv_collection_infoclick).performClick()
            assertEquals(UserInfoActivity::class.java.name, started()?.component?.className)
        }
        list.row(R.id.biv_basic4, R.id.tv_collection_infoclick).performClick()
        // The phone row's link starts nothing.
        assertEquals(null, started())
        list.row(R.id.biv_basic5, R.id.tv_collection_infoclick).performClick()
        // The account-and-password row opens the change-password page, whose hint masks the bound
        // number.
        val update = Robolectric.buildActivity(LoginUpdatePwdActivity::class.java, started()).setup().get()
        assertEquals("已绑定手机号138****8000", update.text(R.id.tv_verify_hint))
        update.click(R.id.tv_update_pwd_count_down)
        awaitToast(app.getString(R.string.toast_d_sucessToObtainVCode))
        update.type(R.id.et_update_pwd_ver, backend.lastCode("13800138000", 13))
        update.type(R.id.et_update_new_pwd, "newpass99")
        update.click(R.id.btn_update_pwd_Done)
        awaitToast("修改密码成功")
        assert(update.isFinishing)
        val api = ServiceGenerator.getService(AppApi::class.java)
        // As in the forgot-password flow, the new password gives code 0 and the old one gives 4.
        assertEquals(0, api.loginByPassword("13800138000", "newpass99").blockingFirst().code)
        assertEquals(4, api.loginByPassword("13800138000", "abc12345").blockingFirst().code)
    }

    @Test
    fun usageInformationHasOnlyThePracticeRecords() {
        login()
        // launch() takes its type from category's parameter, so this opens UserBasicInfoActivity.
        val list = category(launch(), R.id.biv_basic2)
        assertEquals("使用过程信息", list.title())
        assertEquals("做题记录", list.row(R.id.biv_basic1, R.id.tv_basicinfo).text)
        // Only the first row is shown; the other four are hidden.
        listOf(R.id.biv_basic2, R.id.biv_basic3, R.id.biv_basic4, R.id.biv_basic5)
            .forEach { assertEquals(View.GONE, list.findViewById<View>(it).visibility) }
        list.row(R.id.biv_basic1, R.id.tv_collection_infoclick).performClick()
        assertEquals(QbankListActivity::class.java.name, started()?.component?.className)
    }
}
