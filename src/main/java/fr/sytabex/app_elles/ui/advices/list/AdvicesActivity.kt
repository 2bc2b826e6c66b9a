/*
 * Advice list section screen: it gives BaseSectionActivity its title, its icon and a new
 * AdvicesFragment as content. The companion's start launches it from any Context.
 */
package fr.sytabex.app_elles.ui.advices.list

import android.content.Context
import android.content.Intent

import adviceslist.AdvicesFragment

import base.BaseSectionActivity

import fr.sytabex.app_elles.R

class AdvicesActivity : BaseSectionActivity() {

    override val titleRes: Int = R.string.home_card_advices_title
    override val iconRes: Int = R.drawable.img_advices

    override fun createContentFragment(): AdvicesFragment = AdvicesFragment.newInstance()

    companion object {
        fun start(context: Context) {
            val intent = Intent(context, AdvicesActivity::class.java)
            context.startActivity(intent)
        }
    }
}
