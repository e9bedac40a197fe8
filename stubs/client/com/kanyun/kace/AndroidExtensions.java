// Stand-in for Kace's view-cache owner interface (com.kanyun.kace), which no registry serves.
package com.kanyun.kace;

import android.view.View;

public interface AndroidExtensions {
    /** The Java bound lets Kotlin overrides declare either {@code T : View} or {@code T : View?}. */
    <T extends View> T findViewByIdCached(AndroidExtensions owner, int id, Class<T> viewClass);
}
