package app.transition

import android.graphics.drawable.Drawable
import app.cache.CachePolicy
import app.drawable.CrossFadeDrawable
import app.request.ImageResult
import app.request.SuccessResult

/**
 * A [Transition] that cross-fades in the result's [Drawable].
 *
 * @param target The [Target] being transitioned.
 * @param result The [ImageResult] being transitioned to.
 * @param durationMillis The total transition duration.
 * @param isCrossFading Passed on to the [CrossFadeDrawable].
 */
class CrossFadeTransition(
    val target: Target,
    val result: ImageResult,
    val durationMillis: Int,
    val isCrossFading: Boolean,
) : Transition {

    init {
        // A zero or negative duration throws IllegalArgumentException when the transition is
        // built.
        require(durationMillis > 0) { "durationMillis must be > 0." }
    }

    override fun transition() {

        val drawable = result.drawable

        val scale = result.request.scale

        val isSuccess = result is SuccessResult
        // Error results always fade from the start. Success results fade from the start unless
        // they set skipFadeStart.
        val fadeStart = if (isSuccess) {
            !(result as SuccessResult).skipFadeStart
        } else {
            true
        }

        CrossFadeDrawable(null, drawable, scale, durationMillis, fadeStart, isCrossFading)
    }

    class CrossFadeTransitionFactory(val durationMillis: Int = 100) : Transition.Factory {

        /**
         * This is fixed to false but still counts in equals and hashCode.
         */
        val isCrossFading: Boolean = false

        init {
            require(durationMillis > 0) { "durationMillis must be > 0." }
        }

        override fun create(target: Target, result: ImageResult): Transition {
            // Skip the transition for results served from the memory cache.
            if (result !is SuccessResult || result.dataSource == CachePolicy.MEMORY_CACHE) {
                // Any result that is not a SuccessResult also gets a NoTransition.
                return NoTransition(target, result)
            }
            return CrossFadeTransition(target, result, durationMillis, isCrossFading)
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            // Factories with the same duration and cross-fade flag are equal, whatever the
            // instance.
            return other is CrossFadeTransitionFactory &&
                    durationMillis == other.durationMillis &&
                    isCrossFading == other.isCrossFading
        }

        override fun hashCode(): Int {
            var result = durationMillis
            // For example, a duration of 100 and false give 31 * 100 + 1237 = 4337.
            result = 31 * result + isCrossFading.hashCode()
            return result
        }
    }
}
