package app.testing

import java.lang.reflect.Proxy

/**
 * Test helper: an object of interface [T] (a part that is not in the build yet, e.g. the alert SDK
 * or the screens) that writes each call into [calls] as `name(arg,...)`; a Boolean member answers
 * [answer], any other returns nothing.
 */
inline fun <reified T> recorder(calls: MutableList<String>, answer: Boolean = false): T =
    Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, method, args ->
        calls += method.name + args.orEmpty().joinToString(",", "(", ")")
        if (method.returnType == Boolean::class.javaPrimitiveType) answer else null
    } as T
