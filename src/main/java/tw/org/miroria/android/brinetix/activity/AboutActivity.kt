/*
 * Shows the app name and the installed version on the about screen, with the home button enabled.
 */
package tw.org.miroria.android.brinetix.activity

import android.os.Bundle
import android.widget.TextView
import tw.org.miroria.android.brinetix.activity.base.BaseActivity
import tw.org.miroria.android.hymnsdrm.R

class AboutActivity : BaseActivity() {

    override val layoutId: Int = R.layout.activity_about

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHomeEnabled(true)
        // versionName is read from the package manager for this app's own package.
        val version = packageManager.getPackageInfo(packageName, 0).versionName
        // ?. skips setting the text when the layout has no about_text view.
        findViewById<TextView>(R.id.about_text)?.text =
            getString(R.string.app_name) + "\n" + getString(R.string.version) + " " + version
    }
}
