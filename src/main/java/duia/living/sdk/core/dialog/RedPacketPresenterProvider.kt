/*
 * Singleton function object; each invoke builds a new RedpacketPresenter.
 */
package duia.living.sdk.core.dialog

import duia.living.sdk.core.presenter.RedpacketPresenter

internal object RedPacketPresenterProvider : () -> RedpacketPresenter {
    override fun invoke() = RedpacketPresenter()
}
