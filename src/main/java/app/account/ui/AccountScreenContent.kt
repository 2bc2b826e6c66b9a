package app.account.ui

import V.a1_2
import V.b
import androidx.compose.runtime.Composable

@Composable
fun AccountScreenContent(sheetState: a1_2) {
    // Forwards the sheet state unchanged and adds no layout of its own.
    return b(sheetState)
}
