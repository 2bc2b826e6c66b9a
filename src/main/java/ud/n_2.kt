/*
 * Declares queries over the ud element types (i_2, h_2, l_2, k_2, d_2, j_2, m_2 and others), on
 * top of the pairwise check e inherited from o_2. Most methods take one element and answer with a
 * Boolean flag, an Int or a value from rd or sd. A few take a second element or an index, which
 * lets a caller walk positions or compare two types without knowing the implementation.
 */
package ud

import Bc.Y_2

import java.util.ArrayList

import rd.M_2
import rd.d0_2
import rd.j0_2
import rd.l0_2
import rd.q_2
import rd.u0_2
import rd.y_2

interface n_2 : o_2 {
    /**
     * A, f0, l0 and t are the indexed accessors, each picking one item out of the given element by
     * position.
     */
    fun A(type: i_2, index: Int): k_2
    fun B(type: h_2): u0_2
    fun C(type: l_2): Boolean
    fun D(type: h_2): M_2
    fun E(type: p_2): Y_2
    fun F(type: l_2, other: l_2): Boolean
    fun G(type: f_2): M_2
    fun H(type: i_2): Boolean
    fun I(type: i_2): Boolean
    fun J(type: l_2): Int
    fun K(type: i_2): Boolean
    fun L(type: k_2): u0_2
    fun M(type: k_2): Int
    fun N(type: l_2): Boolean
    fun O(type: h_2): y_2
    fun P(type: i_2): Boolean
    fun Q(type: m_2, other: l_2): Boolean
    fun R(type: j_2): Int
    fun S(type: h_2): Boolean
    fun T(type: i_2): Boolean
    fun U(type: h_2): l0_2
    fun V(type: i_2): Boolean
    /**
     * Takes a raw ArrayList<*>, so the element type is not checked at compile time.
     */
    fun W(types: ArrayList<*>): u0_2
    fun X(type: i_2): M_2
    fun Y(type: i_2): d_2
    fun Z(type: k_2): Boolean
    fun a(type: d_2): u0_2
    fun a0(type: i_2): i_2
    fun b(type: l_2): Boolean
    fun b0(type: d_2): Boolean
    fun c0(type: i_2): Collection<h_2>
    fun d(type: l_2): Boolean
    /**
     * The only member with no result, so any effect it has comes through the arguments or the
     * implementation's state.
     */
    fun d0(type: i_2, other: l_2)
    fun e0(type: l_2): Boolean
    fun f(type: e_2): M_2
    fun f0(type: h_2, index: Int): k_2
    fun g(type: d_2): b_2
    fun g0(type: m_2): Int
    fun h(type: l_2): Collection<h_2>
    fun h0(type: h_2): M_2
    fun i(type: h_2): h_2
    fun i0(type: h_2): Boolean
    fun j(type: c_2): j0_2
    fun j0(type: h_2): Boolean
    fun k(type: i_2): q_2
    fun k0(type: i_2): d0_2
    fun l(type: l_2): Boolean
    fun l0(type: j_2, index: Int): k_2
    fun m(type: d_2): sd.j_2
    fun n(type: h_2): Boolean
    fun o(type: i_2): Boolean
    fun p(type: f_2): M_2
    fun q(type: h_2): d0_2
    fun r(type: i_2): sd.c_2
    fun s(type: i_2): j_2
    fun t(type: l_2, index: Int): m_2
    fun u(type: h_2): Int
    fun v(type: l_2): Boolean
    fun w(type: h_2): M_2
    fun x(type: h_2): Boolean
    /**
     * y is the only member with a Boolean parameter, which changes the M_2 it returns for the same
     * i_2.
     */
    fun y(type: i_2, flag: Boolean): M_2
    fun z(type: d_2): Boolean
}
