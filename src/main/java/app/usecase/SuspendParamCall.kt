package app.usecase

/**
 * A suspending use case whose outcome is a [Result]. Implementations override either [invoke] or
 * [execute]; each of the two runs the other, so callers may use either name. Params are nullable,
 * and a call without an argument passes null.
 */
interface SuspendParamCall<T, in Params> {
    suspend operator fun invoke(params: Params? = null): Result<T> = execute(params)

    suspend fun execute(params: Params? = null): Result<T> = invoke(params)
}

/**
 * Applies only to calls whose Params is Nothing?, so null is the sole argument; lets them be
 * invoked as call().
 */
suspend operator fun <T> SuspendParamCall<T, Nothing?>.invoke(): Result<T> {
    return execute(null)
}
