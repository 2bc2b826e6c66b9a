package app.welcome

import F.v0_2
import V.g2_2

/** Button content: the text of string resource 2131886493. */
val buttonIconLambda: f0.a_2 = f0.a_2(
    -65919914,
    { innerScope: v0_2, innerComposer: X.j_2, changed: Int ->
        if ((changed and 0x51) != 16 || !innerComposer.t()) {
            // Draws only the text of the string resource, with every other argument left as
            // passed.
            g2_2.b(
                B3.i_2.V(2131886493, innerComposer),
                null,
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
                null,
                innerComposer,
                0,
                0,
                131070
            )
        } else {
            // Nothing relevant changed and skipping is allowed, so the previous output stays as it
            // is.
            innerComposer.v()
        }
    },
    false
)

/** Button content: the text of string resource 2131886494. */
val buttonTextLambda: f0.a_2 = f0.a_2(
    -1972703169,
    { innerScope: v0_2, innerComposer: X.j_2, changed: Int ->
        if ((changed and 0x51) != 16 || !innerComposer.t()) {
            // Same as buttonIconLambda, with string resource 2131886494.
            g2_2.b(
                B3.i_2.V(2131886494, innerComposer),
                null,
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
                null,
                innerComposer,
                0,
                0,
                131070
            )
        } else {
            // Skipped. The earlier output is kept.
            innerComposer.v()
        }
    },
    false
)
