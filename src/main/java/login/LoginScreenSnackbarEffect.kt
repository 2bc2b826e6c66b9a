package login

import V.a1_2
import V.S0_2
import android.content.Context

private suspend fun LoginScreenSnackbarEffect(
    snackbarHostState: a1_2,
    context: Context,
    email: String,
) {
    // String resource 2131886813 is formatted with the email as its argument.
    val message = context.getString(
        2131886813,
        email,
    )

    a1_2.b(
        snackbarHostState,
        message,
        S0_2.Short,
    )
}
