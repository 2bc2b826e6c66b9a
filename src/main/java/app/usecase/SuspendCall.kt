package app.usecase

/**
 * A use case that runs without suspending. Implementations override either [invoke] or [execute];
 * each of the two runs the other, so callers may use either name. Params are nullable, and a call
 * without an argument passes null.
 */
interface SuspendCall<T, in Params> {
    operator fun invoke(params: Params? = null): T = execute(params)

    fun execute(params: Params? = null): T = invoke(params)
}

/**
 * Same no-argument shortcut, but execute here is not suspend and returns T without a Result
 * wrapper.
 */
operator fun <T> SuspendCall<T, Nothing?>.invoke(): T {
    return execute(null)
}
