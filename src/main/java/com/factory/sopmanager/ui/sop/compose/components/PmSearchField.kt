/*
 * Draws a single-line outlined search box whose text is entirely controlled by the caller: it
 * shows value, reports each edit through onValueChange and keeps no state of its own. A trailing
 * clear button appears only while the text is not blank and calls onClear. The keyboard action key
 * is Search, and pressing it hides the soft keyboard when a controller was passed, then calls
 * onSearch. Colors come from SopPalette, and among those set here the focused and unfocused states
 * differ only in border and label color.
 */
package com.factory.sopmanager.ui.sop.compose.components

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.platform.SoftwareKeyboardController
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp

import com.factory.sopmanager.ui.sop.compose.theme.SopPalette

@Composable
fun PmSearchField(
    value: String,
    label: String,
    onValueChange: (String) -> Unit,
    onSearch: () -> Unit,
    onClear: () -> Unit,
    modifier: Modifier = Modifier,
    focusRequester: FocusRequester? = null,
    keyboardController: SoftwareKeyboardController? = null
) {
    // The focus requester is attached only when one is given, so a caller can move focus here from
    // code; with null, the caller's modifier passes through unchanged.
    val finalModifier = if (focusRequester != null) {
        modifier.focusRequester(focusRequester)
    } else {
        modifier
    }
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        singleLine = true,
        modifier = finalModifier,
        textStyle = MaterialTheme.typography.bodyLarge.copy(
            color = SopPalette.textPrimary
        ),
        label = { Text(label, color = SopPalette.textSecondary) },
        trailingIcon = {
            if (value.isNotBlank()) {
                // Text like "   " counts as blank, so the button stays hidden. Clearing shows only
                // after the caller passes a new value, because the field never edits its own text.
                IconButton(onClick = onClear) {
                    // The icon has a fixed content description that accessibility services read
                    // aloud.
                    Icon(
                        imageVector = Icons.Filled.Close,
                        contentDescription = "Xóa"
                    )
                }
            }
        },
        keyboardOptions = KeyboardOptions(
            imeAction = ImeAction.Search
        ),
        keyboardActions = KeyboardActions(
            onSearch = {
                keyboardController?.hide() // dismiss first
                onSearch()
            }
        ),
        shape = RoundedCornerShape(20.dp),
        colors = OutlinedTextFieldDefaults.colors(
            focusedTextColor = SopPalette.textPrimary,
            unfocusedTextColor = SopPalette.textPrimary,
            focusedContainerColor = SopPalette.surface,
            unfocusedContainerColor = SopPalette.surface,
            cursorColor = SopPalette.primary,
            focusedBorderColor = SopPalette.primary,
            unfocusedBorderColor = SopPalette.border,
            focusedLabelColor = SopPalette.primary,
            unfocusedLabelColor = SopPalette.textSecondary
        )
    )
}
