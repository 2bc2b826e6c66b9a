package app.textspan

import C2.J_2
import Gd.q
import X.s1_2
import android.text.TextPaint
import android.text.style.CharacterStyle
import android.text.style.UpdateAppearance
import o0.f_2
import p0.S_2
import rc.j_2

/**
 * Span that applies the shader created from the shader source to the text, with an optional alpha.
 */
internal class ShaderAlphaSpan(
    private val shaderSource: S_2,
    private val alpha: Float,
) : CharacterStyle(),
    UpdateAppearance {
    private val colorState =
        J_2.u(
            f_2(f_2.c),
            s1_2.a,
        )

    private val shader =
        J_2.k {
            // A shader is built only when the color state is not f_2.c and f_2.e rejects it.
            // Otherwise the shader is null, which clears it from the paint.
            if (colorState.value.a != f_2.c) {
                if (!f_2.e(colorState.value.a)) {
                    return@k shaderSource.b()
                }
            }
            return@k null
        }

    override fun updateDrawState(tp: TextPaint) {
        // Apply alpha
        if (!alpha.isNaN()) {
            // Alpha is clamped to 0..1 and then scaled to 0..255, so 0.5 gives 127.5 before
            // conversion. A NaN alpha keeps the paint's alpha.
            tp.alpha = (j_2.e0(alpha, 0f, 1f) * 255).q()
        }

        // Inject the android shader object directly into the TextPaint
        tp.shader = shader.value
    }
}
