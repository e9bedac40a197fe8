package loginui

/** The one-key sheets' host; an Activity's own finish() covers finish(). */
interface OneKeyLoginListener {
    fun onPrivacyUnchecked()

    fun onOneKeyLogin()

    fun onOtherLogin()

    fun finish()
}
