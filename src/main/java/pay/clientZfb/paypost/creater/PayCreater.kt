package pay.clientZfb.paypost.creater

/** The pay module's setup: app type and a live source of the wap credentials. */
class PayCreater private constructor() {
    var appType: Int = 0
        private set
    lateinit var callBack: CallBack
        private set

    fun init(appType: Int, callBack: CallBack) {
        this.appType = appType
        this.callBack = callBack
    }

    interface CallBack {
        val wapUserInfo: WapUserInfo
    }

    class WapUserInfo(val psw: String?, val deviceId: String?)

    companion object {
        private val instance = PayCreater()

        @JvmStatic
        fun getInstance(): PayCreater = instance
    }
}
