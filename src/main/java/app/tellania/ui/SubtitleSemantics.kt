package app.tellania.ui

import androidx.compose.ui.semantics.SemanticsPropertyReceiver

/**
 * One shared semantics block for the subtitle text, reused through INSTANCE.
 */
class SubtitleSemantics : (SemanticsPropertyReceiver) -> Unit {
    override fun invoke(semantics: SemanticsPropertyReceiver) {
        K0.z_2.a(semantics)
    }

    companion object {
        val INSTANCE = SubtitleSemantics()
    }
}
