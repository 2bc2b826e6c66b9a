/*
 * Shows the sectors screen: a toolbar whose up arrow goes back, above a container that gets the
 * fragment from Session.newInstance() the first time the activity is created.
 */
package fr.sytabex.app_elles.ui.sector

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import fr.sytabex.app_elles.R
import app.sync.ui.BaseActivity
import pc.Session
import y9.ActivitySectorBinding

/**
 * The activity hosting the sectors screen.
 */
class SectorActivity : BaseActivity() {

    /**
     * Inflation waits until first access, which happens in onCreate, because layoutInflater cannot
     * be used while the activity is still being constructed.
     */
    private val bindingLazy = lazy { ActivitySectorBinding.inflate(layoutInflater) }
    private val binding get() = bindingLazy.value

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        binding.toolbar.setNavigationOnClickListener { onNavigationClick(it) }
        // When the activity is recreated, the fragment manager restores the earlier fragment
        // itself, so adding a new one here would put two in the container.
        if (savedInstanceState == null) {
            val plannerFragment = Session.newInstance()
            supportFragmentManager.beginTransaction()
                .add(R.id.framelayout_sectors, plannerFragment)
                .commit()
        }
    }

    private fun onNavigationClick(view: View) {
        onBackPressed()
    }

    companion object {
        /**
         * Navigates to this activity.
         */
        fun start(context: Context) {
            val intent = Intent(context, SectorActivity::class.java)
            context.startActivity(intent)
        }
    }
}
