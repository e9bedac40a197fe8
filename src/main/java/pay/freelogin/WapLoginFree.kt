/*
 * Holds one app type, which stays 0 until setAppType is called; WapJumpUtils.getWapUrl reads it.
 */
package pay.freelogin

class WapLoginFree {
    private var type = 0

    fun setAppType(appType: Int) {
        type = appType
    }

    fun getAppType(): Int = type
}
