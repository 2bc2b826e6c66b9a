package app.password

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

/** The app's logo at the top of the sign-up and login forms. */
@Composable
fun FormHeader(modifier: Modifier = Modifier) {
    Image(
        painter = painterResource(R.drawable.text_only_logo),
        contentDescription = stringResource(R.string.logo_app_description),
        modifier = modifier.padding(top = 16.dp).height(72.dp),
    )
}

/** The login form's header: the same logo as the sign-up form. */
@Composable
fun LoginHeader(modifier: Modifier = Modifier) = FormHeader(modifier)
