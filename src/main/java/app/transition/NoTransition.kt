package app.transition

import app.request.ErrorResult
import app.request.ImageResult
import app.request.SuccessResult

/**
 * A [Transition] that does not animate.
 *
 * @param target The [Target] being transitioned.
 * @param result The [ImageResult] being transitioned to.
 */
class NoTransition(
    val target: Target,
    val result: ImageResult,
) : Transition {

    override fun transition() {
        when (result) {
            is SuccessResult -> {

                val drawable = result.drawable

            }
            is ErrorResult -> {

                val drawable = result.drawable

            }
        }
    }

    class NoTransitionFactory : Transition.Factory {

        override fun create(target: Target, result: ImageResult): Transition {
            // Every result maps to a NoTransition, whether it succeeded or not.
            return NoTransition(target, result)
        }

        /**
         * All instances are equal, so the hash comes from the class alone to match equals.
         */
        override fun equals(other: Any?) = other is NoTransitionFactory

        override fun hashCode() = javaClass.hashCode()
    }
}
