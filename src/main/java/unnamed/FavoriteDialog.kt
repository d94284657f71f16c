/*
 * Builds an alert dialog with one text field, filled from the preference under the given key or,
 * when none is stored, from the default code. The arguments come only through newInstance, and
 * their bundle is kept when the fragment is recreated. Save checks the text with QueryValidator
 * before storing it and notifying the host; Cancel and invalid input just close the dialog.
 */
package unnamed

import android.app.Dialog
import android.os.Bundle
import android.text.InputType
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.preference.PreferenceManager
import com.norralix.wxfeed.R
import java.util.Locale

/**
 * Edits the favorite stored under one preference key. A valid code is stored upper-cased under
 * that key and the activity is told through DialogSavedListener; an invalid one is not stored.
 */
class FavoriteDialog : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // A bundle without "key" gives null here; newInstance always puts one in.
        val key = requireArguments().getString("key")
        val preferences = PreferenceManager.getDefaultSharedPreferences(requireContext())
        val input = EditText(requireContext()).apply {
            inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS
            // The stored code wins over defaultCode, so the field shows the favorite the slot
            // shows now.
            setText(preferences.getString(key, requireArguments().getString("defaultCode")))
        }
        return AlertDialog.Builder(requireContext())
            .setTitle(R.string.edit_favorite)
            .setView(input)
            .setPositiveButton(R.string.save) { _, _ ->
                val code = input.text.toString()
                if (QueryValidator.isValid(code)) {
                    // Locale.ROOT keeps casing independent of the device locale, so "egll" is
                    // stored as "EGLL" even under a Turkish locale; apply writes to disk in the
                    // background.
                    preferences.edit().putString(key, code.uppercase(Locale.ROOT)).apply()
                    (requireActivity() as DialogSavedListener).onDialogSaved(key)
                }
            }
            .setNegativeButton(R.string.cancel, null)
            .create()
    }

    companion object {
        fun newInstance(key: String, defaultCode: String) = FavoriteDialog().apply {
            arguments = Bundle().apply {
                putString("key", key)
                putString("defaultCode", defaultCode)
            }
        }
    }
}
