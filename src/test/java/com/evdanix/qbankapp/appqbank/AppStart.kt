package com.evdanix.qbankapp.appqbank

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.evdanix.qbankapp.appqbank.ui.main.AQbankMainActivity
import org.junit.Test
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The app's start here: `mvn -B test -Dtest=AppStart` launches the launcher activity on the back-end
 * stand-in, opens the Me tab (`-Dtab=main_tab_course` etc. for another), prints what the screen shows
 * and saves target/screenshot.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp-xxhdpi")
class AppStart : AppTest() {

    @Test
    fun start() {
        val main = launch<AQbankMainActivity>()
        main.click(main.resources.getIdentifier(System.getProperty("tab", "main_tab_me"), "id", main.packageName))
        await { true }
        Thread.sleep(500)
        await { true }
        val root = main.window.decorView
        fun dump(v: View, depth: Int) {
            if (v.visibility != View.VISIBLE) return
            if (v is TextView && v.text.isNotEmpty()) println("  ".repeat(depth) + v.text)
            if (v is ViewGroup) (0 until v.childCount).forEach { dump(v.getChildAt(it), depth + 1) }
        }
        dump(root, 0)
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File("target/screenshot.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screenshot: target/screenshot.png")
    }
}
