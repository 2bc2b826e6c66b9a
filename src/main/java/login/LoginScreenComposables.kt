package login

import B3.i_2
import F.v0_2
import V.g2_2
import androidx.compose.runtime.Composable

internal object LoginScreenComposables {
    /**
     * One shared lambda instance, showing string resource 2131886513 through g2_2.b.
     */
    internal val buttonLambda: @Composable v0_2.() -> Unit = {
        g2_2.b(i_2.V(2131886513))
    }
}
