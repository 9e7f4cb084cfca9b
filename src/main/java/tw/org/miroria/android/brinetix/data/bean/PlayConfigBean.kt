/*
 * Serializable, mutable record of a play selection: category number, play number, play type, loop
 * flag and serial.
 */
package tw.org.miroria.android.brinetix.data.bean

import java.io.Serializable

data class PlayConfigBean (var categoryNumber: Int,
                           var playNumber: String,
                           var playType: Int,
                           var playLoop: Boolean,
                           var serial: Int): Serializable
{

}
