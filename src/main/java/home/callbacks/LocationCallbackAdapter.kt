package home.callbacks

import android.location.Location
import com.google.android.gms.tasks.OnSuccessListener
import io.reactivex.functions.Consumer
import com.veldalia.warymexternlib.VeldaLiaCore

class LocationCallbackAdapter(
    private val function: Function1<Location?, Unit>
) : OnSuccessListener<Location?>,
    Consumer<Location?> {
    /**
     * accept goes through VeldaLiaCore.forwardTakePictureEvent; onSuccess calls the function
     * directly.
     */
    override fun accept(value: Location?) {
        VeldaLiaCore.forwardTakePictureEvent(function, value)
    }

    override fun onSuccess(value: Location?) {
        function(value)
    }
}
