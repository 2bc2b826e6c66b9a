@file:OptIn(ExperimentalComposeUiApi::class)

package app.welcome
import androidx.compose.ui.semantics.testTagsAsResourceId
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.ExperimentalComposeUiApi

import C0.F_2
import C0.G_2
import C0.u_2
import C2.J_2
import F0.H1_2
import V.g2_2
import V.j2_2
import V.k2_2
import V.z_2
import X.t1_2
import X.w0_2
import androidx.compose.foundation.layout.FillElement

/**
 * The data collection consent content: a text, then the consent and the
 * customize buttons.
 */
fun ConsentDialog(
    onConsentToDataCollection: () -> Unit,
    onCustomizeDataCollection: () -> Unit,
    parentComposer: X.j_2,
    changed: Int
) {
    // bitmask holds two bits per callback, which records whether that callback changed.
    var bitmask = changed
    val composer: X.m_2 = parentComposer.p(-871855711)
    // Only when the caller did not already report it: 4 if composer.k reports
    // onConsentToDataCollection as changed, otherwise 2.
    if ((changed and 14) == 0) {
        bitmask = changed or if (composer.k(onConsentToDataCollection)) 4 else 2
    }
    // Same check for onCustomizeDataCollection in the next bit pair: 32 if it changed, otherwise
    // 16.
    if ((changed and 112) == 0) {
        bitmask = bitmask or if (composer.k(onCustomizeDataCollection)) 32 else 16
    }
    // Skip when neither callback changed and the composer allows skipping
    if ((bitmask and 91) != 18 || !composer.t()) {
        val inspectorInfo = F0.U0_2.a_5
        // Outer container filling the available width and height. The lambda below lays out its
        // column.
        V.m1_2.a(
            androidx.compose.ui.c_2.a(
                androidx.compose.ui.b_2(inspectorInfo, F.N0_2(3)),
                inspectorInfo,
                F.M0_2(3)
            ).b(androidx.compose.foundation.layout.g_2.b).b(androidx.compose.foundation.layout.g_2.a),
            null,
            0L,
            0L,
            0.0f,
            0.0f,
            null,
            f0.b_2.b(composer, 1931191932) { innerComposer: X.j_2, innerChanged: Int ->
                if ((innerChanged and 11) != 2 || !innerComposer.t()) {
                    // Column padded by 16 with 8 between children.
                    val columnModifier = androidx.compose.foundation.layout.f_2.e(androidx.compose.ui.e_2.a_2.b, 16f)
                    val arrangement = F.e_2.g(8f)
                    innerComposer.e(-483455358)
                    val rememberedPolicy: G_2 = F.o_2.a(
                        arrangement,
                        j0.a_2.a_3.m,
                        innerComposer
                    )
                    innerComposer.e(-1323940314)
                    val compositeKeyHash: Int = innerComposer.C()
                    val currentSlotTable: w0_2 = innerComposer.z()
                    val nodeFactory = E0.e_2.a_2.b_4
                    val applier = u_2.a(columnModifier)
                    // Emitting the column requires the expected applier type. Any other type fails
                    // here.
                    if (innerComposer.u() !is X.e_2) {
                        J_2.r()
                        throw NullPointerException()
                    }
                    innerComposer.s()
                    // A new node is created on first insertion. Otherwise it is reused.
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
                    // Updates the key hash only on insertion or when it differs.
                    if (innerComposer.l() || innerComposer.f() != compositeKeyHash) {
                        F_2.j(
                            compositeKeyHash,
                            innerComposer,
                            compositeKeyHash,
                            setCompositeKeyHash
                        )
                    }
                    X.l_2.a(0, applier, X.U0_2(innerComposer), innerComposer, 2058660585)
                    val fillModifier: FillElement = androidx.compose.foundation.layout.g_2.a
                    // Intro text: string 2131886492 formatted with string 2131886199 as its
                    // argument, 8 of bottom padding, and its style read from a composition local.
                    g2_2.b(
                        B3.i_2.W(
                            2131886492,
                            arrayOf<Any>(B3.i_2.V(2131886199, innerComposer)),
                            innerComposer
                        ),
                        androidx.compose.foundation.layout.f_2.i(fillModifier, 0.0f, 0.0f, 0.0f, 8f, 7),
                        0L,
                        0L,
                        null,
                        null,
                        null,
                        0L,
                        null,
                        null,
                        0L,
                        0,
                        false,
                        0,
                        0,
                        null,
                        (innerComposer.x(k2_2.a_5) as j2_2).k,
                        innerComposer,
                        48,
                        0,
                        65532
                    )
                    // Full-width consent button tagged "consentButton". Clicking it calls
                    // onConsentToDataCollection, and its content is buttonIconLambda.
                    val recomposeModifiers = H1_2.a(
                        fillModifier.semantics(false) { receiver: SemanticsPropertyReceiver -> receiver.testTagsAsResourceId = true },
                        "consentButton"
                    )
                    val titleTexts: f0.a_2 = buttonIconLambda
                    z_2.a(
                        onConsentToDataCollection,
                        recomposeModifiers,
                        false,
                        null,
                        null,
                        null,
                        null,
                        null,
                        null,
                        titleTexts,
                        innerComposer,
                        805306368,
                        508
                    )
                    // Customize button tagged "customizeButton". Clicking it calls
                    // onCustomizeDataCollection, and its content is buttonTextLambda.
                    val recomposeModifiers2 = H1_2.a(
                        fillModifier.semantics(false) { receiver: SemanticsPropertyReceiver -> receiver.testTagsAsResourceId = true },
                        "customizeButton"
                    )
                    val buttonContent: f0.a_2 = buttonTextLambda
                    z_2.a(
                        onCustomizeDataCollection,
                        recomposeModifiers2,
                        false,
                        null,
                        null,
                        null,
                        null,
                        null,
                        null,
                        buttonContent,
                        innerComposer,
                        805306368,
                        508
                    )
                    // Closes the groups opened for the column.
                    E.m_2.e(innerComposer)
                } else {
                    innerComposer.v()
                }
            },
            composer,
            12582912,
            126
        )
    } else {
        // Neither callback changed, so the previous content is kept.
        composer.v()
    }
    // If this scope can restart, it is recomposed alone by calling again with the same callbacks
    // and the original flags with bit 1 set.
    val endRestartGroup: X.D0_2? = composer.Y()
    if (endRestartGroup != null) {
        endRestartGroup.d = { nextComposer: X.j_2, _: Int ->
            ConsentDialog(onConsentToDataCollection, onCustomizeDataCollection, nextComposer, R0.w_2.y(changed or 1))
        }
    }
}
