/*
 * Interface extending i_2 that adds no members of its own.
 */
package ud

interface d_2 : i_2
