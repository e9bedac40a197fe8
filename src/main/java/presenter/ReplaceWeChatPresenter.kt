package presenter

import loginui.ReplaceWeChatView

/** The rebind screen does its work in the activity; the presenter only fills the MVP slot. */
class ReplaceWeChatPresenter(view: ReplaceWeChatView)
