package app.welcome

import B.P_2
import C0.F_2
import C0.G_2
import C0.u_2
import C2.J_2
import X.t1_2
import X.w0_2
import androidx.compose.foundation.layout.FillElement

/**
 * A box filling the available space, with the image of drawable 2131230922
 * centered in it.
 */
val welcomeLambda: f0.a_2 = f0.a_2(
    -268010927,
    { innerComposer: X.j_2, changed: Int ->
        if ((changed and 0xb) != 2 || !innerComposer.t()) {
            // Fills the available space, and the alignment places the single child in the center.
            val boxModifier: FillElement = androidx.compose.foundation.layout.g_2.c
            val alignment: j0.b_2 = j0.a_2.a_3.e
            innerComposer.e(733328855)
            val rememberedPolicy: G_2 = F.i_2.c(alignment, false, innerComposer)
            innerComposer.e(-1323940314)
            val compositeKeyHash: Int = innerComposer.C()
            val currentSlotTable: w0_2 = innerComposer.z()
            val nodeFactory = E0.e_2.a_2.b_4
            val applier = u_2.a(boxModifier)
            // The node can only be emitted under the expected applier type. Any other type fails
            // here.
            if (innerComposer.u() !is X.e_2) {
                J_2.r()
                throw NullPointerException()
            }
            innerComposer.s()
            // A new node is created on first insertion. Otherwise the existing node is reused.
            if (innerComposer.l()) {
                innerComposer.w(nodeFactory)
            } else {
                innerComposer.A()
            }
            t1_2.i(
                innerComposer,
                rememberedPolicy,
                E0.e_2.a_2.f_4
            )
            t1_2.i(
                innerComposer,
                currentSlotTable,
                E0.e_2.a_2.e_4
            )
            val setCompositeKeyHash = E0.e_2.a_2.i
            // Writes the key hash only on insertion or when it has changed, which avoids redundant
            // updates.
            if (innerComposer.l() || innerComposer.f() != compositeKeyHash) {
                F_2.j(
                    compositeKeyHash,
                    innerComposer,
                    compositeKeyHash,
                    setCompositeKeyHash
                )
            }
            X.l_2.a(0, applier, X.U0_2(innerComposer), innerComposer, 2058660585)
            // Image of drawable 2131230922, sized 300.
            P_2.a(
                J0.d_2.a(2131230922, innerComposer),
                null,
                androidx.compose.foundation.layout.g_2.f(androidx.compose.ui.e_2.a_2.b, 300f),
                null,
                null,
                0.0f,
                null,
                innerComposer,
                440,
                120
            )
            // Closes the groups opened above, so it must stay paired with the e calls.
            E.m_2.e(innerComposer)
        } else {
            innerComposer.v()
        }
    },
    false
)
