/*
 * Fetches a d_2 from this.g by its class, builds an E_2 from it and content, sets the route, and
 * appends it to this.i.
 */
package androidx.wear.compose.navigation

import J1.E_2
import J1.J_2
import J1.S_2
import J1.s_2

public fun J_2.composable(route: String, content: R.a_2) {
    val navigator = this.g.b(S_2.a_2.a(d_2::class.java)) as d_2
    val e: E_2 = d_2.a_2(navigator, content)
    e.l(route)
    for (deepLink in emptyList<s_2>()) {
        e.b(deepLink)
    }
    this.i.add(e)
}
