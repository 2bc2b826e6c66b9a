package alignment

import kotlin.coroutines.CoroutineContext

/**
 * Coroutine context element that provides a fraction.
 */
interface FractionProvider : CoroutineContext.Element {
    /**
     * The fraction provided by this element.
     */
    fun getFraction(): Float

    /**
     * Key under which a [FractionProvider] is stored in a coroutine context.
     */
    companion object DefaultFractionProvider : CoroutineContext.Key<FractionProvider>
}
