/*
 * Passes the given application context on to ScanStandIn.init and does nothing else.
 */
package scan

import android.content.Context
import standin.scan.ScanStandIn

object ScanInitHelper {

    fun init(appContext: Context) {
        ScanStandIn.init(appContext)
    }
}
