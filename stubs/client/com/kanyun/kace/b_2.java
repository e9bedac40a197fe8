// Stand-in for Kace's view-cache owner interface (com.kanyun.kace), under the callers' obfuscated name.
package com.kanyun.kace;

import android.view.View;

public interface b_2 {
    /** The Java bound lets Kotlin overrides declare either {@code T : View} or {@code T : View?}. */
    <T extends View> T findViewByIdCached(b_2 owner, int id, Class<T> viewClass);
}
