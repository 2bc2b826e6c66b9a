package app.relationships

import K0.C_2
import K0.z_2

/**
 * Semantics block with no state, shared as one object instead of a new lambda.
 */
object SemanticsContent : (C_2) -> Unit {
    override fun invoke(receiver: C_2) {
        z_2.a(receiver)
    }
}
