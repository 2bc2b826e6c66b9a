/*
 * ArrayList of k_2 with a preset initial capacity, also usable as j_2.
 */
package ud

import java.util.ArrayList

class a_2(
    capacity: Int
) : ArrayList<k_2>(capacity), j_2
