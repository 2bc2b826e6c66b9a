/*
 * Renders a password-change form: current password, new password with a strength label and length
 * counter, a confirmation field with a mismatch message, and a validate button that becomes a
 * spinner while loading. The form data, strength, validity and loading flag all come from the
 * caller. Each keystroke builds a copy of ChangePasswordDataForm and passes it to
 * onChangePasswordDataFormChanged, and a field shows the new text only once the caller passes that
 * copy back in. The only local state is remembered visibility toggles and "edited" flags, which
 * hold back error styling until the user first types. PasswordChangeFormState unwraps State
 * holders and forwards them to PasswordChangeForm.
 */
package app.changepassword.support

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.platform.rememberNestedScrollInteropConnection
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.integerResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import app.R
import app.password.PasswordStrength

/**
 * With the default no-op callbacks the form can be displayed but typing changes nothing, because
 * the updated copy is thrown away and the same changePasswordDataForm is drawn again.
 */
@Composable
fun PasswordChangeForm(
    modifier: Modifier = Modifier,
    changePasswordDataForm: ChangePasswordDataForm = ChangePasswordDataForm(),
    passwordStrength: PasswordStrength,
    isFormValid: Boolean = false,
    isLoading: Boolean = false,
    onChangePasswordDataFormChanged: (ChangePasswordDataForm) -> Unit = EmptyFormChangeHandler,
    onPasswordForgottenClick: () -> Unit = EmptyClickAction,
    onFormValidationClick: () -> Unit = EmptyValidationAction,
) {
    // The limit applies only to the new password and confirmation fields. An edit that would
    // exceed it is rejected as a whole rather than cut short, so pasting text one character too
    // long leaves the field unchanged.
    val maxLength = integerResource(R.integer.password_max_length)
    // All three visibility flags start false, so every field begins masked, and remember keeps
    // each toggle across recompositions.
    var showCurrent by remember { mutableStateOf(false) }
    var showPassword by remember { mutableStateOf(false) }
    // These two flags become true on the first accepted edit and are never reset here, so error
    // styling stays active even if the field is later cleared.
    var passwordEdited by remember { mutableStateOf(false) }
    var showConfirmation by remember { mutableStateOf(false) }
    var confirmationEdited by remember { mutableStateOf(false) }

    // The nested-scroll interop connection lets this Compose column take part in scrolling when it
    // is hosted inside a View-based scrolling parent.
    Column(
        modifier = modifier
            .padding(16.dp)
            .fillMaxWidth()
            .nestedScroll(rememberNestedScrollInteropConnection()),
        verticalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        Column(
            verticalArrangement = Arrangement.spacedBy(4.dp)
        ) {
            // Unlike the other two fields, this one has no length check and no edited flag, so
            // every change is forwarded and it never shows an error state.
            OutlinedTextField(
                value = changePasswordDataForm.currentPassword,
                onValueChange = {
                    onChangePasswordDataFormChanged(changePasswordDataForm.copy(currentPassword = it))
                },
                modifier = Modifier.fillMaxWidth(),
                label = { Text(stringResource(R.string.current_password)) },
                placeholder = { Text(stringResource(R.string.current_password_placeholder)) },
                trailingIcon = {
                    val icon = if (showCurrent) Icons.Filled.Visibility else Icons.Filled.VisibilityOff
                    val description = stringResource(if (showCurrent) R.string.hide_password else R.string.show_password)
                    IconButton(onClick = { showCurrent = !showCurrent }) {
                        Icon(imageVector = icon, contentDescription = description)
                    }
                },
                visualTransformation = if (showCurrent) VisualTransformation.None else PasswordVisualTransformation(),
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
                singleLine = true
            )
            // This counter shows the bare character count with no limit, because maxLength is not
            // applied to the current password.
            Text(
                text = changePasswordDataForm.currentPassword.length.toString(),
                modifier = Modifier.align(Alignment.End),
                style = MaterialTheme.typography.bodyMedium
            )
            Text(
                text = stringResource(R.string.password_forgotten),
                modifier = Modifier.clickable { onPasswordForgottenClick() },
                color = colorResource(R.color.link),
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.bodyMedium
            )
        }
        Column(
            verticalArrangement = Arrangement.spacedBy(4.dp)
        ) {
            OutlinedTextField(
                value = changePasswordDataForm.password,
                onValueChange = {
                    if (it.length <= maxLength) {
                        passwordEdited = true
                        onChangePasswordDataFormChanged(changePasswordDataForm.copy(password = it))
                    }
                },
                modifier = Modifier.fillMaxWidth(),
                label = { Text(stringResource(R.string.new_password)) },
                placeholder = { Text(stringResource(R.string.new_password_placeholder)) },
                trailingIcon = {
                    val icon = if (showPassword) Icons.Filled.Visibility else Icons.Filled.VisibilityOff
                    val description = stringResource(if (showPassword) R.string.hide_password else R.string.show_password)
                    IconButton(onClick = { showPassword = !showPassword }) {
                        Icon(imageVector = icon, contentDescription = description)
                    }
                },
                isError = passwordEdited && passwordStrength == PasswordStrength.INVALID,
                visualTransformation = if (showPassword) VisualTransformation.None else PasswordVisualTransformation(),
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
                singleLine = true
            )
            Row(
                modifier = Modifier.fillMaxWidth()
            ) {
                // This plain local is recomputed on every composition and is switched to the error
                // colour only in the invalid branch below.
                var strengthColor = MaterialTheme.colorScheme.primary
                // The first strength level is the invalid one and is shown in the error colour
                val strengthText = if (passwordEdited) {
                    // The label is chosen by enum position: 1 is weak, 2 medium, 3 strong, and any
                    // higher ordinal is very strong. For example, ordinal 2 shows the medium text
                    // in the primary colour. Reordering PasswordStrength would change which label
                    // each level gets.
                    when (passwordStrength.ordinal) {
                        0 -> {
                            val text = stringResource(R.string.password_invalid)
                            strengthColor = MaterialTheme.colorScheme.error
                            text
                        }
                        1 -> stringResource(R.string.password_strength_weak)
                        2 -> stringResource(R.string.password_strength_medium)
                        3 -> stringResource(R.string.password_strength_strong)
                        else -> stringResource(R.string.password_strength_very_strong)
                    }
                } else {
                    ""
                }
                // The weight gives this label all the remaining width, which pushes the length
                // counter to the right edge.
                Text(
                    text = strengthText,
                    modifier = Modifier.weight(1f),
                    color = strengthColor,
                    style = MaterialTheme.typography.bodyMedium
                )
                // For example, with a limit of 20, a 5-character password shows "5/20".
                Text(
                    "${changePasswordDataForm.password.length}/$maxLength",
                    style = MaterialTheme.typography.bodyMedium
                )
            }
        }
        Column(
            verticalArrangement = Arrangement.spacedBy(4.dp)
        ) {
            // The comparison always reads the latest values of both fields. After the confirmation
            // has been edited once, changing the new password alone can also turn this error on or
            // off.
            val confirmationError = confirmationEdited &&
                changePasswordDataForm.password != changePasswordDataForm.passwordConfirmation
            OutlinedTextField(
                value = changePasswordDataForm.passwordConfirmation,
                onValueChange = {
                    if (it.length <= maxLength) {
                        confirmationEdited = true
                        onChangePasswordDataFormChanged(changePasswordDataForm.copy(passwordConfirmation = it))
                    }
                },
                modifier = Modifier.fillMaxWidth(),
                label = { Text(stringResource(R.string.password_confirmation)) },
                placeholder = { Text(stringResource(R.string.password_confirmation_placeholder)) },
                trailingIcon = {
                    val icon = if (showConfirmation) Icons.Filled.Visibility else Icons.Filled.VisibilityOff
                    val description = stringResource(if (showConfirmation) R.string.hide_password else R.string.show_password)
                    IconButton(onClick = { showConfirmation = !showConfirmation }) {
                        Icon(imageVector = icon, contentDescription = description)
                    }
                },
                isError = confirmationError,
                visualTransformation = if (showConfirmation) VisualTransformation.None else PasswordVisualTransformation(),
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
                singleLine = true
            )
            Row(
                modifier = Modifier.fillMaxWidth()
            ) {
                // The Text stays in place with an empty string when the values match, so the
                // counter keeps its position at the end of the row.
                Text(
                    text = if (confirmationError) stringResource(R.string.password_mismatch) else "",
                    modifier = Modifier
                        .weight(1f),
                    color = Color.Red,
                    style = MaterialTheme.typography.bodyMedium
                )
                Text(
                    "${changePasswordDataForm.passwordConfirmation.length}/$maxLength",
                    style = MaterialTheme.typography.bodyMedium
                )
            }
        }

        // While isLoading is true the button is replaced by the spinner, so validation cannot be
        // triggered again until the caller clears the flag.
        Box(
            modifier = Modifier.fillMaxWidth()
        ) {
            if (isLoading) {
                CircularProgressIndicator(
                    modifier = Modifier.align(Alignment.Center),
                    color = MaterialTheme.colorScheme.primary
                )
            } else {
                // Whether the button is enabled depends only on the isFormValid value passed in.
                // The form itself does not use the mismatch or strength checks to enable it.
                Button(
                    onClick = onFormValidationClick,
                    modifier = Modifier.align(Alignment.Center),
                    enabled = isFormValid
                ) {
                    Text(stringResource(R.string.validate))
                }
            }
        }
    }
}

/**
 * Reading each State's value during composition subscribes this function to it, so a change to any
 * of the four holders recomposes the form with fresh values. Unlike PasswordChangeForm, every
 * parameter here must be supplied.
 */
@Composable
fun PasswordChangeFormState(
    modifier: Modifier = Modifier,
    changePasswordDataForm: State<ChangePasswordDataForm>,
    passwordStrength: State<PasswordStrength>,
    isFormValid: State<Boolean>,
    isLoading: State<Boolean>,
    onChangePasswordDataFormChanged: (ChangePasswordDataForm) -> Unit,
    onPasswordForgottenClick: () -> Unit,
    onFormValidationClick: () -> Unit,
) {
    PasswordChangeForm(
        modifier = modifier,
        changePasswordDataForm = changePasswordDataForm.value,
        passwordStrength = passwordStrength.value,
        isFormValid = isFormValid.value,
        isLoading = isLoading.value,
        onChangePasswordDataFormChanged = onChangePasswordDataFormChanged,
        onPasswordForgottenClick = onPasswordForgottenClick,
        onFormValidationClick = onFormValidationClick
    )
}
