package app.usecase

interface SuspendCall<T, in Params> {
    fun execute(params: Params): T
}

/**
 * Same no-argument shortcut, but execute here is not suspend and returns T without a Result
 * wrapper.
 */
operator fun <T> SuspendCall<T, Nothing?>.invoke(): T {
    return execute(null)
}
