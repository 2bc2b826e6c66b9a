/*
 * Base fragment type that adds nothing beyond Fragment itself.
 */
package app.sync.ui

import androidx.fragment.app.Fragment

abstract class AbstractFragment : Fragment()
