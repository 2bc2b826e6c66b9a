/*
 * Resolves a class descriptor recursively. Nested classes are looked up through their outer
 * class's resolved result, and top-level ones through a package fragment.
 */
package scope

import Bc.e_2
import Nc.f_2
import Rc.g_2
import Zb.w_2

class ClassDescriptorResolver(val resolver: f_2) {
    fun resolveClassDescriptor(context: g_2): e_2? {
        val fqName = context.e()
        val outerClass = context.p()
        if (outerClass != null) { // nested or inner class
            val parentDescriptor = resolveClassDescriptor(outerClass)
            // A null at any outer level, or a lookup result that is not an e_2, makes the whole
            // call return null.
            return parentDescriptor?.z0()
                ?.g(context.name, Jc.c_2.FROM_JAVA_LOADER) as? e_2
        }
        val packageFragment = w_2.X(resolver.c(fqName.e()))
        return packageFragment?.let {
            it.D.d.w(context.name, context)
        }
    }
}
