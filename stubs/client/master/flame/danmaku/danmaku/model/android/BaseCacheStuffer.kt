// Stand-in for DanmakuFlameMaster's BaseCacheStuffer: only the nested Proxy that CacheStufferAdapter extends.
package master.flame.danmaku.danmaku.model.android

import danmaku.Danmaku

abstract class BaseCacheStuffer {
    /** Hooks called around drawing one bullet comment into the cache. */
    abstract class Proxy {
        abstract fun prepareDrawing(danmaku: Danmaku, fromWorker: Boolean)

        abstract fun releaseResource(danmaku: Danmaku)
    }
}
