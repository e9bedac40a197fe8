/*
 * Adds no members to BaseView; it only types the view handed to ReplaceWeChatPresenter.
 */
package loginui

import com.evdanix.tool_core.base.BaseView

interface ReplaceWeChatView : BaseView
