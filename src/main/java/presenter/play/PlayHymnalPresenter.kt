/*
 * Connects a hymn-playing screen's view to the app-wide MIDI player and to a model that holds the
 * play settings. Each user action follows the same path: change model.playState, send the matching
 * change to the player with applyChange, refresh the view's controls, save with model.apply(),
 * then hand the player a new config from toPlayerConfig. Player events arrive through the
 * MidiPlayerListener callbacks and are moved onto the UI thread with doAsync/uiThread before they
 * touch the view. The presenter becomes the player's listener when it is built and releases the
 * player in onDestroy.
 */
package presenter.play

import android.content.Context

import app.midi.MidiPlayerListener

import brinetix.support.BrinetixDatabaseHelper

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

import base.BasePresenter

import tw.org.miroria.android.brinetix.MyApplication
import tw.org.miroria.android.brinetix.data.bean.AppConfigBean
import tw.org.miroria.android.brinetix.data.bean.PlayConfigBean
import tw.org.miroria.android.brinetix.module.MidiFileChangeType
import tw.org.miroria.android.brinetix.module.MidiFileType
import tw.org.miroria.android.brinetix.module.PlayModeType
import tw.org.miroria.android.hymnsdrm.R

class PlayHymnalPresenter(private val view: PlayHymnalContract.PlayHymnalView, private val model: PlayHymnalModel) : BasePresenter(), PlayHymnalContract.PlayHymnalAction, MidiPlayerListener {

    /**
     * This is the single player from MyApplication rather than one owned by the presenter, so
     * release() in onDestroy acts on that shared instance.
     */
    private val player = MyApplication.instance.midiPlayer
    /**
     * This title is shown whenever nothing is playing: on start, after a reset, and on stop or
     * finish.
     */
    private var defaultTitle = "選擇節數"

    init {
        // From construction on, player callbacks are delivered to this presenter.
        player.listener = this
    }

    /**
     * Stop and play-icon reset are used by stop, next and previous hymn, and the loop and prelude
     * toggles, so a settings change takes effect on the next playback.
     */
    private fun resetPlayer() {
        player.stopPlayback()
        view.setActionIcon(R.drawable.ic_play_24dp)
    }

    /**
     * Rebuilds every control from the model; it runs on start and after resetPlayback has reverted
     * the model.
     */
    private fun updateAllViews() {
        updateNoteControls()
        updateTempoControls()
        view.setControllerTitle(defaultTitle)
        view.setProgramText(model.getProgramName())
        view.setPreludeChecked(model.playState.getPrelude())
        view.setVolume(model.playState.getVelocity())
    }

    private fun updateNoteControls() {
        val currentNote = model.playState.getNoteLevel()
        // The minimum is tested before the maximum, so if both limits were equal only the minus
        // button would be disabled; any level strictly between them enables both buttons.
        when {
            currentNote == PlayHymnalModel.levelLimits.getMinNote() -> {
                view.setNoteMinusEnabled(false)
                view.setNotePlusEnabled(true)
            }

            currentNote == PlayHymnalModel.levelLimits.getMaxNote() -> {
                view.setNoteMinusEnabled(true)
                view.setNotePlusEnabled(false)
            }

            else -> {
                view.setNoteMinusEnabled(true)
                view.setNotePlusEnabled(true)
            }
        }

        // The note status text follows the level, as the tempo status does below.
        view.setNoteStatus(model.getNoteText())
    }

    private fun updateTempoControls() {
        val currentTempo = model.playState.getTempoLevel()
        when {
            // The same rule as for the note: at the minimum tempo only plus stays enabled, and at
            // the maximum only minus.
            currentTempo == PlayHymnalModel.levelLimits.getMinTempo() -> {
                view.setTempoMinusEnabled(false)
                view.setTempoPlusEnabled(true)
            }

            currentTempo == PlayHymnalModel.levelLimits.getMaxTempo() -> {
                view.setTempoMinusEnabled(true)
                view.setTempoPlusEnabled(false)
            }

            else -> {
                view.setTempoMinusEnabled(true)
                view.setTempoPlusEnabled(true)
            }
        }

        view.setTempoStatus(model.getTempoText())
    }

    fun getDefaultTitleValue(): String = defaultTitle
    
    fun getViewValue(): PlayHymnalContract.PlayHymnalView = view

    override fun onStart() {
        super.onStart()
        view.initViews()
        view.initListViews()
        updateAllViews()
    }

    override fun chooseVerse() {
        // verseCount is filled in asynchronously by playHymnal, so a dialog opened before that
        // database read finishes gets whatever count the player held before.
        val verseNumbers = model.getVerseNumbers(player.verseCount)
        view.showVerseDialog(verseNumbers)
    }

    override fun play() {
        player.play()
    }

    override fun onModulePlayFinish() {
        println("PlayHymnalPresenter onModulePlayFinish")
        // Listener callbacks may arrive off the main thread, so view updates are posted to the UI
        // thread.
        doAsync {
            uiThread {
                view.setControllerTitle(defaultTitle)
                view.setActionIcon(R.drawable.ic_play_24dp)
            }
        }
    }

    override fun onModuleStop() {
        println("PlayHymnalPresenter onModuleStop")
        doAsync {
            uiThread {
                view.setControllerTitle(defaultTitle)
                view.setActionIcon(R.drawable.ic_play_24dp)
            }
        }
    }

    override fun nextHymnal() {
        // The view moves to the next number first, then playback stops with the play icon shown.
        view.advancePlayNumber()
        resetPlayer()
    }

    override fun decreaseNote() {
        // The model changes first so that updateNoteControls checks the limits against the new
        // level; NOTE and TEMPO changes send a delta of ±1 to the player.
        model.changeNote(-1)
        player.applyChange(MidiFileChangeType.NOTE, -1)
        updateNoteControls()
        model.apply()
        player.playerConfig = model.playState.toPlayerConfig()
    }

    override fun stop() {
        resetPlayer()
    }

    override fun increaseTempo() {
        model.changeTempo(1)
        player.applyChange(MidiFileChangeType.TEMPO, 1)
        updateTempoControls()
        model.apply()
        player.playerConfig = model.playState.toPlayerConfig()
    }

    override fun setLoopEnabled(enabled: Boolean) {
        // Playback stops before the mode changes: enabled selects LOOP_DEPUTY and disabled selects
        // NORMAL.
        resetPlayer()
        if (enabled) {
            model.playState.setPlayMode(PlayModeType.LOOP_DEPUTY)
        } else {
            model.playState.setPlayMode(PlayModeType.NORMAL)
        }
        model.apply()
        player.playerConfig = model.playState.toPlayerConfig()
    }

    override fun selectProgram(program: Int) {
        model.playState.setProgramIndex(program)
        // The program value is read back from the model after setProgramIndex, so it is the
        // General MIDI program of the chosen instrument.
        model.playState.setProgramValue(model.getProgramValue())
        // Unlike the NOTE and TEMPO deltas, PROGRAM passes an absolute value to the player.
        player.applyChange(MidiFileChangeType.PROGRAM, model.getProgramValue())
        view.setProgramText(model.getProgramName())
        model.apply()
        player.playerConfig = model.playState.toPlayerConfig()
    }

    override fun resetPlayback() {
        // The model reverts first and the player gets RESET with -1. This path does not rebuild
        // playerConfig, unlike the other setting changes.
        model.reset()
        player.applyChange(MidiFileChangeType.RESET, -1)
        updateAllViews()
        model.apply()
    }

    override fun selectVerse(verse: Int) {
        player.selectVerse(verse)
        // The list position is one past the verse index, so verse 0 scrolls to position 1.
        view.scrollToPosition(verse + 1)
    }

    override fun playHymnal(bean: PlayConfigBean, autoPlay: Boolean) {
        // The play action stays disabled until prepare's callback enables it again. The config is
        // set before prepare so the file is prepared with the current settings.
        view.postActionEnabled(false)
        player.playerConfig = model.playState.toPlayerConfig()
        
        player.prepare(model.fileNameFor(bean.categoryNumber, bean.playNumber)) {
            view.postActionEnabled(true)
            if (autoPlay) {
                play()
            }
        }
        
        // The verse count is read from the database on a background thread, keyed by category and
        // play number, and runs independently of prepare.
        doAsync {
            val sectionCount = BrinetixDatabaseHelper(view as Context)
                .getSerial(bean.categoryNumber, bean.playNumber)
            player.verseCount = sectionCount
        }
    }

    override fun onResume() {
        super.onResume()
        // Settings are saved again each time the screen resumes.
        model.apply()
    }

    override fun applyAppConfig(bean: AppConfigBean) {
        player.autoPlayNext = bean.autoPlayNext
    }

    override fun setVelocity(velocity: Int) {
        model.playState.setVelocity(velocity)
        // Velocity is sent as an absolute level, not a step.
        player.applyChange(MidiFileChangeType.VELOCITY, velocity)
        model.apply()
        player.playerConfig = model.playState.toPlayerConfig()
    }

    override fun onModulePlay(type: MidiFileType, count: Int) {
        println("PlayHymnalPresenter onModulePlay type: $type, count: $count")
        // For example, MAIN with count 2 shows "第3節" and scrolls to 3, or to 4 for files
        // containing "s926"; DEPUTY with count 0 shows "副1". For files containing "s833" or
        // "s926", a completePlayerCount of 2 replaces the MAIN-type title.
        doAsync {
            uiThread {
                when {
                    type == MidiFileType.PRELUDE -> view.setControllerTitle("前奏")
                    type == MidiFileType.OVERTRUE -> view.setControllerTitle("序曲")
                    type == MidiFileType.DEPUTY -> view.setControllerTitle("副" + (count + 1))
                    else -> {
                        if (player.fileName.contains("s833") && player.completePlayerCount == 2) {
                            view.setControllerTitle("第1節")
                        } else if (player.fileName.contains("s926") && player.completePlayerCount == 2) {
                            view.setControllerTitle("副3")
                        } else {
                            view.setControllerTitle("第" + (count + 1) + "節")
                        }
                    }
                }
                
                // Files containing "s926" are numbered one further on
                when {
                    // PRELUDE and MAIN entries use plain scrolling, OVERTRUE always uses count +
                    // 1, and DEPUTY and any other type use scrollToPositionFromTop.
                    type == MidiFileType.PRELUDE || type == MidiFileType.MAIN -> {
                        if (player.fileName.contains("s926")) {
                            view.scrollToPosition(count + 2)
                        } else {
                            view.scrollToPosition(count + 1)
                        }
                    }
                    type == MidiFileType.OVERTRUE -> view.scrollToPosition(count + 1)
                    else -> {
                        if (player.fileName.contains("s926")) {
                            view.scrollToPositionFromTop(count + 2)
                        } else {
                            view.scrollToPositionFromTop(count + 1)
                        }
                    }
                }
                
                // A pause icon while playing; the stop and finish callbacks switch it back to
                // play.
                view.setActionIcon(R.drawable.ic_pause_24dp)
            }
        }
    }

    override fun increaseNote() {
        // This mirrors decreaseNote with +1: model, player, controls, save, then a new config.
        model.changeNote(1)
        player.applyChange(MidiFileChangeType.NOTE, 1)
        updateNoteControls()
        model.apply()
        player.playerConfig = model.playState.toPlayerConfig()
    }

    override fun chooseProgram() {
        // The current program index is passed so the dialog can mark the instrument already
        // chosen.
        view.showInstrumentDialog(model.getProgramNames(), model.playState.getProgramIndex())
    }

    override fun onModulePlayNext() {
        println("PlayHymnalPresenter onModulePlayNext")
        doAsync {
            uiThread {
                // The player signals the move to the next piece, and the view handles the restart.
                view.restartPlayback()
            }
        }
    }

    override fun setPrelude(enabled: Boolean) {
        // Playback stops before the prelude setting changes, so the new setting applies from the
        // next start.
        resetPlayer()
        model.playState.setPrelude(enabled)
        model.apply()
        player.playerConfig = model.playState.toPlayerConfig()
    }

    override fun onDestroy() {
        super.onDestroy()
        // release() runs after the base cleanup.
        player.release()
    }

    override fun previousHymnal() {
        // This mirrors nextHymnal, moving the view to the previous number before stopping.
        view.previousPlayNumber()
        resetPlayer()
    }

    override fun decreaseTempo() {
        // This mirrors increaseTempo with -1, so the minus button disables once the tempo reaches
        // its minimum.
        model.changeTempo(-1)
        player.applyChange(MidiFileChangeType.TEMPO, -1)
        updateTempoControls()
        model.apply()
        player.playerConfig = model.playState.toPlayerConfig()
    }
}
