/*
 * FavoriteDialog casts its host activity to this type, so every host must implement it.
 */
package unnamed

/**
 * Told by FavoriteDialog which preference key it has just stored a code under.
 */
interface DialogSavedListener {
    fun onDialogSaved(key: String?)
}
