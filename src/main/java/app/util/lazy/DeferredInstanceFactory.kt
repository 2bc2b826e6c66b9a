package app.util.lazy

/** Creates a new [Source.Handle] bound to the captured source on every call. */
class DeferredInstanceFactory(val source: Source<Any?, Any?, Any?>) : () -> Any {
    /**
     * Each call builds a fresh handle; nothing is cached between calls.
     */
    override fun invoke(): Any {
        return Source.Handle(source)
    }
}
