/*
 * Builds the DisposableEffectResult that a DisposableEffect block returns; its dispose step
 * detaches the given observer from the owner's lifecycle.
 */
package onboarding.permissions

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleEventObserver

fun LifecycleObserverDisposable(
    lifecycleOwner: LifecycleOwner,
    observer: LifecycleEventObserver
): DisposableEffectResult = object : DisposableEffectResult {
    override fun dispose() {
        lifecycleOwner.lifecycle.removeObserver(observer)
    }
}
