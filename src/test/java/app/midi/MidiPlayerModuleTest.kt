/*
 * Runs MidiPlayerModule under Robolectric on hymns 1, c1 and s2, checking the order in which parts
 * start and what the module writes to the cache. Listener callbacks become strings in a blocking
 * queue. The helpers idle the main looper in short rounds until a condition holds, and playRun
 * advances the looper clock by one part's length after each start so that the shadow player
 * completes it. prepare has to come before play, since it sets the config and waits for the
 * module's Action.
 */
package app.midi

import android.app.Application
import android.os.Looper
import midi.event.ChannelEvent
import midi.event.ControllerEvent
import midi.event.ProgramChange
import midi.event.meta.TempoEvent
import midi.file.MidiFile
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import tw.org.miroria.android.brinetix.module.MidiFileChangeType
import tw.org.miroria.android.brinetix.module.MidiFileType
import tw.org.miroria.android.brinetix.module.midi.player.view.PlayerControllerConfig
import java.io.File
import java.io.FileInputStream
import java.time.Duration
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Drives the module on the shipped sample hymns; every part "plays" for partMs under the shadow
 * MediaPlayer, then completes.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MidiPlayerModuleTest {
    /**
     * One part's duration in the shadow player; playRun advances the looper clock by this after
     * each start.
     */
    private val partMs = 1000
    private lateinit var app: Application
    private lateinit var module: MidiPlayerModule
    /**
     * Callbacks come on background threads, so a blocking queue carries them to the test thread.
     */
    private val events = LinkedBlockingQueue<String>()

    @Before
    fun setUp() {
        app = RuntimeEnvironment.getApplication()
        for (name in listOf("1", "c1", "s2")) {
            for (type in MidiFileType.values()) {
                val path = File(app.cacheDir, name + type.suffixName).path
                // Gives each cache path, the one written() later reads for that part, a duration,
                // so the shadow player has media info for every part of the three hymns.
                ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), ShadowMediaPlayer.MediaInfo(partMs, 0))
            }
        }
        // The module reads the hymn assets and writes each prepared part into cacheDir.
        module = MidiPlayerModule(app.cacheDir, app.assets)
        module.listener = object : MidiPlayerListener {
            override fun onModulePlay(type: MidiFileType, count: Int) { events.add("$type $count") }
            override fun onModulePlayFinish() { events.add("FINISH") }
            override fun onModuleStop() { events.add("STOP") }
            override fun onModulePlayNext() { events.add("NEXT") }
        }
    }

    @After
    fun tearDown() {
        // Lets the queued stop run before the next test's sandbox replaces the shadows.
        module.release()
        // About 300 ms of idling in 30 rounds.
        repeat(30) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    private fun idleUntil(done: () -> Boolean) {
        // Up to 500 rounds with a 10 ms sleep each, so at least 5 seconds pass before it fails;
        // each round first runs work posted to the main looper.
        repeat(500) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(10)
        }
        throw AssertionError("timed out")
    }

    private fun nextEvent(): String {
        var event: String? = null
        // poll waits up to 10 ms per round on top of the sleep, and the lambda stores the event
        // for the return.
        idleUntil { event = events.poll(10, TimeUnit.MILLISECONDS); event != null }
        return event!!
    }

    private fun prepare(name: String, config: PlayerControllerConfig) {
        // Set before prepare, since the prepared files carry this config.
        module.playerConfig = config
        val prepared = AtomicBoolean(false)
        module.prepare(name) { prepared.set(true) }
        // Blocks until the module calls the Action.
        idleUntil { prepared.get() }
    }

    /** Plays until the run ends and returns the parts in the order they started. */
    private fun playRun(limit: Int = 20): List<String> {
        val played = ArrayList<String>()
        module.play()
        while (played.size < limit) {
            val event = nextEvent()
            // FINISH ends the run and is left out of the list.
            if (event == "FINISH") return played
            played.add(event)
            // Moves the looper clock past the part's length so the shadow player completes it and
            // the next part starts.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(partMs.toLong()))
        }
        return played
    }

    /**
     * Parses again the file the module wrote for that part.
     */
    private fun written(name: String, type: MidiFileType): MidiFile =
        FileInputStream(File(app.cacheDir, name + type.suffixName)).use { MidiFile(it) }

    /** The deputy part as last written, or null while it is being rewritten. */
    private fun writtenDeputy(): MidiFile? =
        try { written("1", MidiFileType.DEPUTY) } catch (e: Exception) { null }

    /**
     * The mpqn of track 0's tempo, or null unless exactly one TempoEvent is there.
     */
    private fun tempoOf(file: MidiFile?): Int? =
        file?.tracks?.getOrNull(0)?.events?.filterIsInstance<TempoEvent>()?.singleOrNull()?.mpqn

    /**
     * The note values of track 1's note-ons, in track order.
     */
    private fun notes(file: MidiFile?): List<Int>? =
        file?.tracks?.getOrNull(1)?.events?.filterIsInstance<ChannelEvent>()?.map { it.noteValue }

    @Test
    fun preludeThenEachVerseFollowedByTheChorus() {
        prepare("1", PlayerControllerConfig(preludeStatus = true))
        module.verseCount = 3
        val played = playRun()
        // The prelude and the first verse both count 0; each main and deputy pair shares its
        // verse's count.
        assertEquals(listOf("PRELUDE 0", "MAIN 0", "DEPUTY 0", "MAIN 1", "DEPUTY 1", "MAIN 2", "DEPUTY 2"), played)
    }

    @Test
    fun withoutPreludeEachVerseOfAHymnWithoutChorusCounts() {
        prepare("c1", PlayerControllerConfig(preludeStatus = false))
        module.verseCount = 3
        // With the prelude off, the run starts at MAIN and the count rises with each MAIN.
        assertEquals(listOf("MAIN 0", "MAIN 1", "MAIN 2"), playRun())
    }

    @Test
    fun combinedFileRepeatsOncePerVerseAfterThePrelude() {
        prepare("s2", PlayerControllerConfig(preludeStatus = true))
        module.verseCount = 4
        // Four verses give counts 0 to 3 for the combined part, after one prelude.
        assertEquals(listOf("PRELUDE 0", "COMBINE 0", "COMBINE 1", "COMBINE 2", "COMBINE 3"), playRun())
    }

    @Test
    fun aPickedVerseStartsFromThatVerse() {
        prepare("1", PlayerControllerConfig(preludeStatus = true))
        module.verseCount = 3
        // Picking verse 2 of 3 skips the prelude and earlier verses, so only the last pair plays.
        module.selectVerse(2)
        assertEquals(listOf("MAIN 2", "DEPUTY 2"), playRun())
    }

    @Test
    fun preparedFileCarriesTransposeTempoVelocityAndProgram() {
        val original = app.assets.open("1_main.mid").use { MidiFile(it) }
        prepare("1", PlayerControllerConfig(noteLevel = 2, tempoLevel = 3, velocityProgress = 50, programValue = 19))
        val file = written("1", MidiFileType.MAIN)

        // Every note-on rises by 2 semitones.
        assertEquals(notes(original)!!.map { it + 2 }, notes(file))
        // 120 bpm raised by 3 steps of 10% is 156 bpm.
        assertEquals(384615, tempoOf(file))
        val track = file.tracks[1].events
        // Note-ons take the configured velocity of 50, while note-offs are checked against 32
        // separately.
        assertTrue(track.filterIsInstance<ChannelEvent>().all { it.velocity == 50 })
        assertTrue(track.filterIsInstance<ControllerEvent>().all { it.velocity == 32 })
        // Each track ends up with exactly one program change, set to program 19.
        for (each in file.tracks) {
            val programs = each.events.filterIsInstance<ProgramChange>()
            assertEquals(1, programs.size)
            assertEquals(19, programs[0].data[0].toInt())
        }
    }

    @Test
    fun changesWhilePlayingRewriteEveryPartAndResetRestoresThem() {
        val original = app.assets.open("1_deputy.mid").use { MidiFile(it) }
        prepare("1", PlayerControllerConfig(preludeStatus = true))
        module.play()
        assertEquals("PRELUDE 0", nextEvent())

        // Two note steps and one tempo step, sent while the prelude plays.
        module.applyChange(MidiFileChangeType.NOTE, 1)
        module.applyChange(MidiFileChangeType.NOTE, 1)
        module.applyChange(MidiFileChangeType.TEMPO, -1)
        // Two steps up transpose by 2; one step down slows 120 bpm to 108.
        idleUntil { notes(writtenDeputy()) == notes(original)!!.map { it + 2 } && tempoOf(writtenDeputy()) == 555556 }

        // RESET should bring the deputy back to the asset's notes and to 500000 mpqn, which is 120
        // bpm.
        module.applyChange(MidiFileChangeType.RESET, -1)
        // idleUntil retries because the rewrite runs in the background and writtenDeputy gives
        // null while the file is being rewritten.
        idleUntil { notes(writtenDeputy()) == notes(original) && tempoOf(writtenDeputy()) == 500000 }
    }
}
