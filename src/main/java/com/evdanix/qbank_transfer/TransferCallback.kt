/*
 * Result of a request: the data, or a failure without detail.
 */
package com.evdanix.qbank_transfer

interface TransferCallback<T> {
    fun onSuccess(data: T)
    fun onError()
}
