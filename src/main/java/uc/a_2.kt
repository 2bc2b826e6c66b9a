/*
 * Checks and switches on Java reflection access for the members behind Kotlin-style callables.
 * Both functions use b_2 to resolve a callable to its backing Field, accessor Methods or
 * Constructor, and skip any lookup that comes back null. a reports whether every resolved member
 * is already accessible; b makes them accessible, and the callable's kind decides which members it
 * touches.
 */
package uc

import java.lang.reflect.AccessibleObject

import sc.g_2
import sc.h_2
import sc.k_2

import app.util.lazy.E_2
import app.util.lazy.X_2

object a_2 {
    // False as soon as the backing field, the getter or the setter is not accessible
    @JvmStatic
    fun a(member: E_2<*>): Boolean {
        // Only the h_2 case also inspects the setter from h(); every other member gets just the
        // field and getter checks.
        if (member is h_2<*>) {
            val field = b_2.b(member)
            if (field != null && !field.isAccessible) {
                return false
            }
            val getter = b_2.c(member.d())
            if (getter != null && !getter.isAccessible) {
                return false
            }
            val setter = b_2.c(member.h())
            if (setter != null && !setter.isAccessible) {
                return false
            }
        } else {
            val field = b_2.b(member)
            if (field != null && !field.isAccessible) {
                return false
            }
            val getter = b_2.c(member.d())
            if (getter != null && !getter.isAccessible) {
                return false
            }
        }
        // Also reached when every lookup returned null, so a callable with no resolvable members
        // counts as accessible.
        return true
    }

    // Makes the Java members behind the callable accessible
    @JvmStatic
    fun b(callable: sc.c_2<*>) {
        if (callable is h_2<*>) {
            val property = callable as k_2<*>
            b_2.b(property)?.isAccessible = true
            b_2.c(property.d())?.isAccessible = true
            b_2.c(callable.h())?.isAccessible = true
        } else if (callable is k_2<*>) {
            b_2.b(callable)?.isAccessible = true
            b_2.c(callable.d())?.isAccessible = true
        } else if (callable is k_2.b_2<*>) {
            b_2.b(callable.t())?.isAccessible = true
            b_2.c(callable as g_2<*>)?.isAccessible = true
        } else if (callable is h_2.a_2<*>) {
            b_2.b(callable.t())?.isAccessible = true
            b_2.c(callable as g_2<*>)?.isAccessible = true
        } else {
            // Any remaining callable must be a g_2; otherwise the exception message names it and
            // its runtime class.
            if (callable !is g_2<*>) {
                throw UnsupportedOperationException("Unknown callable: $callable (${callable.javaClass})")
            }
            b_2.c(callable)?.isAccessible = true
            // A plain function may resolve to a Method, another member through X_2 and a
            // Constructor; each non-null one is opened.
            val member = X_2.a(callable)?.x()?.b()
            (member as? AccessibleObject)?.isAccessible = true
            b_2.a(callable)?.isAccessible = true
        }
    }
}
