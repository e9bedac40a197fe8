/*
 * Reads the application context's configuration rather than an activity's, and is true only for
 * portrait orientation.
 */
package duia.living.sdk.core.helper.common

import android.content.res.Configuration
import com.evdanix.tool_core.helper.AppContextHolder

object LivingUtils {

    fun isPortrait(): Boolean =
        AppContextHolder.getContext().resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT
}
