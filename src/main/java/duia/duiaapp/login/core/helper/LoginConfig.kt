package duia.duiaapp.login.core.helper

object LoginConfig {
    /** release / rdtest / test / debug; set by the Application from AppEnvHelper.getEnvName(). */
    @JvmField
    var api_env: String = ""
}
