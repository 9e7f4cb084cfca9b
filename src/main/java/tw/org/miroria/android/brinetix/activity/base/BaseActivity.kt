/*
 * Base for the app's screens: each subclass supplies a layout and may supply a menu resource.
 * onCreate sets the layout and, when the layout contains a toolbar view, makes it the action bar
 * with the home button hidden until setHomeEnabled(true). Menu selections open the matching screen
 * through Navigator, and the home item finishes the current screen.
 */
package tw.org.miroria.android.brinetix.activity.base

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.annotation.LayoutRes
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import navigation.Navigator
import tw.org.miroria.android.brinetix.activity.AboutActivity
import tw.org.miroria.android.brinetix.activity.HymnalActivity
import tw.org.miroria.android.brinetix.activity.HymnalDirActivity
import tw.org.miroria.android.brinetix.activity.HymnalSearchActivity
import tw.org.miroria.android.brinetix.activity.PlayListActivity
import tw.org.miroria.android.brinetix.activity.PreferencesActivity
import tw.org.miroria.android.hymnsdrm.R

abstract class BaseActivity : AppCompatActivity() {

    /**
     * Any negative value means no menu, and onCreateOptionsMenu then falls back to the default
     * behaviour.
     */
    open val menuResId: Int = -1

    @get:LayoutRes
    abstract val layoutId: Int

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layoutId)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        // When the layout has no toolbar view, no support action bar is set, and setHomeEnabled
        // has nothing to change.
        toolbar?.let {
            setSupportActionBar(it)
            setHomeEnabled(false)
        }
    }

    protected fun setHomeEnabled(enable: Boolean) {
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(enable)
            setDisplayShowHomeEnabled(enable)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.apply {
            if (menuResId < 0) {
                return super.onCreateOptionsMenu(menu)
            } else {
                inflate(menuResId, menu)
                return true
            }
        }
    }

    /**
     * Each listed item starts its screen and returns true. This activity finishes itself only for
     * home, not for the other items.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                finish()
                return true
            }
            R.id.about -> {
                Navigator.start(this, AboutActivity::class.java)
                return true
            }
            R.id.index -> {
                Navigator.start(this, HymnalDirActivity::class.java)
                return true
            }
            R.id.main -> {
                Navigator.start(this, HymnalActivity::class.java)
                return true
            }
            R.id.play_list -> {
                Navigator.start(this, PlayListActivity::class.java)
                return true
            }
            R.id.search -> {
                Navigator.start(this, HymnalSearchActivity::class.java)
                return true
            }
            R.id.setting -> {
                Navigator.start(this, PreferencesActivity::class.java)
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }
}
