/*
 * Serializable, mutable holder for the app's settings: language, theme, font size, text alignment,
 * auto-play-next and orientation.
 */
package tw.org.miroria.android.brinetix.data.bean

import java.io.Serializable

data class AppConfigBean (
    var language: String,
    var themeId: Int,
    var fontSize: Float,
    var textAlignCenter: Boolean,
    var autoPlayNext: Boolean
    , var orientation: Boolean): Serializable{

}
