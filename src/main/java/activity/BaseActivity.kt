package activity

import android.os.Bundle
import androidx.activity.ComponentActivity
import application.BaseApplication
import fr.sytabex.app_elles.ui.MainActivity

/**
 * Base of the watch's MainActivity: fills its fields from the application's graph before its
 * onCreate goes on.
 */
abstract class BaseActivity : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        (application as BaseApplication).component.inject(this as MainActivity)
        super.onCreate(savedInstanceState)
    }
}
