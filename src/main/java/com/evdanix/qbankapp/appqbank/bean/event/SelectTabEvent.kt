package com.evdanix.qbankapp.appqbank.bean.event

/** Asks the main screen to show the tab with this fragment tag. */
data class SelectTabEvent(val tag: String)
