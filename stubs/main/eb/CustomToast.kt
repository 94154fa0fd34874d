// Replacement for the obfuscated toast library eb: hands on to android.widget.Toast.
package eb

import android.content.Context
import android.widget.Toast

object CustomToast {
    fun makeText(context: Context, text: CharSequence, duration: Int): Toast = Toast.makeText(context, text, duration)

    fun makeText(context: Context, resId: Int, duration: Int): Toast = Toast.makeText(context, resId, duration)
}
