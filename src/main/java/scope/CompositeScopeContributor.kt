/*
 * Forwards every ScopeContributor call to each entry of contributors, in list order. The get
 * methods join each contributor's results into a new list and keep duplicates. The add methods
 * hand the caller's result collection to each contributor in turn, so later contributors see what
 * earlier ones added.
 */
package scope

import Bc.e_2
import Mc.c_2
import Nc.g_2
import ac.b_2
import ad.f_2

class CompositeScopeContributor : ScopeContributor {
    /**
     * The order of this list sets the order of merged results and of additions to shared result
     * collections.
     */
    val contributors: List<ScopeContributor> = emptyList()

    context(g_2)
    override fun getClassifierNames(thisDescriptor: c_2): ArrayList<f_2> {
        // Each call builds a new list, so a caller may change the returned list without touching
        // any contributor's own list.
        var names: ArrayList<f_2> = arrayListOf()
        for (contributor in contributors) {
            names.addAll(contributor.getClassifierNames(thisDescriptor))
        }
        return names
    }

    context(g_2)
    override fun getProperties(thisDescriptor: e_2): ArrayList<Any> {
        var properties: ArrayList<Any> = arrayListOf()
        for (contributor in contributors) {
            properties.addAll(contributor
                    .getProperties(thisDescriptor))
        }
        return properties
    }

    context(g_2)
    override fun getFunctions(thisDescriptor: e_2): ArrayList<Any> {
        var functions: ArrayList<Any> = arrayListOf()
        for (contributor in contributors) {
            functions.addAll(contributor
                    .getFunctions(thisDescriptor))
        }
        return functions
    }

    context(g_2)
    override fun addFunctions(thisDescriptor: e_2, name: f_2,
                              result: ArrayList<Any>) {
        // The composite does no deduplication. Whatever each contributor adds stays in result.
        for (contributor in contributors) {
            contributor.addFunctions(thisDescriptor, name, result)
        }
    }

    context(g_2)
    override fun addProperties(thisDescriptor: e_2, name: f_2, result: b_2) {
        for (contributor in contributors) {
            contributor.addProperties(thisDescriptor, name, result)
        }
    }

    context(g_2)
    override fun addNestedClasses(thisDescriptor: c_2, name: f_2, result: ArrayList<e_2>) {
        for (contributor in contributors) {
            contributor
                    .addNestedClasses(thisDescriptor, name, result)
        }
    }

    context(g_2)
    override fun addConstructors(thisDescriptor: e_2,
                                 constructors: ArrayList<Any>) {
        for (contributor in contributors) {
            contributor.addConstructors(thisDescriptor, constructors)
        }
    }
}
