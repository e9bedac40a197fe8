/*
 * Receives the coupon count and the new-coupon flag from getCouponInfo on success.
 */
package com.evdanix.module_frame.integral

interface IntegralCouponInfoListener {
    fun getCouponInfo(count: Int, hasNewCoupon: Boolean)
}
