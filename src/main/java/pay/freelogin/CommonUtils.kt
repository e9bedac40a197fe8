package pay.freelogin

object CommonUtils {

    /** True for a real value: not null, blank or "null". */
    fun checkString(s: String?): Boolean = !s.isNullOrBlank() && s != "null"
}
