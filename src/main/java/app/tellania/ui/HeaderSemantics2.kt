package app.tellania.ui

import androidx.compose.ui.semantics.SemanticsPropertyReceiver

/**
 * One shared semantics block for the header image, reused through INSTANCE.
 */
class HeaderSemantics2 : (SemanticsPropertyReceiver) -> Unit {
    override fun invoke(semantics: SemanticsPropertyReceiver) {
        K0.z_2.a(semantics)
    }

    companion object {
        val INSTANCE = HeaderSemantics2()
    }
}
