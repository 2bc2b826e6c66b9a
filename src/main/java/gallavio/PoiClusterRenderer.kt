package gallavio

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.PorterDuff
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.MarkerOptions
import com.google.maps.android.clustering.Cluster
import com.google.maps.android.clustering.ClusterManager
import com.google.maps.android.clustering.view.DefaultClusterRenderer
import fr.sytabex.app_elles.R

class PoiClusterRenderer(
    val context: Context,
    map: GoogleMap,
    clusterManager: ClusterManager<PoiClusterItem>,
) : DefaultClusterRenderer<PoiClusterItem>(context, map, clusterManager) {

    private val defaultColor by lazy { ContextCompat.getColor(context, R.color.brand_default) }

    private val highlightColor by lazy { ContextCompat.getColor(context, R.color.brand_highlight) }

    /**
     * Hue of the default color
     */
    private val hue by lazy {
        // colorToHSV fills hue, saturation and value; index 0 is the hue in degrees, from 0 to
        // 360.
        val array = FloatArray(3)
        Color.colorToHSV(this.defaultColor, array)
        return@lazy array[0]
    }

    /**
     * Every cluster gets the default colour, whatever i is.
     */
    override fun getColor(i: Int) = defaultColor

    override fun onBeforeClusterItemRendered(item: PoiClusterItem, markerOptions: MarkerOptions) {
        // Create a view with the POI name and a tinted circle
        val view = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE).let { service ->
            service as LayoutInflater?
            service?.inflate(R.layout.cluster_marker, null)?.also { view1 ->
                view1.findViewById<TextView>(R.id.cluster_name)?.apply {
                    text = item.title
                }
                // Highlighted items get the highlight colour; MULTIPLY tints the circle image with
                // it.
                val color = if (item.highlighted) highlightColor else defaultColor
                view1.findViewById<AppCompatImageView>(R.id.cluster_circle)
                    ?.setColorFilter(color, PorterDuff.Mode.MULTIPLY)
            }
        }
        // size in pixels of the view drawn
        val size = 256

        // draw view to a bitmap
        val bitmap = view?.let { view1 ->
            val measureSpec = View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY)
            // With EXACTLY specs the view normally measures 256 by 256, giving a 256x256 ARGB_8888
            // bitmap of 262144 bytes.
            view1.measure(measureSpec, measureSpec)
            val measuredHeight = view1.measuredHeight
            // square bitmap whose side is the measured height
            val r = Bitmap.createBitmap(measuredHeight, measuredHeight, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(r)
            // A transparent background means only the view's own pixels appear on the map.
            canvas.drawColor(Color.TRANSPARENT)
            view1.layout(0, 0, view1.measuredWidth, view1.measuredHeight)
            view1.draw(canvas)
            return@let r
        }

        // set marker bitmap to be the drawn bitmap, or a default marker with the hue of the default color
        markerOptions.icon(if (bitmap != null) {
            BitmapDescriptorFactory.fromBitmap(bitmap)
        } else {
            BitmapDescriptorFactory.defaultMarker(this.hue)
        })

        // The icon is set before the base implementation receives the options.
        super.onBeforeClusterItemRendered(item, markerOptions)
    }

    /**
     * True only when the cluster holds more than 1 item; 0 or 1 gives false.
     */
    override fun shouldRenderAsCluster(cluster: Cluster<PoiClusterItem>) = cluster.size > 1
}
