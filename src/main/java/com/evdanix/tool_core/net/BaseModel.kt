package com.evdanix.tool_core.net

/**
 * The back end's reply: code 0 is success, anything else carries a message.
 */
class BaseModel<T>(val code: Int, val message: String?, val data: T?)
