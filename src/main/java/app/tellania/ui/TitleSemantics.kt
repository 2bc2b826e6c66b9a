package app.tellania.ui

import androidx.compose.ui.semantics.SemanticsPropertyReceiver

/**
 * One shared semantics block for the title text, reused through INSTANCE.
 */
class TitleSemantics : (SemanticsPropertyReceiver) -> Unit {
    override fun invoke(semantics: SemanticsPropertyReceiver) {
        K0.z_2.a(semantics)
    }

    companion object {
        val INSTANCE = TitleSemantics()
    }
}
