/*
 * Wall-clock time in epoch milliseconds, kept in one place.
 */
package com.evdanix.tool_core.helper

object TimeHelper {
    @JvmStatic
    fun now(): Long = System.currentTimeMillis()
}
