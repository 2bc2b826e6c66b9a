/*
 * Defines hooks that list or add a class's nested classes, properties, functions, classifier names
 * and constructors, each called with a g_2 context receiver. The get methods return lists, and the
 * add methods fill a result passed in by the caller.
 */
package scope

import Bc.e_2
import Mc.c_2
import Nc.g_2
import ac.b_2
import ad.f_2

/**
 * Knows how to modify ClassDescriptor scope and classifiers.
 */
interface ScopeContributor {

    context(g_2)
    fun addNestedClasses(thisDescriptor: c_2, name: f_2, result: ArrayList<e_2>)
    context(g_2)
    fun getProperties(thisDescriptor: e_2): ArrayList<Any>
    context(g_2)
    fun addProperties(thisDescriptor: e_2, name: f_2, result: b_2)
    context(g_2)
    fun getFunctions(thisDescriptor: e_2): ArrayList<Any>
    context(g_2)
    fun addFunctions(thisDescriptor: e_2, name: f_2, result: ArrayList<Any>)
    context(g_2)
    fun getClassifierNames(thisDescriptor: c_2): ArrayList<f_2>
    context(g_2)
    fun addConstructors(thisDescriptor: e_2,
                        constructors: ArrayList<Any>)

    companion object {
        // One composite instance, made when the companion is initialized and shared by all
        // callers.
        val defaultContributor = CompositeScopeContributor()
    }
}
