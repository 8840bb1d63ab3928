/*
 * Starts WebPageActivity with url, title and type extras; a null context throws before anything
 * launches.
 */
package app.ui.web

import android.content.Context
import android.content.Intent
import com.sollario.fjhfjr.uidkke.wncmdm.WebPageActivity

object WebPageLauncher {
    fun open(context: Context?, url: String?, title: String?, type: Int) {
        val intent = Intent()
        intent.putExtra("url", url)
        intent.putExtra("title", title)
        intent.putExtra("type", type)
        intent.setClass(context!!, WebPageActivity::class.java)
        context.startActivity(intent)
    }

}
