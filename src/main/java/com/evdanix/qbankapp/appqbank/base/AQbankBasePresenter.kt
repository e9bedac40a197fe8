/*
 * Empty open base type for the results of the screens' createPresenter.
 */
package com.evdanix.qbankapp.appqbank.base

open class AQbankBasePresenter
