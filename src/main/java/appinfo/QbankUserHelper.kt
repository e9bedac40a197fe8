package appinfo

import android.content.Context
import com.blankj.utilcode.util.SPUtils

/** The chosen sku and its module, stored in SPUtils "qbank_user" (both default 1). */
object QbankUserHelper {
    @JvmStatic
    fun getSkuId(context: Context?): Long = SPUtils.getInstance("qbank_user").getLong("skuId", 1L)

    @JvmStatic
    fun getModuleId(context: Context?, skuId: Long): Long =
        SPUtils.getInstance("qbank_user").getLong("moduleId_$skuId", 1L)
}
