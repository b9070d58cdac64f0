// Stand-in for MotionToast (published on JitPack only): shows the title and the message as a
// plain toast.
package www.sanju.motiontoast

import android.app.Activity
import android.graphics.Typeface
import android.widget.Toast

enum class MotionToastStyle { SUCCESS, ERROR, INFO }

class MotionToast {
    companion object {
        const val GRAVITY_BOTTOM = 80
        const val LONG_DURATION = 5000L

        fun darkToast(
            context: Activity,
            title: String,
            message: String,
            style: MotionToastStyle,
            position: Int,
            duration: Long,
            font: Typeface?
        ) {
            val length = if (duration >= LONG_DURATION) Toast.LENGTH_LONG else Toast.LENGTH_SHORT
            Toast.makeText(context, "$title\n$message", length).show()
        }
    }
}
