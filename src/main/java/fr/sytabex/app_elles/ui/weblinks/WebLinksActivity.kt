/*
 * Screen that lists web links, built on InfoPageActivity with a title, an icon and a
 * WebLinksFactory; launch() opens it from any Context.
 */
package fr.sytabex.app_elles.ui.weblinks

import android.content.Context
import android.content.Intent

import base.InfoPageActivity

import fr.sytabex.app_elles.R

import links.WebLinksFactory

class WebLinksActivity : InfoPageActivity() {

    override val titleRes = R.string.info_page_title
    override val iconRes = R.drawable.img_web_links
    /**
     * The getter calls WebLinksFactory.create() on every read instead of storing one value.
     */
    override val defaultFactory: WebLinksFactory
        get() = WebLinksFactory.create()


    companion object {
        fun launch(context: Context) {
            context.startActivity(Intent(context, WebLinksActivity::class.java))
        }
    }
}
