/*
 * Starts the activity of class cls through an explicit Intent.
 */
package navigation

import android.content.Context
import android.content.Intent

object Navigator {

    fun start(context: Context, cls: Class<*>) {
        context.startActivity(Intent(context, cls))
    }
}
