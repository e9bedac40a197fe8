package com.evdanix.tool_core.base

import android.view.View

/** Marker for views of the MVP screens and dialogs; click handling comes from View.OnClickListener. */
interface BaseView : View.OnClickListener
