// Stand-in for the Umeng analytics SDK: events go to logcat.
package standin.umeng

import android.content.Context
import android.util.Log

object UmengStandIn {
    fun onEvent(context: Context, eventId: String, label: String) {
        Log.i("UmengStandIn", "${context.packageName} event $eventId: $label")
    }
}
