/*
 * Turns the Boolean set bound in the application's Hilt component into one answer.
 */
package fendavex

import android.content.Context
import dagger.hilt.android.EntryPointAccessors

/**
 * Reads the value bound for the `DisableFragmentGetContextFix` flag.
 */
public object FragmentContextFlag {

    interface FlagsEntryPoint {

        @DisableFragmentGetContextFix
        fun getFlags(): Set<@JvmSuppressWildcards Boolean>
    }

    public fun isFragmentContextFixDisabled(context: Context): Boolean {
        val hiltModuleFlags =
            EntryPointAccessors.fromApplication(
                context.applicationContext,
                FlagsEntryPoint::class.java
            )
                .getFlags()

        check(hiltModuleFlags.size <= 1) {
            "Cannot bind the flag @DisableFragmentGetContextFix more than once."
        }
        // An empty set counts as disabled, so with no binding the result is true; a single false
        // binding yields false, and two bindings make the check above throw IllegalStateException.
        return hiltModuleFlags.isEmpty() || hiltModuleFlags.first()
    }
}
