package app.midi

import android.content.res.AssetManager
import event.NoteEvent
import event.ProgramChangeEvent
import event.ResetEvent
import event.TempoEvent
import event.VelocityEvent
import java.io.File
import tw.org.miroria.android.brinetix.module.MidiFileChangeType

/**
 * Every task wrapper below passes its action to runWhenPrepared instead of calling it, so the
 * module decides when the action runs.
 */
class MidiPlayerModule(cacheDir: File, assets: AssetManager){
    /**
     * Invoking this passes the stored action to runWhenPrepared; TaskB through TaskI behave
     * exactly the same way.
     */
    private class MidiPlayerTaskA(private val module: MidiPlayerModule ,private val action: () -> Unit): () -> Unit {
        override fun invoke() {
            module.runWhenPrepared(action)
        }

    }
    private class MidiPlayerTaskB(private val module: MidiPlayerModule ,private val action: () -> Unit): () -> Unit {
        override fun invoke() {
            module.runWhenPrepared(action)
        }

    }
    private class MidiPlayerTaskC(private val module: MidiPlayerModule ,private val action: () -> Unit): () -> Unit {
        override fun invoke() {
            module.runWhenPrepared(action)
        }

    }
    private class MidiPlayerTaskD(private val module: MidiPlayerModule ,private val action: () -> Unit): () -> Unit {
        override fun invoke() {
            module.runWhenPrepared(action)
        }

    }
    private class MidiPlayerTaskE(private val module: MidiPlayerModule ,private val action: () -> Unit): () -> Unit {
        override fun invoke() {
            module.runWhenPrepared(action)
        }

    }
    private class MidiPlayerTaskF(private val module: MidiPlayerModule ,private val action: () -> Unit): () -> Unit {
        override fun invoke() {
            module.runWhenPrepared(action)
        }

    }
    private class MidiPlayerTaskG(private val module: MidiPlayerModule ,private val action: () -> Unit): () -> Unit {
        override fun invoke() {
            module.runWhenPrepared(action)
        }

    }
    private class MidiPlayerTaskH(private val module: MidiPlayerModule ,private val action: () -> Unit): () -> Unit {
        override fun invoke() {
            module.runWhenPrepared(action)
        }

    }
    private class MidiPlayerTaskI(private val module: MidiPlayerModule ,private val action: () -> Unit): () -> Unit {
        override fun invoke() {
            module.runWhenPrepared(action)
        }

    }


    /**
     * Turns one change of the given type into a single event for the prelude handler, with value
     * as that event's argument.
     */
    private class MidiEventSender(private val type: MidiFileChangeType, private val module: MidiPlayerModule ,private val value: Int) : () -> Unit{
        override fun invoke() {
            dispatchEvent()
        }

        private fun dispatchEvent(){
            // With no prelude handler, the safe call skips dispatch and the change is dropped
            // without error. Types not listed here reach the empty else branch and send nothing.
            when(type){
                MidiFileChangeType.TEMPO -> {
                    module.getPreludeHandler()?.dispatch(TempoEvent(value))
                }
                MidiFileChangeType.NOTE -> {
                    module.getPreludeHandler()?.dispatch(NoteEvent(value))
                }
                MidiFileChangeType.VELOCITY -> {
                    module.getPreludeHandler()?.dispatch(VelocityEvent(value))
                }
                MidiFileChangeType.PROGRAM -> {
                    module.getPreludeHandler()?.dispatch(ProgramChangeEvent(value))
                }
                // A reset carries no argument, so value is ignored for this type.
                MidiFileChangeType.RESET -> {
                    module.getPreludeHandler()?.dispatch(ResetEvent())
                }
                else -> {

                }
            }
        }
    }
}
