package duia.duiaapp.login.core.helper;

import android.os.Bundle;

/** Holds the bundle a login was started with (scene, position, DUIA_AUTH_LOGIN ...). */
public class LoginIntentHelper {
    private static final LoginIntentHelper INSTANCE = new LoginIntentHelper();
    private Bundle bundle = new Bundle();

    public static LoginIntentHelper getInstance() {
        return INSTANCE;
    }

    /** Never null. */
    public Bundle getBundle() {
        return bundle;
    }

    /** null resets it to an empty bundle. */
    public void setBundle(Bundle bundle) {
        this.bundle = bundle == null ? new Bundle() : bundle;
    }
}
