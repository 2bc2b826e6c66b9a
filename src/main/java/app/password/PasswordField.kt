/*
 * Builds a password input with a show/hide toggle, a length cap and a footer that shows a message
 * and a character counter. PasswordTextField owns the visibility and "has been typed" state and
 * hands the typed flag and maxLength to a hint slot. PasswordFieldWithStrength and
 * PasswordFieldWithFooter fill that slot with PasswordStrengthFooter or PasswordCounterFooter. The
 * caller holds the text and passes it back in as password on each recomposition.
 */
package app.password

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.integerResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.password
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp

/**
 * Draws the text field and then the hint. The field shows the error outline only after the first
 * accepted edit and only while the isError argument is false.
 */
@Composable
fun PasswordTextField(
    modifier: Modifier = Modifier,
    password: String,
    passwordHint: @Composable (Boolean, Int) -> Unit,
    isError: Boolean = false,
    maxLength: Int = integerResource(R.integer.password_max_length),
    onPasswordChanged: (String) -> Unit,
) {
    // Both flags live in remember, so they survive recomposition but reset to false whenever this
    // composable leaves composition.
    var isPasswordVisible by remember { mutableStateOf(false) }
    // Saves if the field has been typed on or not
    var hasBeenTyped by remember { mutableStateOf(false) }
    // The column spaces the field and the hint footer 4dp apart.
    Column(modifier = modifier, verticalArrangement = Arrangement.spacedBy(4.dp)) {
        OutlinedTextField(
            value = password,
            onValueChange = {
                if (it.length <= maxLength) {
                    // Set only for accepted edits: with maxLength 8, pasting 10 characters is
                    // dropped whole, not cut to 8, and leaves the flag unchanged.
                    hasBeenTyped = true
                    // The field displays the password argument, so nothing on screen changes
                    // unless the caller stores this value and passes it back.
                    onPasswordChanged(it)
                }
            },
            modifier = Modifier
                .fillMaxWidth()
                .semantics(mergeDescendants = false) { password() }
                .testTag("passwordTextField"),
            label = { Text(text = stringResource(id = R.string.password)) },
            placeholder = { Text(text = stringResource(id = R.string.password_placeholder)) },
            trailingIcon = {
                IconButton(
                    onClick = {
                        isPasswordVisible = !isPasswordVisible
                    }
                ) {
                    // The icon and its description both follow isPasswordVisible, so the button
                    // describes the action that a tap on it will perform.
                    Icon(
                        imageVector = if (isPasswordVisible) Icons.Filled.Visibility else Icons.Filled.VisibilityOff,
                        contentDescription = stringResource(
                            if (isPasswordVisible) R.string.hide_password_description else R.string.show_password
                        )
                    )
                }
            },
            // Once typed on, the field is marked as erroneous while isError is false
            isError = hasBeenTyped && !isError,
            visualTransformation = if (isPasswordVisible) VisualTransformation.None else PasswordVisualTransformation(),
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
            singleLine = true
        )
        // Passing hasBeenTyped keeps both footers from showing a message before the user's first
        // accepted edit.
        passwordHint(hasBeenTyped, maxLength)
    }

}

/**
 * Shows the field with a strength label and a counter, based on a strength value the caller
 * computes.
 */
@Composable
fun PasswordFieldWithStrength(
    modifier: Modifier = Modifier,
    password: String,
    passwordStrength: PasswordStrength,
    maxLength: Int = integerResource(R.integer.password_max_length),
    onPasswordChanged: (String) -> Unit,
) {
    // isError is true for every strength except INVALID. Combined with the negation in
    // PasswordTextField, the outline turns to the error style only for INVALID, and only after
    // typing.
    return PasswordTextField(
        modifier = modifier,
        password = password,
        isError = passwordStrength != PasswordStrength.INVALID,
        maxLength = maxLength,
        onPasswordChanged = onPasswordChanged,
        passwordHint = { showStrength, maxLength ->
            PasswordStrengthFooter(
                password = password,
                passwordStrength = passwordStrength,
                maxLength = maxLength,
                showStrength = showStrength
            )
        },
    )
}

/**
 * Shows the field with an optional error message and a counter. The same isError flag drives both
 * the outline and the footer, so they change state together.
 */
@Composable
fun PasswordFieldWithFooter(
    modifier: Modifier = Modifier,
    password: String,
    isError: Boolean,
    maxLength: Int = integerResource(R.integer.password_max_length),
    onPasswordChanged: (String) -> Unit,
) {
    return PasswordTextField(
        modifier = modifier,
        password = password,
        isError = isError,
        maxLength = maxLength,
        onPasswordChanged = onPasswordChanged,
        passwordHint = { showError, maxLength ->
            PasswordCounterFooter(
                password = password,
                isError = isError,
                maxLength = maxLength,
                showError = showError
            )
        },
    )
}

/**
 * The left text takes the remaining width through weight, and the counter stays at the right end.
 */
@Composable
fun PasswordStrengthFooter(
    modifier: Modifier = Modifier,
    password: String,
    passwordStrength: PasswordStrength,
    maxLength: Int,
    showStrength: Boolean
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        Text(
            text = if(showStrength) {
                // Used as an expression, this when must cover every strength, so any new strength
                // value needs its own branch here.
                when (passwordStrength) {
                    PasswordStrength.INVALID -> stringResource(id = R.string.password_error)
                    PasswordStrength.WEAK -> stringResource(id = R.string.password_strength_weak)
                    PasswordStrength.FAIR -> stringResource(id = R.string.password_strength_fair)
                    PasswordStrength.STRONG -> stringResource(id = R.string.password_strength_strong)
                    PasswordStrength.VERY_STRONG -> stringResource(id = R.string.password_strength_very_strong)
                }
            } else { "" },
            modifier = modifier.weight(1f),
            color = if (showStrength && passwordStrength == PasswordStrength.INVALID) {
                // The error colour appears only when the label is shown and reads INVALID. Every
                // other label uses the primary colour.
                MaterialTheme.colorScheme.error
            } else MaterialTheme.colorScheme.primary,
            style = MaterialTheme.typography.bodyMedium
        )
        // The counter is always visible, even before typing. For example, 5 characters with
        // maxLength 20 reads "5/20".
        Text(
            text = "${password.length}/${maxLength}",
            style = MaterialTheme.typography.bodyMedium
        )
    }
}

/**
 * Mirrors PasswordStrengthFooter but shows a single fixed message instead of a strength label.
 */
@Composable
fun PasswordCounterFooter(
    modifier: Modifier = Modifier,
    password: String,
    isError: Boolean,
    maxLength: Int,
    showError: Boolean
) {
    Row(
        modifier = modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        Text(
            text = if (showError) {
                // The message appears under the same condition as the field's error outline: typed
                // on and isError false.
                if (!isError) stringResource(id = R.string.password_error) else ""
            } else { "" },
            modifier = modifier.weight(1f),
            color = if (showError && !isError) MaterialTheme.colorScheme.error
            else MaterialTheme.colorScheme.primary,
            style = MaterialTheme.typography.bodyMedium
        )
        // The counter uses the same format as the strength footer, so both field variants show
        // length identically.
        Text(
            text = "${password.length}/${maxLength}",
            style = MaterialTheme.typography.bodyMedium
        )
    }
}
