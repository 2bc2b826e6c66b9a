/*
 * Wraps x_2.e as a two-argument callable that reports x_2 as its owner and a JVM descriptor taking
 * ProtoBuf.Function and returning SimpleFunctionDescriptor.
 */
package uc

import Vc.h_2

import kotlin.jvm.internal.FunctionReference
import kotlin.jvm.internal.Reflection

import nd.x_2

import sc.f_2

import lc.p_2

// Function reference to x_2.e, named loadFunction
object c_2 : FunctionReference(2), p_2<Any?, Any?, Any?> {
    override val name: String
        get() = "loadFunction"

    override fun getOwner(): f_2 {
        return Reflection.getOrCreateKotlinClass(x_2::class.java)
    }

    override fun getSignature(): String {
        return "loadFunction(Lorg/jetbrains/kotlin/metadata/ProtoBuf\$Function;)Lorg/jetbrains/kotlin/descriptors/SimpleFunctionDescriptor;"
    }

    /**
     * The casts are unchecked, so arguments other than an x_2 and an h_2 throw ClassCastException
     * before e runs.
     */
    override fun invoke(p1: Any?, p2: Any?): Any? {
        val p1_ = p1 as x_2
        val p2_ = p2 as h_2
        return p1_.e(p2_)
    }
}
