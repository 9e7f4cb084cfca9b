package presenter.play

import android.content.Context

import tw.org.miroria.android.brinetix.module.PlayModeType
import tw.org.miroria.android.brinetix.module.midi.player.view.PlayerControllerConfig
import tw.org.miroria.android.hymnsdrm.R

/**
 * The player controller's settings. apply() keeps them (all but the play mode, which the loop
 * switch starts without) in the "player" preferences, so the next hymn opens with them.
 */
class PlayHymnalModel(private val context: Context) {

    class LevelLimits(private val minNote: Int, private val maxNote: Int, private val minTempo: Int, private val maxTempo: Int) {
        fun getMinNote() = minNote
        fun getMaxNote() = maxNote
        fun getMinTempo() = minTempo
        fun getMaxTempo() = maxTempo
    }

    companion object {
        /**
         * Notes move in semitones; a tempo level scales the tempo by 1 + level / 10, and the player
         * keeps it within -9 to 10.
         */
        val levelLimits = LevelLimits(-6, 6, -9, 10)

        /** Instrument names and their General MIDI programs, by index. */
        private val programNames = listOf("鋼琴", "大鍵琴", "管風琴", "簧風琴", "吉他", "小提琴", "弦樂", "長笛")
        private val programValues = listOf(0, 6, 19, 20, 24, 40, 48, 73)
    }

    class PlayState(var config: PlayerControllerConfig) {
        fun getNoteLevel() = config.noteLevel
        fun getTempoLevel() = config.tempoLevel
        fun getVelocity() = config.velocityProgress
        fun setVelocity(velocity: Int) { config.velocityProgress = velocity }
        fun getProgramIndex() = config.programIndex
        fun getPrelude() = config.preludeStatus
        fun setProgramIndex(index: Int) { config.programIndex = index }
        fun setProgramValue(program: Int) { config.programValue = program }
        fun setPrelude(prelude: Boolean) { config.preludeStatus = prelude }
        fun setPlayMode(mode: PlayModeType) { config.playMode = mode }
        fun toPlayerConfig() = config.copy()
    }

    private val preferences = context.getSharedPreferences("player", Context.MODE_PRIVATE)

    val playState = PlayState(PlayerControllerConfig(
            preferences.getInt("note", 0),
            preferences.getInt("tempo", 0),
            preferences.getInt("velocity", 100),
            preferences.getInt("program", 0),
            programValues[preferences.getInt("program", 0)],
            preferences.getBoolean("prelude", false)))

    fun apply() {
        val config = playState.config
        preferences.edit()
                .putInt("note", config.noteLevel)
                .putInt("tempo", config.tempoLevel)
                .putInt("velocity", config.velocityProgress)
                .putInt("program", config.programIndex)
                .putBoolean("prelude", config.preludeStatus)
                .apply()
    }

    /** The presenter disables each button at its bound, so no step passes it. */
    fun changeNote(step: Int) {
        playState.config.noteLevel += step
    }

    fun changeTempo(step: Int) {
        playState.config.tempoLevel += step
    }

    /** Back to the defaults; the prelude switch and the play mode stay as they are. */
    fun reset() {
        playState.config = PlayerControllerConfig(preludeStatus = playState.config.preludeStatus, playMode = playState.config.playMode)
    }

    /** The note status text: the transposition in semitones, signed. */
    fun getNoteText(): String {
        val level = playState.config.noteLevel
        return if (level > 0) "+$level" else "$level"
    }

    /** The tempo status text, as a percentage of the written tempo. */
    fun getTempoText() = "${100 + playState.config.tempoLevel * 10}%"

    /** The instrument's name, shown on the program button. */
    fun getProgramName() = programNames[playState.config.programIndex]

    fun getProgramValue() = programValues[playState.config.programIndex]

    /** The instrument names for the instrument dialog. */
    fun getProgramNames() = programNames

    /** The verse dialog's entries for a hymn of count verses: 第1節 to 第<count>節. */
    fun getVerseNumbers(count: Int) = (1..count).map { context.getString(R.string.first) + it + context.getString(R.string.section) }

    /**
     * The MIDI assets' base name: catalog 1 uses the number as it is ("157", "附3"), catalog 2
     * prefixes "s" ("s317") and catalog 3 "c" ("c4").
     */
    fun fileNameFor(catalog: Int, number: String) = when (catalog) {
        2 -> "s$number"
        3 -> "c$number"
        else -> number
    }
}
