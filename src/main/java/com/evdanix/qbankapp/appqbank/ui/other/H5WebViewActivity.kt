package com.evdanix.qbankapp.appqbank.ui.other

import duia.duiaapp.login.core.view.NormalWebViewActivity

/** The app's web page screen: extras `url` and `title`, as NormalWebViewActivity. */
open class H5WebViewActivity : NormalWebViewActivity()
