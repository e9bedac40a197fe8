package event

/** Posted once a login has finished; every open login page closes on it. */
class LoginSuccessEvent
