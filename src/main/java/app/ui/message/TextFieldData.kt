/*
 * Bundles a text field's current text with its validity flag, as a Parcelable.
 */
package app.ui.message

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class TextFieldData(
    val text: String,
    val isValid: Boolean
) : Parcelable
