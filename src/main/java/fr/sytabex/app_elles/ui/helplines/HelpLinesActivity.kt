/*
 * Supplies the help-lines screen's title, icon and section to the shared section-screen base, and
 * gives callers a one-call way to launch it.
 */
package fr.sytabex.app_elles.ui.helplines

import android.content.Context
import android.content.Intent
import base.BaseSectionActivity
import fr.sytabex.app_elles.R
import sections.HelpLinesSection

class HelpLinesActivity : BaseSectionActivity() {
    private val titleRes = R.string.talk_about_title
    private val iconRes = R.drawable.img_helplines
    override fun getTitleRes() = titleRes
    override fun getIconRes() = iconRes
    override fun getSection() = HelpLinesSection.create()

    companion object HelpLinesLauncher {

        // Adds no extras to the intent, so every launch shows the same section.
        fun open(context: Context) {
            val intent = Intent(context, HelpLinesActivity::class.java)
            context.startActivity(intent)
        }
    }
}
