/*
 * Callback for a request's three outcomes: a value, a non-zero reply, or a failure.
 */
package com.evdanix.tool_core.net

interface MVPModelCallbacks<T> {
    fun onError(error: Throwable?)
    fun onException(model: BaseModel<*>?)
    fun onSuccess(t: T)
}
