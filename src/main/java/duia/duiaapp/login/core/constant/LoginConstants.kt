package duia.duiaapp.login.core.constant

object LoginConstants {
    /** One-key login may be offered (the online config decides too). */
    @JvmField
    var LOING_ONEKEYLOGIN = true

    /** Carrier pre-fetch JSON: {"number","protocolName","protocolUrl"}. */
    @JvmField
    var onekeySYResult = ""
}
