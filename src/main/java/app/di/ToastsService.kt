/*
 * Shows string-resource toasts by launching each one on a scope that runs on the main dispatcher
 * from CoroutinesDispatcherProvider, so callers need not be on the UI thread.
 */
package app.di

import android.app.Application
import android.content.Context
import android.widget.Toast
import androidx.annotation.StringRes
import app.coroutines.CoroutinesDispatcherProvider
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

public class ToastsService(
  application: Application,
  coroutinesDispatcherProvider: CoroutinesDispatcherProvider,
) {
  private val context: Context = application

  /**
   * CoroutineName tags this scope's coroutines with the class name, ToastsService, for debugging.
   */
  private val scope: CoroutineScope =
      CoroutineScope(coroutinesDispatcherProvider.mainDispatcher + CoroutineName(ToastsService::class.java.simpleName))

  /**
   * Returns at once; the string lookup and show() run later in the launched coroutine.
   */
  public fun showToast(@StringRes messageResId: Int, duration: ToastDuration) {
    scope.launch {
      Toast.makeText(context, context.getString(messageResId), duration.duration).show()
    }
  }

  /**
   * Each entry carries the Toast length constant passed straight to makeText.
   */
  public enum class ToastDuration(
    public val duration: Int,
  ) {
    SHORT(Toast.LENGTH_SHORT),
    LONG(Toast.LENGTH_LONG),
  }
}
