/*
 * Registers itself as the static instance on create and owns one MidiPlayerModule, built lazily
 * from the app's cache directory and assets the first time midiPlayer is read.
 */
package tw.org.miroria.android.brinetix

import android.app.Application
import app.midi.MidiPlayerModule

class MyApplication : Application() {
    private val playerLazy: Lazy<MidiPlayerModule> = lazy {
        MidiPlayerModule(cacheDir, assets)
    }

    companion object {
        lateinit var instance: MyApplication
            private set
    }

    val midiPlayer: MidiPlayerModule
        get() = playerLazy.value

    override fun onCreate() {
        super.onCreate()
        instance = this
    }
}
