/*
 * Shows legal information by putting a new LegalFragment into the activity's container, below a
 * toolbar with an up arrow. Every options item finishes the activity, whether it is home or not.
 */
package fr.sytabex.app_elles.ui.settings.legal

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.widget.Toolbar
import fr.sytabex.app_elles.R
import app.sync.ui.BaseActivity
import uc.LegalFragment

/**
 * The activity to display legal informations.
 */
class LegalActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_legal)
        val toolbar = findViewById<Toolbar>(R.id.activity_legal_toolbar)
        // Without the toolbar, the fragment is still shown, but no action bar is set.
        if (toolbar != null) {
            setSupportActionBar(toolbar)
            val supportActionBar = supportActionBar
            if (supportActionBar != null) {
                supportActionBar.setDisplayHomeAsUpEnabled(true)
            }
        }
        // Using replace instead of add means a fragment restored after recreation is swapped out,
        // not joined by a second one in the container.
        supportFragmentManager.beginTransaction()
            .replace(R.id.activity_legal_container, LegalFragment())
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
            context.startActivity(Intent(context, LegalActivity::class.java))
        }
    }
}
