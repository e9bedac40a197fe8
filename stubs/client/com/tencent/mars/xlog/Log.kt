// Stand-in for Tencent Mars xlog's Log: logcat plus the file filesDir/xlog/app.log.
package com.tencent.mars.xlog

import com.evdanix.tool_core.helper.AppContextHolder
import java.io.File
import java.io.FileWriter
import java.io.Writer

object Log {
    private var writer: Writer? = null

    @JvmStatic
    @Synchronized
    fun e(tag: String, msg: String) {
        android.util.Log.e(tag, msg)
        val out = writer ?: File(AppContextHolder.getContext().filesDir, "xlog").let { dir ->
            dir.mkdirs()
            FileWriter(File(dir, "app.log"), true).also { writer = it }
        }
        out.write("E/$tag: $msg\n")
        out.flush()
    }

    /** Closes the log file; the next [e] opens it again. */
    @JvmStatic
    @Synchronized
    fun appenderClose() {
        writer?.close()
        writer = null
    }
}
