/*
 * Singleton that gathers the log files into one in-memory byte array and posts it as a plain-text
 * body to the upload endpoint, ignoring the reply.
 */
package com.evdanix.qbankapp.appqbank.utils

import android.content.Context
import com.evdanix.tool_core.net.AppApi
import com.evdanix.tool_core.net.BaseModel
import com.evdanix.tool_core.net.BaseObserver
import com.evdanix.tool_core.net.RxSchedulers
import com.evdanix.tool_core.net.ServiceGenerator
import io.reactivex.Observable
import okhttp3.MediaType
import okhttp3.RequestBody
import java.io.ByteArrayOutputStream
import java.io.File

class LogUploadHelper private constructor() {

    /** Sends the files of filesDir/xlog, joined in name order, to `log/upload`; the files are read on io. */
    fun upload(context: Context) {
        val dir = File(context.filesDir, "xlog")
        // defer delays the directory listing and file reads until subscription, so they run on the
        // scheduler the compose step picks, not on the caller's thread.
        Observable.defer<BaseModel<Any>> {
            val out = ByteArrayOutputStream()
            // A missing directory gives null, and an empty body is still sent; subdirectories are
            // skipped, not walked.
            dir.listFiles()?.filter { it.isFile }?.sortedBy { it.name }?.forEach { out.write(it.readBytes()) }
            ServiceGenerator.getService(AppApi::class.java)
                .uploadLog(RequestBody.create(MediaType.parse("text/plain"), out.toByteArray()))
        }.compose(RxSchedulers.compose<Any>())
            .subscribe(object : BaseObserver<Any>() {
                override fun onSuccess(t: Any) {}
            })
    }

    companion object {
        private val instance = LogUploadHelper()

        @JvmStatic
        fun getInstance(): LogUploadHelper = instance
    }
}
