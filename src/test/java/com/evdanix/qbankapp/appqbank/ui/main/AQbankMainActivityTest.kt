package com.evdanix.qbankapp.appqbank.ui.main

import com.evdanix.qbankapp.appqbank.AppTest
import com.evdanix.qbankapp.appqbank.R
import org.junit.Assert.assertEquals
import org.junit.Test

class AQbankMainActivityTest : AppTest() {

    @Test
    fun launcherShowsMeTabLoggedOut() {
        val main = launch<AQbankMainActivity>()
        main.click(R.id.main_tab_me)
        await { main.supportFragmentManager.findFragmentByTag("tag_tab_me")?.isResumed == true }
        assertEquals("登录/注册", main.text(R.id.tv_nickname))
        assertEquals("新用户登录即可领取大礼包", main.text(R.id.tv_stu_num))
        listOf(R.id.tv_error_num, R.id.tv_collect_num, R.id.tv_record_num, R.id.tv_integral_num, R.id.tv_compon_num)
            .forEach { assertEquals("0", main.text(it)) }
        assertEquals("¥0.0", main.text(R.id.tv_money))
    }
}
