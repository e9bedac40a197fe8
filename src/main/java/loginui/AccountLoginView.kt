package loginui

interface AccountLoginView : LoginView {
    fun getPassword(): String

    /** Counts a failed password login for today (captcha from the 5th). */
    fun saveLoginCount()
}
