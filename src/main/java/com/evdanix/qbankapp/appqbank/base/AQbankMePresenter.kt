/*
 * Empty subclass of AQbankBasePresenter that adds no members.
 */
package com.evdanix.qbankapp.appqbank.base

class AQbankMePresenter : AQbankBasePresenter()
