package com.evdanix.qbankapp.appqbank.utils

/** The main screen's tab: 1 question bank, 2 points, 3 me. */
class TabHelper private constructor() {
    private var tab = 1

    fun setCurrentTab(index: Int) {
        tab = index
    }

    companion object {
        private val instance = TabHelper()

        @JvmStatic
        fun getInstance(): TabHelper = instance
    }
}
