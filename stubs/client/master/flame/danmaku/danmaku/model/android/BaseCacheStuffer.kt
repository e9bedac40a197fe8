// Stand-in for DanmakuFlameMaster's BaseCacheStuffer: only the nested Proxy that CacheStufferAdapter extends.
package master.flame.danmaku.danmaku.model.android

import master.flame.danmaku.danmaku.model.BaseDanmaku

abstract class BaseCacheStuffer {
    /** Hooks called around drawing one bullet comment into the cache. */
    abstract class Proxy {
        abstract fun prepareDrawing(danmaku: BaseDanmaku, fromWorker: Boolean)

        abstract fun releaseResource(danmaku: BaseDanmaku)
    }
}
