package com.evdanix.tool_core.helper

import java.io.File
import java.util.Locale

/** File helpers of the settings screen's cache row. */
object FileHelper {

    /** Deletes the file or directory with all its contents; true when nothing is left. */
    @JvmStatic
    fun deleteAll(file: File): Boolean = file.deleteRecursively()

    /** Total size as "%.1f" + B/KB/MB/GB (1024 steps), "" when the file is missing. */
    @JvmStatic
    fun formatSize(file: File): String {
        if (!file.exists()) return ""
        var size = file.walkTopDown().filter { it.isFile }.sumOf { it.length() }.toDouble()
        val units = arrayOf("B", "KB", "MB", "GB")
        var unit = 0
        while (size >= 1024 && unit < units.size - 1) {
            size /= 1024
            unit++
        }
        return String.format(Locale.US, "%.1f", size) + units[unit]
    }
}
