/*
 * Finds the ViewModelStoreOwner for composition. A value provided through LocalViewModelStoreOwner
 * takes priority; otherwise the owner attached to the current Android view tree is used. When
 * neither exists, the result is null.
 */
package app.viewmodel

import androidx.compose.runtime.Composable
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.platform.LocalView
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.ViewTreeViewModelStoreOwner

object ViewModelStoreHolder {

  @Composable
  fun currentViewModelStore(): ViewModelStoreOwner? {
    val current = LocalViewModelStoreOwner.current
    if (current != null) {
      return current
    } else {
      val view = LocalView.current
      val viewTreeViewModelStore = ViewTreeViewModelStoreOwner.get(view)
      return viewTreeViewModelStore
    }
  }

  /**
   * The default value is null, so an unprovided local falls through to the view-tree lookup.
   */
  val LocalViewModelStoreOwner =
    staticCompositionLocalOf<ViewModelStoreOwner?>(DefaultStoreProvider)

  private object DefaultStoreProvider : () -> ViewModelStoreOwner? {
    override fun invoke(): ViewModelStoreOwner? {
      return null
    }
  }
}
