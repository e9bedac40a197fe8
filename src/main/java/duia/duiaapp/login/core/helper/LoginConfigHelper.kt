package duia.duiaapp.login.core.helper

import com.blankj.utilcode.util.SPUtils
import java.util.UUID

object LoginConfigHelper {

    /** This install's id: a UUID made on first use and kept (synchronized: the first requests run on several threads). */
    @JvmStatic
    @Synchronized
    fun initAndGetUniqueId(): String {
        val sp = SPUtils.getInstance("login_config")
        var id = sp.getString("unique_id", "")
        if (id.isEmpty()) {
            id = UUID.randomUUID().toString()
            sp.put("unique_id", id)
        }
        return id
    }
}
