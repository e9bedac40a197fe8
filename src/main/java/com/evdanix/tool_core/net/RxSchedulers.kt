package com.evdanix.tool_core.net

import io.reactivex.ObservableTransformer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

object RxSchedulers {
    /** Requests run on io, answers arrive on the main thread. */
    fun <T> compose(): ObservableTransformer<BaseModel<T>, BaseModel<T>> = ObservableTransformer {
        it.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
    }
}
