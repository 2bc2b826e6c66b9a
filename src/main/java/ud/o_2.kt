/*
 * Single Boolean check e over two i_2 values, inherited by n_2.
 */
package ud

interface o_2 {
    fun e(a: i_2, b: i_2): Boolean
}
