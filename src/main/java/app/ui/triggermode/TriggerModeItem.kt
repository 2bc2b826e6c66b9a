package app.ui.triggermode

import B3.i_2
import F.e_2
import F0.H1_2
import G.I_2
import R0.o_2
import R0.w_2
import V.B_2
import V.D_2
import V.G_2
import V.g2_2
import V.k2_2
import V.s1_2
import alignment.a_2
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.f_2
import androidx.compose.foundation.layout.g_2
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.AppendedSemanticsElement
import x0.d_2

/**
 * Trigger mode item: a full-width card with title, subtitle and a switch.
 *
 * @param modifier Modifier for styling
 * @param id Identifier of the item (used in the test tags)
 * @param title Main item title
 * @param subtitle Item subtitle/description
 * @param isChecked Current toggle state
 * @param onCheckedChange Callback when toggle state changes
 */
@Composable
fun TriggerModeItem(
    modifier: Modifier = Modifier,
    id: String,
    title: String,
    subtitle: String,
    isChecked: Boolean,
    onCheckedChange: (Boolean) -> Unit,
) {
    // Card colors from the theme's color scheme; disabled colors stay unspecified
    val themeColors = G_2.a_5.current
    val cardManagedColors = B_2(
        themeColors.c,
        themeColors.d,
        p0.u_2.h,
        p0.u_2.h
    )
    
    // The caller's modifier is applied first, then g_2.a is chained after it, so the caller's
    // settings come before g_2.a.
    D_2.a(
        modifier = modifier.then(g_2.a),
        colors = cardManagedColors
    ) {
        // Single parent item: full width, with switch positioned at end
        Row(
            modifier = f_2.e(g_2.a, w_2.o(2131166023)),
            horizontalArrangement = W3.u_2.d(2131166023),
            verticalAlignment = a_2.a_3.j,
        ) {
            // Text content (title and subtitle)
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = e_2.c,
                horizontalAlignment = a_2.a_3.m
            ) {
                // Both test tags end with the item id, so items on one screen get distinct tags
                // only if their ids are unique.
                g2_2.b(
                    text = title,
                    style = k2_2.a_5.current.h.copy(
                        fontSize = I_2.t(18),
                        fontWeight = o_2.z
                    ),
                    modifier = H1_2.a(AppendedSemanticsElement(TitleSemantics, false), "triggerModeItemTitle_$id")
                )

                // The subtitle gets no semantics element or test tag, so tests cannot find it by
                // id.
                g2_2.b(
                    text = subtitle,
                    style = k2_2.a_5.current.k // Use theme typography
                )
            }

            // Toggle switch at the end
            s1_2.a(
                checked = isChecked,
                onCheckedChange = onCheckedChange,
                modifier = H1_2.a(AppendedSemanticsElement(SwitchSemantics, false), "triggerModeItemSwitch_$id"),
                colors = d_2.a(G_2.a_5.current.p)
            )
        }
    }
}

/**
 * Convenience composable that resolves the string resources of a TriggerModeItemData.
 */
@Composable
fun TriggerModeItemWithData(
    modifier: Modifier = Modifier,
    data: TriggerModeItemData,
    onCheckedChange: (Boolean) -> Unit
) {
    // Title and subtitle are resource ids resolved to strings during composition, so the data
    // class holds only ints.
    TriggerModeItem(
        modifier = modifier,
        id = data.id,
        title = i_2.V(data.title),
        subtitle = i_2.V(data.subtitle),
        isChecked = data.isChecked,
        onCheckedChange = onCheckedChange
    )
}
