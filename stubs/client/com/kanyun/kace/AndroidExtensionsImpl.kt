// Stand-in for Kace's view cache (com.kanyun.kace), which no registry serves.
package com.kanyun.kace

import android.app.Activity
import android.view.View
import androidx.fragment.app.Fragment

/** Finds ids in its owner (Activity, Fragment or View) and keeps the hits until the owner's root view changes. */
class AndroidExtensionsImpl {
    private val cache = HashMap<Int, View>()
    private var root: View? = null

    fun <T : View?> findViewByIdCached(owner: AndroidExtensions, id: Int, viewClass: Class<T>): T? {
        val current = when (owner) {
            is Activity -> owner.window.decorView
            is Fragment -> owner.view
            is View -> owner
            else -> null
        } ?: return null
        if (current !== root) {
            cache.clear()
            root = current
        }
        val view = cache[id] ?: current.findViewById<View>(id)?.also { cache[id] = it }
        return viewClass.cast(view)
    }
}
