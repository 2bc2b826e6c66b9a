package deletedialog

import K0.C_2
import K0.z_2

/**
 * Stateless singleton, so every OK button appends an equal semantics block.
 */
internal object OkSemanticsBlock : (C_2) -> Unit {
  override operator fun invoke(semantics: C_2) {
    z_2.a(semantics)
  }
}
