package app.tellania.ui

import androidx.compose.ui.semantics.SemanticsPropertyReceiver

/**
 * One shared semantics block for every resource card, reused through INSTANCE.
 */
class ResourceSemantics : (SemanticsPropertyReceiver) -> Unit {
    override fun invoke(semantics: SemanticsPropertyReceiver) {
        K0.z_2.a(semantics)
    }

    companion object {
        val INSTANCE = ResourceSemantics()
    }
}
