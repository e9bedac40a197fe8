package forgetpwd

/** Posted when the password was reset; the forget-password pages close on it. */
class PwdChangedEvent
