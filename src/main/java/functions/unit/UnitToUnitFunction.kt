package functions.unit

/**
 * A suspending step that takes and returns nothing, such as an app initializer. Implementations
 * override either [invoke] or [execute]; each of the two runs the other.
 */
interface UnitToUnitFunction {
    suspend operator fun invoke(input: Unit? = null): Unit = execute(input)

    suspend fun execute(input: Unit? = null): Unit = invoke(input)
}
