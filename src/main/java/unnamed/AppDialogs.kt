/*
 * Both listeners only dismiss, so OK on help or on invalid input has no other effect, and the help
 * test checks exactly that dismissal.
 */
package unnamed

import android.content.DialogInterface

/**
 * The OK buttons of MainActivity's message dialogs: each closes its dialog.
 */
object AppDialogs {
    val helpOkListener = DialogInterface.OnClickListener { dialog, _ -> dialog.dismiss() }

    val invalidInputOkListener = DialogInterface.OnClickListener { dialog, _ -> dialog.dismiss() }
}
