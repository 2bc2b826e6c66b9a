/*
 * Keeps the receiver screen header in step with the view model's alert state while the activity is
 * at least started, showing the user's name and a circular avatar loaded with Glide.
 */
package alertui

import android.location.Location
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import avatar.NameAvatar
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import fr.sytabex.app_elles.ui.alert.receiver.AlertReceiverActivity
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.withContext

internal suspend fun AlertReceiverActivity.setupView() {
    // Suspends until the activity is destroyed; collection is cancelled on each stop and restarted
    // on each start, so the header is redrawn from the latest state on return.
    repeatOnLifecycle(Lifecycle.State.STARTED) {
        // collectLatest cancels unfinished work for an older summary once a newer one arrives; a
        // null summary leaves the header unchanged.
        viewModel.alertState.collectLatest { summary ->
            withContext(coroutinesDispatcherProvider.mainDispatcher) {
                summary?.let {
                    binding.header.textName.text = it.userName
                    // A photo URL takes priority; without one, a drawable built from the name is
                    // loaded and kept out of the disk cache.
                    if (it.userPhotoUrl != null) {
                        Glide
                            .with(this@setupView)
                            .load(it.userPhotoUrl)
                            .apply(RequestOptions.circleCropTransform())
                            .into(binding.header.imageAvatar)
                    } else {
                        try {
                            val drawable = NameAvatar(this@setupView, it.userName)
                            Glide
                                .with(this@setupView)
                                .load(drawable)
                                .apply(RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE))
                                .apply(RequestOptions.circleCropTransform())
                                .into(binding.header.imageAvatar)
                        } catch (e: java.lang.Exception) {
                            Glide
                                .with(this@setupView)
                                .asDrawable()
                                .apply(RequestOptions.circleCropTransform())
                                .into(binding.header.imageAvatar)
                        }
                    }
                }
            }
        }
    }
}

private val AlertReceiverActivity.location: Location? get() = viewModel.location.value
