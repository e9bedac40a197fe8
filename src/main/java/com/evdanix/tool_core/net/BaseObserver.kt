/*
 * Base RxJava observer for BaseModel replies: code 0 goes to onSuccess with the data and any other
 * code to onException, and errors and exceptions are only logged unless a subclass overrides them.
 */
package com.evdanix.tool_core.net

import com.tencent.mars.xlog.Log
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

abstract class BaseObserver<T> : Observer<BaseModel<T>> {

    override fun onSubscribe(d: Disposable) {}

    override fun onNext(model: BaseModel<T>) {
        if (model.code == 0) onSuccess(model.data!!) else onException(model)
    }

    override fun onComplete() {}

    override fun onError(e: Throwable) {
        Log.e("BaseObserver", "request failed: $e")
    }

    open fun onException(model: BaseModel<*>) {
        Log.e("BaseObserver", "code ${model.code}: ${model.message}")
    }

    abstract fun onSuccess(t: T)
}
