/*
 * Mutable, Java-serializable player controller settings; defaults are zero levels,
 * velocityProgress 100, prelude off and NORMAL play mode.
 */
package tw.org.miroria.android.brinetix.module.midi.player.view

import java.io.Serializable

import tw.org.miroria.android.brinetix.module.PlayModeType

data class PlayerControllerConfig(
    var noteLevel: Int = 0,
    var tempoLevel: Int = 0,
    var velocityProgress: Int = 100,
    var programIndex: Int = 0,
    var programValue: Int = 0,
    var preludeStatus: Boolean = false,
    var playMode: PlayModeType = PlayModeType.NORMAL
) : Serializable
