// Stand-in for DanmakuFlameMaster's bullet-comment model, in the package CacheStufferAdapter imports.
package danmaku

/** One bullet comment. */
open class Danmaku
