/*
 * Shows the settings screen by putting a new SettingsFragment into the activity's container, under
 * a toolbar with an up arrow. Choosing any options item closes the activity, and start brings an
 * existing instance forward instead of stacking a new one.
 */
package fr.sytabex.app_elles.ui.settings

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.widget.Toolbar
import fr.sytabex.app_elles.R
import app.sync.ui.BaseActivity
import sc.SettingsFragment

/**
 * The activity to display application's settings.
 */
class SettingsActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)
        val toolbar = findViewById<Toolbar>(R.id.activity_settings_toolbar)
        // The toolbar lookup can return null, and the action bar is set up only when the toolbar
        // is found.
        if (toolbar != null) {
            setSupportActionBar(toolbar)
            val supportActionBar = supportActionBar
            if (supportActionBar != null) {
                supportActionBar.setDisplayHomeAsUpEnabled(true)
            }
        }
        // replace removes any fragment the container already holds, such as one restored after
        // recreation, so only one settings fragment stays.
        supportFragmentManager.beginTransaction()
            .replace(R.id.activity_settings_container, SettingsFragment())
            .commit()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> finish()
            else -> finish()
        }
        return super.onOptionsItemSelected(item)
    }

    companion object {
        /**
         * Start the activity.
         *
         * @param context the context.
         */
        fun start(context: Context) {
            val intent = Intent(context, SettingsActivity::class.java)
            // If the task already has this activity, it is moved to the front and not started
            // again.
            intent.flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
            context.startActivity(intent)
        }
    }
}
