package appinfo

import android.content.Context
import com.blankj.utilcode.util.SPUtils

object SkuInfo {
    /** Stored in SPUtils "qbank_user" under "collegeId", default 1. */
    @JvmStatic
    fun getCollegeId(context: Context): Long = SPUtils.getInstance("qbank_user").getLong("collegeId", 1L)
}
