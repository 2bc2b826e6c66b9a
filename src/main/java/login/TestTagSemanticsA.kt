package login

import K0.C_2
import K0.z_2

/**
 * Semantics block that only calls z_2.a on its receiver, like B, C and D.
 */
private object TestTagSemanticsA : (C_2) -> Unit {
    override fun invoke(receiver: C_2) {
        z_2.a(receiver)
    }
}
