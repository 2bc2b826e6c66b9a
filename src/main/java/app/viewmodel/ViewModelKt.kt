/*
 * Looks up a ViewModel of type T from a ViewModelStoreOwner during composition. The owner defaults
 * to ViewModelStoreHolder's current one, and the extras default to the owner's creation extras
 * when it offers a default factory. The reified inline entry point captures T's class and
 * delegates to createViewModel, which chooses the factory. Because ViewModelProvider reuses
 * instances kept in the store, repeated calls with the same owner and class return the same
 * object.
 */
package app.viewmodel

import androidx.compose.runtime.Composable
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras

@Composable
inline fun <reified T : ViewModel> viewModel(
  viewModelStoreOwner: ViewModelStoreOwner = checkNotNull(ViewModelStoreHolder.currentViewModelStore()),
  factory: ViewModelProvider.Factory? = null,
  extras: CreationExtras =
    if (viewModelStoreOwner is HasDefaultViewModelProviderFactory) {
      viewModelStoreOwner.defaultViewModelCreationExtras
    } else {
      CreationExtras.Empty
    }
): T {
  return createViewModel(modelClass = T::class.java, viewModelStoreOwner, factory, extras)
}

@PublishedApi
@Composable
internal fun <T : ViewModel> createViewModel(
  modelClass: Class<T>,
  viewModelStoreOwner: ViewModelStoreOwner,
  factory: ViewModelProvider.Factory?,
  extras: CreationExtras
): T {
  // The explicit factory wins; otherwise the owner's default factory is used with the extras;
  // otherwise the provider is built from the owner alone.
  val viewModelProvider =
    if (factory != null) {
      ViewModelProvider(viewModelStoreOwner.viewModelStore, factory, extras)
    } else if (viewModelStoreOwner is HasDefaultViewModelProviderFactory) {
      ViewModelProvider(
        viewModelStoreOwner.viewModelStore,
        viewModelStoreOwner.defaultViewModelProviderFactory,
        extras,
      )
    } else {
      ViewModelProvider(viewModelStoreOwner)
    }

  return viewModelProvider[modelClass]
}
