package duia.living.sdk.core.dialog

/** The live room's screen-lock dialog; only its shown flag is used here. */
class LivingScreenLockDialog {
    companion object {
        var isShow = false
    }
}
