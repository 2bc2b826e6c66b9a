/*
 * Maps callables and types to java.lang.reflect objects through X_2 lookups, returning null when a
 * lookup fails or yields another kind.
 */
package uc

import java.lang.reflect.Constructor
import java.lang.reflect.Field
import java.lang.reflect.Method
import java.lang.reflect.Type

import kotlin.jvm.internal.l_2

import sc.g_2
import sc.k_2
import sc.o_2
import sc.v_2

import app.util.lazy.L_2
import app.util.lazy.X_2

object b_2 {
    @JvmStatic
    fun <T> a(function: g_2<T>): Constructor<T>? {
        // Reads the same member as c, and the safe casts mean at most one of a and c is non-null.
        return X_2.a(function)?.v()?.b() as? Constructor<T>
    }

    @JvmStatic
    fun b(property: k_2<*>): Field? {
        return X_2.c(property)?.let { it.C.value as Field? }
    }

    @JvmStatic
    fun c(function: g_2<*>): Method? {
        return (X_2.a(function)?.v()?.b() as? Method)
    }

    @JvmStatic
    fun d(type: o_2): Type? {
        // Tries L_2, then l_2, before falling back to v_2.b.
        return (type as? L_2)?.n()
            ?: (type as? l_2)?.n()
            ?: v_2.b(type, false)
    }

}
