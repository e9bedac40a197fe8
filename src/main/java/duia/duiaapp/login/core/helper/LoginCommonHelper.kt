/*
 * Turns HTML into clickable text whose links open in NormalWebViewActivity inside the app rather
 * than in a browser.
 */
package duia.duiaapp.login.core.helper

import android.content.Intent
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.text.style.URLSpan
import android.view.View
import android.widget.TextView
import androidx.core.text.HtmlCompat
import duia.duiaapp.login.core.view.NormalWebViewActivity

object LoginCommonHelper {

    /** Shows the HTML; each link opens NormalWebViewActivity titled with the link text. */
    @JvmStatic
    fun interceptHyperLink(textView: TextView?, html: String) {
        // A mutable copy, because each URLSpan is removed and replaced in place.
        val text = SpannableStringBuilder(HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_LEGACY))
        for (span in text.getSpans(0, text.length, URLSpan::class.java)) {
            val start = text.getSpanStart(span)
            val end = text.getSpanEnd(span)
            val title = text.subSequence(start, end).toString()
            // The old flags are reused so the replacement keeps the original span's behaviour.
            val flags = text.getSpanFlags(span)
            text.removeSpan(span)
            text.setSpan(object : URLSpan(span.url) {
                // url here is the href handed to the URLSpan constructor; the link's visible text
                // becomes the page title.
                override fun onClick(widget: View) {
                    widget.context.startActivity(
                        Intent(widget.context, NormalWebViewActivity::class.java)
                            .putExtra("url", url)
                            .putExtra("title", title)
                    )
                }
            }, start, end, flags)
        }
        textView?.text = text
        // Without LinkMovementMethod the spans never receive clicks; with a null textView nothing
        // is shown.
        textView?.movementMethod = LinkMovementMethod.getInstance()
    }
}
