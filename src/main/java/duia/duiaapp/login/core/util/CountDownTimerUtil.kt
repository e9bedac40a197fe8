package duia.duiaapp.login.core.util

/** The code-resend countdown, shared by every screen of the process. */
object CountDownTimerUtil {
    private var endTime = 0L

    @JvmStatic
    fun Start(seconds: Int) {
        endTime = System.currentTimeMillis() + seconds * 1000L
    }

    /** Seconds left, 0 when over. */
    @JvmStatic
    fun getCurrentTime(): Int = ((endTime - System.currentTimeMillis() + 999) / 1000).toInt().coerceAtLeast(0)
}
