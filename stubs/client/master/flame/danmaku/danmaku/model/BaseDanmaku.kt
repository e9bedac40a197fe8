// Stand-in for DanmakuFlameMaster's bullet-comment model, which no registry serves.
package master.flame.danmaku.danmaku.model

/** One bullet comment. */
open class BaseDanmaku
