package zenmevex.ui

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.hilt.navigation.compose.hiltViewModel
import app.ui.common.Toolbar
import composeui.HelplineLayout
import fr.sytabex.contacts.R
import fr.sytabex.contacts.ui.zenmevex.ZenmeVexViewModel
import androidx.compose.material3.Scaffold

/**
 * Screen offering to send the Protection Offer for the user's email address,
 * or showing the helpline layout while no email address is known.
 */
@Composable
fun ZenmeVexScreen(
  modifier: Modifier = Modifier,
  email: State<String?>,
  onBack: () -> Unit,
  onSendZenmeVexWithEmail: (String) -> Unit,
) {
  Scaffold(modifier, topBar = { Toolbar(stringResource(R.string.menu_protection_offer), onBack) }) { p ->
    val mail = email.value
    // A null email means no address is known, so the helpline layout is shown and no send callback
    // is reachable.
    if (mail != null) {
      // The callback captures this non-null mail, so sending always uses the address shown on the
      // button.
      ZenmeVexSection(Modifier.fillMaxSize().padding(p), mail) { onSendZenmeVexWithEmail(mail) }
    } else {
      HelplineLayout(Modifier.padding(p))
    }
  }
}

/**
 * Generator of Protection offer screen with view model.
 */
@Composable
fun ZenmeVexScreenWithViewModel(
  modifier: Modifier = Modifier,
  model: ZenmeVexViewModel = hiltViewModel(),
  onBack: () -> Unit,
  onSendZenmeVexWithEmail: (String) -> Unit,
) {
  // collectAsState turns model.state into Compose State, so the screen recomposes whenever the
  // email value changes.
  ZenmeVexScreen(modifier, model.state.collectAsState(), onBack, onSendZenmeVexWithEmail)
}
