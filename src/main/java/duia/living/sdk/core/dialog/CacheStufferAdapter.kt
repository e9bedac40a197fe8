/*
 * Supplies a danmaku cache proxy whose prepare-drawing and release hooks do nothing, so cached
 * items get no extra preparation or cleanup.
 */
package duia.living.sdk.core.dialog

import master.flame.danmaku.danmaku.model.BaseDanmaku
import master.flame.danmaku.danmaku.model.android.BaseCacheStuffer

class CacheStufferAdapter : BaseCacheStuffer.Proxy() {
    override fun prepareDrawing(danmaku: BaseDanmaku, fromWorker: Boolean) {
        // 无需预处理
    }

    override fun releaseResource(danmaku: BaseDanmaku) {
        // 无需释放资源
    }
}
