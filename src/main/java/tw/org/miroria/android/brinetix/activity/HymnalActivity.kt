package tw.org.miroria.android.brinetix.activity

import tw.org.miroria.android.brinetix.activity.base.BaseActivity
import tw.org.miroria.android.hymnsdrm.R

/**
 * The home screen the licence gate opens; its options menu leads to every other screen.
 */
class HymnalActivity : BaseActivity() {

    override val layoutId: Int = R.layout.activity_hymnal

    override val menuResId: Int = R.menu.main_menu
}
