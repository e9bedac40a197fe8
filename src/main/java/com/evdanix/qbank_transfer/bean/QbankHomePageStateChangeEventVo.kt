package com.evdanix.qbank_transfer.bean

/** Posted when the question-bank home must re-read its state; type 1 = personalised recommendation. */
data class QbankHomePageStateChangeEventVo(val type: Int)
