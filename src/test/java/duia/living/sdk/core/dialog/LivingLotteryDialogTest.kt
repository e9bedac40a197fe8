/*
 * Shows LivingLotteryDialog on a bare FragmentActivity and checks its window with checkAndClose in
 * portrait and in landscape. shown first runs the main looper so pending fragment work is done,
 * then requires exactly one fragment; the rotation test relies on that to prove the old dialog was
 * replaced rather than stacked.
 */
package duia.living.sdk.core.dialog

import android.os.Looper
import android.view.Gravity
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import androidx.fragment.app.FragmentActivity
import com.evdanix.qbankapp.appqbank.AppTest
import duia.living.sdk.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class LivingLotteryDialogTest : AppTest() {
    private val host by lazy { Robolectric.buildActivity(FragmentActivity::class.java).setup().get() }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun shown(): LivingLotteryDialog {
        idle()
        return host.supportFragmentManager.fragments.single() as LivingLotteryDialog
    }

    /** Checks the card for the orientation, that back and outside taps keep it, and closes it. */
    private fun checkAndClose(lottery: LivingLotteryDialog, gravity: Int, width: Int, card: Int, close: Int) {
        val dialog = lottery.requireDialog()
        val attrs = dialog.window!!.attributes
        assertEquals(gravity, attrs.gravity)
        assertEquals(width, attrs.width)
        assertTrue(attrs.flags and WindowManager.LayoutParams.FLAG_DIM_BEHIND != 0)
        assertEquals(R.style.dialogAlphaAnim, attrs.windowAnimations)
        assertEquals(View.VISIBLE, dialog.findViewById<View>(card).visibility)
        // Exactly one of the portrait and landscape card layouts is hidden, the other being the
        // card checked just above.
        assertEquals(1, listOf(R.id.living_lottery_bg_cl, R.id.living_lottery_bg_cl_l).count { dialog.findViewById<View>(it).visibility == View.GONE })
        dialog.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        // A touch at -50, -50 lies outside the window, so together with the back key it checks
        // that neither dismisses the card.
        dialog.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, -50f, -50f, 0))
        idle()
        assertTrue(dialog.isShowing)
        dialog.findViewById<View>(close).performClick()
        idle()
        assertTrue(host.supportFragmentManager.fragments.isEmpty())
    }

    @Test
    fun portraitCardAtTheBottom() {
        LivingLotteryDialog.getInstance()?.showDialog(host.supportFragmentManager)
        checkAndClose(shown(), Gravity.BOTTOM, app.resources.displayMetrics.widthPixels, R.id.living_lottery_bg_cl, R.id.living_lottery_close)
    }

    @Test
    fun landscapeCardCentredAndRotationRebuildsIt() {
        // Switches the resources to landscape before the dialog is shown, so it is built with the
        // landscape layout.
        RuntimeEnvironment.setQualifiers("+land")
        LivingLotteryDialog.getInstance()?.showDialog(host.supportFragmentManager)
        checkAndClose(shown(), Gravity.CENTER, WindowManager.LayoutParams.WRAP_CONTENT, R.id.living_lottery_bg_cl_l, R.id.living_lottery_close_l)
        // Shown again because checkAndClose closed the first one.
        LivingLotteryDialog.getInstance()?.showDialog(host.supportFragmentManager)
        val first = shown()
        RuntimeEnvironment.setQualifiers("+port")
        host.onConfigurationChanged(app.resources.configuration) // a live room handles rotation itself
        val rebuilt = shown()
        // The change to portrait replaces the dialog with a new instance, which then passes the
        // portrait checks.
        assertNotSame(first, rebuilt)
        checkAndClose(rebuilt, Gravity.BOTTOM, app.resources.displayMetrics.widthPixels, R.id.living_lottery_bg_cl, R.id.living_lottery_close)
    }
}
