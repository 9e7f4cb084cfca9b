/*
 * Declares the two sides of the hymn screen. The view offers setters for the title, action icon,
 * button states, status texts, volume and instrument text, plus dialogs and list scrolling. The
 * action takes lifecycle calls and the user's commands.
 */
package presenter.play

import tw.org.miroria.android.brinetix.data.bean.AppConfigBean
import tw.org.miroria.android.brinetix.data.bean.PlayConfigBean

/**
 * The hymn screen's two sides: PlayHymnalActivity is the view, PlayHymnalPresenter the action.
 */
interface PlayHymnalContract {

    interface PlayHymnalView {
        fun initViews()
        fun initListViews()
        fun setControllerTitle(title: String)
        fun setActionIcon(resId: Int)
        fun postActionEnabled(enable: Boolean)
        fun setNotePlusEnabled(enable: Boolean)
        fun setNoteMinusEnabled(enable: Boolean)
        fun setTempoPlusEnabled(enable: Boolean)
        fun setTempoMinusEnabled(enable: Boolean)
        fun setNoteStatus(status: String)
        fun setTempoStatus(status: String)
        fun setVolume(volume: Int)
        fun setProgramText(text: String)
        fun setPreludeChecked(checked: Boolean)
        /**
         * Takes labels that are ready to show, such as those PlayHymnalModel.getVerseNumbers
         * builds.
         */
        fun showVerseDialog(verseNumbers: List<String>)
        fun showInstrumentDialog(instrumentList: List<String>, selected: Int)
        fun scrollToPosition(position: Int)
        fun scrollToPositionFromTop(position: Int)
        fun previousPlayNumber()
        fun advancePlayNumber()
        fun restartPlayback()
    }

    interface PlayHymnalAction {
        /**
         * The same four lifecycle calls BasePresenter declares.
         */
        fun onStart()
        fun onPause()
        fun onResume()
        fun onDestroy()
        fun playHymnal(bean: PlayConfigBean, autoPlay: Boolean)
        fun applyAppConfig(bean: AppConfigBean)
        fun play()
        fun stop()
        fun previousHymnal()
        fun nextHymnal()
        fun increaseNote()
        fun decreaseNote()
        fun increaseTempo()
        fun decreaseTempo()
        fun resetPlayback()
        fun setVelocity(velocity: Int)
        fun chooseProgram()
        fun selectProgram(program: Int)
        fun chooseVerse()
        fun selectVerse(verse: Int)
        fun setPrelude(enabled: Boolean)
        fun setLoopEnabled(enabled: Boolean)
    }
}
