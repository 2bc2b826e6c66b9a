package fr.sytabex.app_elles.ui

import android.app.Activity
import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import com.google.android.gms.wearable.DataItem
import com.google.android.gms.wearable.DataItemAsset
import com.google.android.gms.wearable.DataMap
import fr.sytabex.app_elles.services.OnGoingAlertForegroundService
import java.io.File
import java.time.Duration
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * Lets MainActivity's bindService reach a created OnGoingAlertForegroundService, as the system
 * would (Robolectric binds to nothing by default); returns the service.
 */
fun serviceForBind(application: Application): OnGoingAlertForegroundService {
    val intent = Intent(application, OnGoingAlertForegroundService::class.java)
    val service = Robolectric.buildService(OnGoingAlertForegroundService::class.java, intent).create().get()
    shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(
        intent, ComponentName(application, OnGoingAlertForegroundService::class.java), service.onBind(intent)
    )
    return service
}

/** Starts the watch app as the launcher would: its launch intent's activity, with OnGoingAlertForegroundService to bind. */
fun launchWatchApp(application: Application): Activity {
    val launch = application.packageManager.getLaunchIntentForPackage(application.packageName)!!
    serviceForBind(application)
    @Suppress("UNCHECKED_CAST")
    val launcher = Class.forName(launch.component!!.className) as Class<Activity>
    return Robolectric.buildActivity(launcher, Intent(launch)).setup().get()
}

/** A data item as the phone's node publishes it: the DataMap's bytes at wear://phone<path>. */
class PhoneDataItem(private val path: String, private var bytes: ByteArray?) : DataItem {
    constructor(path: String, dataMap: DataMap) : this(path, dataMap.toByteArray())
    override fun getUri(): Uri = Uri.parse("wear://phone$path")
    override fun getData(): ByteArray? = bytes
    override fun setData(data: ByteArray?): DataItem = apply { bytes = data }
    override fun getAssets(): Map<String, DataItemAsset> = emptyMap()
    override fun freeze(): DataItem = this
    override fun isDataValid(): Boolean = true
}

/** A browser is installed (LinkHandler opens web links only when one is). */
fun installBrowser(application: Application) = shadowOf(application.packageManager).addResolveInfoForIntent(
    Intent(Intent.ACTION_VIEW, Uri.parse("https://")),
    ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "browser"; name = "Browser" } },
)

/** Writes [activity]'s screen to a PNG, the file that the system property [property] names or else [default]; returns the file. */
fun writeScreen(activity: Activity, property: String, default: String): File {
    val view = activity.window.decorView
    val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
    view.draw(Canvas(bitmap))
    val png = File(System.getProperty(property) ?: default).absoluteFile
    png.parentFile?.mkdirs()
    png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    return png
}

/** Runs the main looper long enough for Compose to recompose and lay out. */
fun idle() = repeat(5) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)) }

private fun composeRoot(view: View): ViewRootForTest? = when (view) {
    is ViewRootForTest -> view
    is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { composeRoot(view.getChildAt(it)) }
    else -> null
}

/**
 * Has [activity]'s Compose content laid out again at the next frame, as a drawn frame would. Robolectric draws no window,
 * and Compose measures a change that keeps its root's size only when drawn: without it, a lazy list composes no item that
 * comes after the first layout.
 */
fun layOut(activity: Activity) = composeRoot(activity.window.decorView)?.view?.requestLayout()

/**
 * The Compose nodes of [window] if one is given, else of the dialogs shown over the activity (the latest first), then
 * the activity's own.
 */
fun nodes(activity: Activity, window: View? = null): List<SemanticsNode> {
    val windows = if (window != null) listOf(window) else
        ShadowDialog.getShownDialogs().filter { it.isShowing }.reversed().map { it.window!!.decorView } + activity.window.decorView
    fun walk(node: SemanticsNode): List<SemanticsNode> = listOf(node) + node.children.flatMap(::walk)
    return windows.mapNotNull(::composeRoot).flatMap { walk(it.semanticsOwner.unmergedRootSemanticsNode) }
}

/** The texts the activity's Compose content (or another of its windows, e.g. a dialog's) shows, its text fields' contents too. */
fun shownTexts(activity: Activity, window: View? = null): List<String> =
    nodes(activity, window).flatMap { node ->
        node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
            listOfNotNull(node.config.getOrNull(SemanticsProperties.EditableText)?.text)
    }

private fun labels(node: SemanticsNode): List<String> =
    node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
        node.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty()

/**
 * Clicks the nearest clickable node holding [text] (a text or a content description), waiting up to 5 s for it to
 * show (a page change cross-fades in).
 */
fun click(activity: Activity, text: String, window: View? = null) {
    val end = System.currentTimeMillis() + 5_000
    var shown = nodes(activity, window).filter { text in labels(it) }
    while (shown.isEmpty() && System.currentTimeMillis() < end) {
        idle()
        shown = nodes(activity, window).filter { text in labels(it) }
    }
    fun clickable(node: SemanticsNode) = node.config.getOrNull(SemanticsActions.OnClick) != null
    fun within(node: SemanticsNode): SemanticsNode? = node.children.firstOrNull(::clickable) ?: node.children.firstNotNullOfOrNull(::within)
    // The node itself or an ancestor, else a control beside it in its row (a switch beside its label).
    val target = shown.firstNotNullOf { node ->
        generateSequence(node) { it.parent }.firstOrNull(::clickable)
            ?: generateSequence(node.parent) { it.parent }.firstNotNullOfOrNull(::within)
    }
    target.config[SemanticsActions.OnClick].action!!.invoke()
}

/** The test tags (Modifier.testTag) shown. */
fun tags(activity: Activity): List<String> = nodes(activity).mapNotNull { it.config.getOrNull(SemanticsProperties.TestTag) }

/** Types [text] into the text field tagged (Modifier.testTag) or labelled [tag], in place of what it holds. */
fun typeText(activity: Activity, tag: String, text: String) {
    val field = nodes(activity).first { it.config.getOrNull(SemanticsProperties.TestTag) == tag || tag in labels(it) }
    generateSequence(field) { it.parent }.first { it.config.getOrNull(SemanticsActions.SetText) != null }
        .config[SemanticsActions.SetText].action!!.invoke(AnnotatedString(text))
    idle()
}

/** Clicks the [index]th node tagged [tag] (Modifier.testTag). */
fun clickTagged(activity: Activity, tag: String, index: Int = 0) {
    val target = nodes(activity).filter { it.config.getOrNull(SemanticsProperties.TestTag) == tag }[index]
    target.config[SemanticsActions.OnClick].action!!.invoke()
}
