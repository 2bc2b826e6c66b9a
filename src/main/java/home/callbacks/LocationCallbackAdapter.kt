package home.callbacks

import android.location.Location
import com.veldalia.warymexternlib.VeldaLiaCore

class LocationCallbackAdapter(
    private val function: Function1<Location?, Unit>
) : I4.e_2<Location?>,
    Eb.d_2<Location?> {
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
