package app.usecase

interface SuspendParamCall<T, in Params> {
    suspend fun execute(params: Params): Result<T>
}

/**
 * Applies only to calls whose Params is Nothing?, so null is the sole argument; lets them be
 * invoked as call().
 */
suspend operator fun <T> SuspendParamCall<T, Nothing?>.invoke(): Result<T> {
    return execute(null)
}
