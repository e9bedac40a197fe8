// Stand-in for the sliding/graphic captcha SDK: asks a small sum in a dialog instead.
package standin.captcha

import android.app.Activity
import android.text.InputType
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import kotlin.random.Random

object CaptchaStandIn {
    /** Right answer → [onPass]; wrong → toast "验证失败" and a new question; cancel → nothing. */
    fun challenge(activity: Activity, onPass: () -> Unit) {
        val a = Random.nextInt(1, 10)
        val b = Random.nextInt(1, 10)
        val input = EditText(activity).apply { inputType = InputType.TYPE_CLASS_NUMBER }
        AlertDialog.Builder(activity)
            .setTitle("安全验证")
            .setMessage("请输入 $a + $b 的结果")
            .setView(input)
            .setPositiveButton("确定") { _, _ ->
                if (input.text.toString().trim() == (a + b).toString()) {
                    onPass()
                } else {
                    Toast.makeText(activity, "验证失败", Toast.LENGTH_SHORT).show()
                    challenge(activity, onPass)
                }
            }
            .setNegativeButton("取消", null)
            .show()
    }
}
