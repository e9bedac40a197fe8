package duia.living.sdk.core.presenter

/** The live room's red-packet presenter; built by RedPacketPresenterProvider. */
class RedpacketPresenter
