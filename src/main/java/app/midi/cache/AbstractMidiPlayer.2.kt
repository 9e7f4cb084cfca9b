package app.midi.cache

import android.media.MediaPlayer
import midi.file.MidiFile
import tw.org.miroria.android.brinetix.module.MidiFileType
import java.io.File
import java.util.HashMap
import java.util.Timer
import java.util.TimerTask

/**
 * This is the base for players that play a MidiFile through a MediaPlayer and cut playback at a
 * computed end position. Players can be chained through next.
 */
open abstract class AbstractMidiPlayer (protected val cacheDir: File, val index: Int) {
    /**
     * This is the source of resolution, playEndTime and lastNoteEndTime for the end check. If it
     * is null, the timer task cancels itself.
     */
    protected var sequence: MidiFile? = null

    /**
     * This is polled from the timer thread. Its isPlaying and currentPosition decide when playback
     * is cut.
     */
    protected var mediaPlayer: MediaPlayer? = null

    private var listener: PlaybackListener? = null

    /**
     * The fileType of next, together with this player's fileType, selects the end correction. MAIN
     * followed by DEPUTY uses the first table, and MAIN followed by MAIN only adjusts s340. A null
     * next matches neither.
     */
    private var next: AbstractMidiPlayer? = null

    protected var baseTempo: Float? = null

    /**
     * startDelayPlayTimer only logs this flag. The end check does not wait on it.
     */
    private var ready: Boolean = false

    /**
     * This holds the last timer started by startDelayPlayTimer. Cancelling it stops that timer's
     * thread.
     */
    private var timer: Timer? = null

    private var baseValues: HashMap<Int, Float>? = null

    protected var eventCounts: HashMap<Int, Int>? = null

    private var filePath: kotlin.String? = null

    /**
     * This starts a 10 ms polling task that stops playback once MediaPlayer passes a per-song end
     * position. The end position comes from playEndTime or lastNoteEndTime of sequence, adjusted
     * by tables keyed on songId and on the fileType of this player and of next. On reaching the
     * end it seeks to the full duration, clears the saved position and cancels itself.
     */
    private fun startDelayPlayTimer() {
        // This is logged once per call. The logs inside run() repeat on every tick, about 100
        // times a second.
        println("mediaPlayer play startDelayPlayTimer, mediaPlayer: $mediaPlayer, playerPrepared: $ready")
        // The second argument false makes the timer thread a non-daemon thread. It keeps running
        // until the Timer itself is cancelled.
        val delayTimer = Timer("delay-play-timer", false)
        // The task is scheduled with delay 0 and period 10 ms, so the first run is immediate, then
        // about 100 runs a second. It runs at fixed rate, so runs that fall behind are made up
        // back to back rather than skipped. All runs happen on the Timer's own thread, not the
        // caller's.
        delayTimer.scheduleAtFixedRate(object : TimerTask() {
            // java.util.Timer runs its tasks one at a time on a single thread, so two ticks of
            // this task never overlap.
            override fun run() {

                // This logs on every 10 ms tick while the task lives.
                println("mediaPlayer play, mediaPlayer: $mediaPlayer, midiFile: $sequence, playerPrepared: $ready")

                // A null player or file stops the task for good. After either is set again,
                // ticking resumes only through a new task such as one made by startDelayPlayTimer.
                if (mediaPlayer == null || sequence == null) {
                    println("mediaPlayer play file or player is null")
                    // After cancel() nothing else in this run executes, because the end check is
                    // in the else branch.
                    cancel()
                } else {
                    // This logs on every tick. It shows the raw positions before any per-song
                    // correction.
                    println("mediaPlayer play currentPosition: ${mediaPlayer?.currentPosition}, startTime: ${sequence?.playStartTime}, endTime: ${sequence?.playEndTime}")

                    // resolution is read from the current sequence on each tick. If sequence is
                    // replaced during playback, the next tick uses the new file's resolution,
                    // playEndTime and lastNoteEndTime.
                    val resolution = sequence!!.resolution
                    // endPosition is rebuilt from playEndTime on every tick. Because of this, the
                    // "+=" and "-=" corrections below are applied once per tick and never pile up
                    // across the 10 ms runs. Moving this local out of run() would make them
                    // accumulate.
                    var endPosition = sequence!!.playEndTime.toFloat()
                    // lastNoteEndTime can be null. Every branch below written as
                    // lastNoteEndTime?.toFloat()!! throws a NullPointerException when it is null.
                    // So songs using that form need it set. The exception leaves run() on the
                    // timer thread, and java.util.Timer ends its thread when a task throws.
                    val lastNoteEndTime = sequence!!.lastNoteEndTime
                    // songId is the key for all the correction tables below, so it is logged on
                    // every tick next to the positions.
                    println("oriFileName: ${this@AbstractMidiPlayer.songId}")
                    // Per-song end tick corrections when a main file is followed by its deputy file
                    if (next?.fileType === MidiFileType.DEPUTY && this@AbstractMidiPlayer.fileType === MidiFileType.MAIN) {
                        // The outer if sends only a MAIN file followed by a DEPUTY file here. Each
                        // entry moves the stop point in one of two ways. The "-=" and "+=" forms
                        // shift it relative to playEndTime. The "= lastNoteEndTime ... ±" forms
                        // ignore playEndTime and count from the end of the last note instead. Keys
                        // are exact string matches, so "c4", "4" and "s4" are different songs. A
                        // song with no entry keeps playEndTime. Worked numbers with resolution
                        // 480: "3" gives playEndTime - 480*1*2/12 = playEndTime - 80. "70" gives
                        // playEndTime + 480*2/6 = playEndTime + 160. "157" is evaluated left to
                        // right, 480*2*11 = 10560, /6 = 1760, /2 = 880, so it gives playEndTime -
                        // 880. "214" gives 480*8*23 = 88320, /24 = 3680, /2 = 1840. "276" gives
                        // lastNoteEndTime - 480.
                        when (this@AbstractMidiPlayer.songId) {
                            "3" -> endPosition -= (resolution * 1 * 2) / 12
                            "6" -> endPosition -= (resolution * 18) / 24
                            "11" -> endPosition -= (resolution * 43) / 48
                            "12" -> endPosition -= (resolution * 6) / 4
                            "13" -> endPosition -= (resolution * 7) / 12
                            "14" -> endPosition -= (resolution * 7 * 5) / 24
                            "20" -> endPosition -= (resolution * 11 * 3) / 24
                            "24" -> endPosition -= (resolution * 5) / 6
                            "34" -> endPosition -= (resolution * 5) / 6
                            "35" -> endPosition -= (resolution * 5) / 6
                            "36" -> endPosition -= (resolution * 7) / 3
                            "53" -> endPosition -= (resolution * 4) / 6
                            "56" -> endPosition -= (resolution * 2) / 7
                            "66" -> endPosition -= (resolution * 8) / 3
                            "67" -> endPosition -= (resolution) / 6
                            "68" -> endPosition -= (resolution * 21) / 6
                            "70" -> endPosition += (resolution * 2) / 6
                            "75" -> endPosition -= (resolution * 4) / 6
                            "86" -> endPosition -= (resolution * 4) / 6
                            "87" -> endPosition -= (resolution * 2) / 6
                            "88" -> endPosition -= (resolution * 5) / 6
                            "94" -> endPosition -= (resolution * 14) / 6
                            "95" -> endPosition -= (resolution * 5) / 6
                            "97" -> endPosition -= (resolution * 7) / 12
                            "99" -> endPosition -= (resolution * 4) / 6
                            "c4" -> endPosition -= (resolution * 5) / 6
                            "101" -> endPosition -= (resolution) / 2
                            "117" -> endPosition -= (resolution * 2) / 6
                            "132" -> endPosition -= (resolution * 7) / 12
                            "136" -> endPosition -= (resolution * 9) / 12
                            "137" -> endPosition -= (resolution * 4) / 6
                            "138" -> endPosition -= (resolution * 14) / 6
                            "141" -> endPosition -= (resolution * 21) / 12
                            "148" -> endPosition -= (resolution) / 2
                            "151" -> endPosition -= (resolution * 4) / 7
                            "157" -> endPosition -= (resolution * 2 * 11) / 6 / 2
                            "169" -> endPosition -= (resolution * 6) / 6
                            "178" -> endPosition -= (resolution * 3) / 12
                            "181" -> endPosition -= (resolution) / 6
                            "189" -> endPosition -= (resolution) / 6
                            "190" -> endPosition -= (resolution * 7 * 1) / 14
                            "195" -> endPosition -= (resolution * 4 * 1) / 4
                            "197" -> endPosition -= (resolution) / 6
                            "202" -> endPosition -= (resolution) / 6
                            "203" -> endPosition -= (resolution * 7) / 12
                            "204" -> endPosition -= (resolution * 4) / 7
                            "205" -> endPosition -= (resolution * 4) / 6
                            "206" -> endPosition -= (resolution * 2)
                            "207" -> endPosition -= (resolution * 4 * 1) / 4
                            "208" -> endPosition -= (resolution * 2 * 11) / 6 / 2
                            "210" -> endPosition -= (resolution * 2 * 13) / 6 / 2
                            "212" -> endPosition -= (resolution * 4) / 6
                            "213" -> endPosition -= (resolution * 5) / 6
                            "214" -> endPosition -= (resolution * 8 * 23) / 24 / 2
                            "215" -> endPosition -= (resolution * 4) / 6
                            "217" -> endPosition -= (resolution) / 6
                            "218" -> endPosition -= (resolution * 2 * 12) / 6 / 2
                            "219" -> endPosition -= (resolution * 4) / 6
                            "222" -> endPosition -= (resolution * 2 * 4) / 6 / 2
                            "227" -> endPosition -= (resolution * 4) / 7
                            "228" -> endPosition -= (resolution * 8) / 6
                            "230" -> endPosition -= (resolution * 4) / 6
                            "231" -> endPosition -= (resolution * 2) / 6
                            "233" -> endPosition -= (resolution * 3) / 1
                            "238" -> endPosition -= (resolution * 6) / 6
                            "241" -> endPosition -= (resolution * 4)
                            "243" -> endPosition -= (resolution * 5) / 6
                            "244" -> endPosition -= (resolution * 6) / 7
                            "246" -> endPosition -= (resolution * 5) / 6
                            "248" -> endPosition -= (resolution * 8) / 6
                            "249" -> endPosition -= (resolution * 4) / 6
                            "251" -> endPosition -= (resolution * 2 * 5) / 6 / 2
                            "252" -> endPosition -= (resolution * 2 * 5) / 4 / 2
                            "254" -> endPosition -= (resolution * 2) / 24
                            "255" -> endPosition += (resolution * 2 * 2) / 6 / 2
                            "256" -> endPosition -= (resolution * 5) / 6
                            "257" -> endPosition -= (resolution * 6) / 6
                            "258" -> endPosition -= (resolution * 5) / 6
                            "259" -> endPosition -= (resolution * 11) / 12
                            "262" -> endPosition -= (resolution * 4) / 12
                            "263" -> endPosition -= (resolution * 5) / 6
                            "265" -> endPosition -= (resolution * 6) / 6
                            "267" -> endPosition -= (resolution * 2 * 2) / 6 / 2
                            "273" -> endPosition -= (resolution * 4) / 7
                            "276" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 6) / 6
                            "278" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 5) / 6
                            "283" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 4) / 6
                            "285" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 5) / 6
                            "286" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 5) / 6
                            "287" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution) / 6
                            "291" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 16) / 6
                            "292" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 16) / 6
                            "293" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 2 * 3) / 6 / 2
                            "296" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 2 * 4) / 6 / 2
                            "297" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 2 * 2) / 6 / 2
                            "298" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 2 * 10) / 6 / 2
                            "301" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 5) / 6
                            "306" -> endPosition -= (resolution) / 6
                            "308" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 2 * 3) / 6 / 2
                            "313" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution) / 6
                            "319" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 10) / 6
                            "324" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 5) / 6
                            "329" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 2 * 21) / 6 / 2
                            "333" -> endPosition -= resolution
                            "334" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution) / 6
                            "335" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 4) / 6
                            "337" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 4) / 6
                            "338" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 5) / 12
                            "341" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 2) / 6
                            "342" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 2 * 9) / 7 / 2
                            "346" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution) / 6
                            "350" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 8) / 12
                            "351" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 9) / 12
                            "353" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 3) / 12
                            "358" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 4) / 6
                            "359" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 4) / 6
                            "360" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 5) / 6
                            "363" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 15) / 6
                            "365" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 2) / 6
                            "366" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 2 * 10) / 6 / 2
                            "382" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 2 * 18) / 6 / 2
                            "384" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 7) / 6
                            "390" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 4) / 6
                            "394" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 2 * 3) / 6 / 2
                            "395" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 9) / 12
                            "397" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 2) / 6
                            "399" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 4) / 6
                            "400" -> endPosition -= resolution
                            "401" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 4) / 6
                            "403" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 5) / 6
                            "404" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 15) / 6
                            "406" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 4) / 6
                            "411" -> endPosition -= (resolution * 4) / 7
                            "412" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 2 * 4) / 6 / 2
                            "413" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 2 * 17) / 6 / 2
                            "416" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 15) / 7
                            "426" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 2) / 6
                            "427" -> endPosition -= (resolution * 5) / 2
                            "428" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 2) / 6
                            "430" -> endPosition -= resolution
                            "432" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 5) / 6
                            "433" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 4) / 6
                            "436" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution) / 6
                            "437" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 5) / 6
                            "438" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 8) / 6
                            "439" -> endPosition -= (resolution * 5) / 6
                            "442" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 15) / 6
                            "447" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 6) / 6
                            "450" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution) / 6
                            "451" -> endPosition -= (resolution) / 4
                            "454" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 2) / 6
                            "456" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 4) / 6
                            "457" -> endPosition -= (resolution * 5) / 2
                            "458" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 3) / 6
                            "462" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 6) / 6
                            "463" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 4) / 6
                            "464" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 3) / 6
                            "470" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 4) / 6
                            "475" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 4) / 6
                            "482" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 8) / 12
                            "488" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 4) / 6
                            "489" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 3) / 6
                            "491" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 2 * 21) / 6 / 2
                            "492" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 5) / 6
                            "493" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 3) / 6
                            "494" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 4) / 6
                            "495" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 6) / 6
                            "496" -> endPosition -= resolution
                            "498" -> endPosition -= (resolution * 5) / 4
                            "501" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 4) / 6
                            "503" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 4) / 6
                            "504" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 7) / 6
                            "509" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 12) / 6
                            "510" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 3) / 6
                            "513" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 5) / 6
                            "514" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 4) / 6
                            "515" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 2 * 17) / 6 / 2
                            "516" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 3) / 6
                            "517" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 3) / 6
                            "518" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 3) / 6
                            "519" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 5) / 6
                            "520" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 2) / 6
                            "521" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 16) / 6
                            "523" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 4) / 6
                            "526" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 2 * 2) / 6 / 2
                            "527" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 2) / 6
                            "546" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 7) / 6
                            "548" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 4) / 6
                            "549" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 2) / 6
                            "555" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution) / 6
                            "559" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 8) / 6
                            "563" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 2 * 3) / 6 / 2
                            "564" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 2 * 4) / 6 / 2
                            "568" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 4) / 6
                            "570" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 30) / 6
                            "572" -> endPosition -= resolution
                            "573" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 5) / 6
                            "576" -> endPosition -= (resolution * 5) / 6
                            "586" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 4) / 6
                            "612" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 5) / 6
                            "613" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution) / 6
                            "617" -> endPosition -= resolution
                            "619" -> endPosition -= resolution
                            "624" -> endPosition -= resolution
                            "633" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 3) / 6
                            "635" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution) / 6
                            "637" -> endPosition -= resolution
                            "644" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 3) / 6
                            "646" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 5) / 12
                            "647" -> endPosition -= (resolution) / 2
                            "648" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 2) / 6
                            "651" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 10) / 6
                            "652" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 6) / 6
                            "653" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 15) / 6
                            "656" -> endPosition -= (resolution) / 2
                            "657" -> endPosition -= (resolution * 5) / 6
                            "658" -> endPosition -= resolution
                            "659" -> endPosition -= (resolution * 5) / 6
                            "662" -> endPosition -= resolution
                            "663" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 2) / 6
                            "664" -> endPosition -= (resolution * 3) / 7
                            "665" -> endPosition -= resolution
                            "667" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 4) / 6
                            "668" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 5) / 6
                            "669" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 8) / 6
                            "671" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 6) / 6
                            "672" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 2 * 2) / 6 / 2
                            "673" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution) / 6
                            "674" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 3) / 6
                            "675" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 5) / 6
                            "679" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 4) / 6
                            "680" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 5) / 6
                            "681" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 7) / 6
                            "682" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 5) / 6
                            "683" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 9) / 6
                            "684" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 5) / 12
                            "685" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 23) / 6
                            "687" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 2 * 9) / 6 / 2
                            "688" -> endPosition -= resolution
                            "692" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 9) / 6
                            "693" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 4) / 6
                            "695" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution) / 6
                            "697" -> endPosition -= resolution
                            "701" -> endPosition -= resolution
                            "706" -> endPosition -= (resolution * 2)
                            "708" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 3) / 6
                            "709" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 2 * 16) / 6 / 2
                            "711" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 2) / 6
                            "713" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 4) / 6
                            "715" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 3) / 6
                            "716" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 2 * 2) / 6 / 2
                            "717" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 3) / 6
                            "718" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 9) / 6
                            "719" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 4 * 2) / 6 / 2
                            "722" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 2 * 16) / 6 / 2
                            "723" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 5) / 6
                            "726" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution)
                            "727" -> endPosition -= resolution
                            "730" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution) / 6
                            "732" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 24) / 6
                            "733" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution) / 6
                            "734" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 5) / 6
                            "735" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 5) / 6
                            "736" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 5) / 6
                            "737" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 6) / 6
                            "738" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 7) / 6
                            "739" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 5) / 6
                            "752" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 5) / 6
                            "754" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 7) / 6
                            "755" -> endPosition -= (resolution) / 2
                            "757" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 3) / 6
                            "760" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 5) / 6
                            "763" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 2 * 10) / 6 / 2
                            "766" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 2) / 6
                            "771" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 6) / 6
                            "773" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 4) / 6
                            "775" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 11) / 12
                            "777" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 13) / 12
                            "s15" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution) * 2
                            "s18" -> endPosition -= (resolution * 4) / 4
                            "s20" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 5) / 6
                            "s31" -> endPosition -= (resolution) / 2
                            "s33" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 10) / 6
                            "c114" -> endPosition -= (resolution * 2 * 4) / 6 / 2
                            "c412" -> endPosition -= (resolution * 4) / 6
                            "c816" -> endPosition -= (resolution * 10) / 12
                            "s105" -> endPosition -= (resolution * 16) / 3
                            "s108" -> endPosition = lastNoteEndTime?.toFloat()!! + (resolution * 2) / 6
                            "s109" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 21) / 6
                            "s110" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 4) / 6
                            "s111" -> endPosition -= (resolution * 5) / 4
                            "s120" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 2 * 4) / 6 / 2
                            "s133" -> endPosition -= (resolution * 4) / 4
                            "s134" -> endPosition -= (resolution * 5) / 6
                            "s138" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 2 * 4) / 6 / 2
                            "s143" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 3) / 6
                            "s147" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 2 * 5) / 6 / 2
                            "s148" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 11) / 6
                            "s149" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 5) / 6
                            "s201" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 2 * 21) / 6 / 2
                            "s202" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 6) / 6
                            "s206" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 5) / 6
                            "s211" -> endPosition -= (resolution * 4) / 7
                            "s212" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 2 * 13) / 6 / 2
                            "s214" -> endPosition -= (resolution * 5) / 2
                            "s216" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 4) / 6
                            "s220" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 2) / 6
                            "s221" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 2) / 6
                            "s225" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 3) / 6
                            "s228" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 2) / 6
                            "s234" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 2) / 6
                            "s243" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 20) / 6
                            "s247" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 3) / 6
                            "s249" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution) / 6
                            "s250" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 4) / 6
                            "s254" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 2) / 6
                            "s258" -> endPosition -= (resolution * 3) / 6
                            "s307" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 4) / 6
                            "s308" -> endPosition -= (resolution * 3)
                            "s309" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution) / 6
                            "s315" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 6) / 6
                            "s316" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 4) / 6
                            "s323" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 13) / 6
                            "s339" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 4) / 6
                            "s340" -> endPosition += (resolution * 6) / 12
                            "s342" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 4) / 6
                            "s343" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 6) / 6
                            "s345" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 3) / 6
                            "s347" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 3) / 6
                            "s409" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 15) / 6
                            "s410" -> endPosition -= (resolution) / 2
                            "s417" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 8) / 6
                            "s423" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 5) / 6
                            "s424" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 4) / 6
                            "s427" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 17) / 6
                            "s432" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 13) / 12
                            "s433" -> endPosition -= (resolution * 12) / 6
                            "s440" -> endPosition -= (resolution * 10) / 6
                            "s442" -> endPosition -= (resolution * 11) / 6
                            "s443" -> endPosition -= (resolution * 7) / 12
                            "s446" -> endPosition -= (resolution) / 6
                            "s448" -> endPosition -= (resolution * 2) / 6
                            "s452" -> endPosition -= (resolution * 3) / 6
                            "s453" -> endPosition -= (resolution * 7) / 12
                            "s456" -> endPosition -= (resolution * 3) / 6
                            "s461" -> endPosition -= (resolution * 9) / 6
                            "s462" -> endPosition -= (resolution * 4) / 6
                            "s465" -> endPosition -= (resolution * 3) / 6
                            "s466" -> endPosition -= (resolution * 4) / 6
                            "s507" -> endPosition -= (resolution * 15) / 6
                            "s509" -> endPosition -= (resolution * 15) / 6
                            "s511" -> endPosition -= (resolution) / 6
                            "s514" -> endPosition -= (resolution * 8) / 6
                            "s519" -> endPosition -= (resolution * 15) / 12
                            "s521" -> endPosition -= (resolution * 5) / 6
                            "s522" -> endPosition -= (resolution * 4) / 6
                            "s526" -> endPosition -= (resolution * 12) / 6
                            "s530" -> endPosition -= (resolution) / 6
                            "s532" -> endPosition -= (resolution * 2) / 6
                            "s537" -> endPosition -= (resolution * 12) / 6
                            "s540" -> endPosition -= (resolution * 4) / 6
                            "s542" -> endPosition -= (resolution * 3) / 6
                            "s601" -> endPosition -= (resolution * 9) / 6
                            "s605" -> endPosition -= (resolution * 5) / 2
                            "s606" -> endPosition -= (resolution * 3) / 6
                            "s608" -> endPosition -= (resolution * 9) / 12
                            "s611" -> endPosition -= (resolution * 9) / 12
                            "s612" -> endPosition -= (resolution * 16) / 6
                            "s613" -> endPosition -= (resolution * 9) / 12
                            "s616" -> endPosition -= (resolution) / 6
                            "s620" -> endPosition -= (resolution) / 2
                            "s621" -> endPosition -= (resolution * 4) / 6
                            "s623" -> endPosition -= (resolution * 13) / 12
                            "s626" -> endPosition -= (resolution * 5) / 6
                            "s629" -> endPosition -= (resolution * 3) / 6
                            "s706" -> endPosition -= (resolution * 2) / 6
                            "s711" -> endPosition -= (resolution * 2 * 3) / 6 / 2
                            "s712" -> endPosition -= (resolution * 3) / 6
                            "s713" -> endPosition -= (resolution * 3) / 6
                            "s714" -> endPosition -= (resolution * 7) / 12
                            "s716" -> endPosition -= (resolution * 7) / 6
                            "s719" -> endPosition -= (resolution * 6 * 6) / 6 / 2
                            "s723" -> endPosition -= (resolution * 14) / 6
                            "s727" -> endPosition -= (resolution) / 6
                            "s730" -> endPosition -= (resolution * 7) / 6
                            "s733" -> endPosition -= (resolution * 5) / 6
                            "s735" -> endPosition += (resolution * 3) / 6
                            "s743" -> endPosition -= (resolution * 7) / 12
                            "s745" -> endPosition -= (resolution * 3) / 6
                            "s747" -> endPosition -= (resolution * 15) / 6
                            "s755" -> endPosition -= (resolution * 12) / 6
                            "s756" -> endPosition -= (resolution * 5) / 12
                            "s758" -> endPosition -= (resolution * 5) / 12
                            "s760" -> endPosition -= (resolution * 6) / 6
                            "s804" -> endPosition -= (resolution) / 6
                            "s811" -> endPosition -= (resolution * 3) / 12
                            "s812" -> endPosition -= (resolution * 21) / 6
                            "s820" -> endPosition -= (resolution * 3) / 6
                            "s834" -> endPosition -= (resolution * 30) / 6
                            "s844" -> endPosition -= (resolution * 11) / 12
                            "s853" -> endPosition -= (resolution * 2) / 6
                            "s854" -> endPosition -= (resolution * 8) / 6
                            "s856" -> endPosition -= (resolution * 5) / 12
                            "s860" -> endPosition -= (resolution * 8) / 6
                            "s863" -> endPosition -= (resolution * 2) / 6
                            "s864" -> endPosition -= (resolution * 5) / 12
                            "s865" -> endPosition -= (resolution) / 6
                            "s867" -> endPosition -= (resolution * 8) / 6
                            "s869" -> endPosition -= (resolution * 6) / 6
                            "s870" -> endPosition -= (resolution * 2) / 6
                            "s871" -> endPosition -= (resolution * 9) / 12
                            "s874" -> endPosition -= (resolution * 3) / 6
                            "s876" -> endPosition -= (resolution * 3) / 6
                            "s877" -> endPosition -= (resolution * 11) / 12
                            "s878" -> endPosition -= (resolution) / 2
                            "s901" -> endPosition -= (resolution * 4) / 6
                            "s902" -> endPosition -= (resolution * 6) / 6
                            "s905" -> endPosition -= (resolution * 11) / 6
                            "s909" -> endPosition -= (resolution * 2) / 24
                            "s911" -> endPosition -= (resolution) / 6
                            "s915" -> endPosition -= (resolution * 7) / 12
                            "s920" -> endPosition -= (resolution * 7) / 6
                            "s922" -> endPosition -= (resolution * 4) / 6
                            "s926" -> endPosition -= (resolution * 7) / 12
                        }
                    } else {
                        // This is reached when this file is not MAIN, or when next is null or not
                        // DEPUTY. It leaves endPosition equal to playEndTime, which is the base
                        // the later OVERTRUE, MAIN-to-MAIN and DEPUTY steps assume.
                        endPosition = sequence!!.playEndTime.toFloat()
                    }

                    // Only the OVERTRUE file of song s926 reaches this. Its fileType is not MAIN,
                    // so the first table took the else path, and the subtraction starts from
                    // playEndTime. It is applied to the fresh per-tick endPosition, so it is not
                    // repeated across ticks.
                    if (this@AbstractMidiPlayer.fileType == MidiFileType.OVERTRUE && songId == "s926") {
                        endPosition -= 16000000 * resolution
                    }

                    // MAIN followed by MAIN skips the first table, because next is not DEPUTY, so
                    // this starts from playEndTime. "s340" also appears in the first table, but
                    // that entry only runs when next is DEPUTY, so the two never apply together.
                    // With resolution 480 this gives playEndTime - 480*13/12 = playEndTime - 520.
                    if (next?.fileType == MidiFileType.MAIN && this@AbstractMidiPlayer.fileType == MidiFileType.MAIN) {
                        // Only s340 has a MAIN-to-MAIN correction. Every other song keeps
                        // playEndTime here.
                        when(songId) {
                            "s340" -> endPosition -= (resolution * 13) / 12
                        }
                    }

                    // Per-song end tick corrections for deputy files; other deputy files stop at the play end time
                    if (this@AbstractMidiPlayer.fileType == MidiFileType.DEPUTY) {
                        // This applies to every DEPUTY file, whatever next is, and a null next is
                        // included. endPosition arrives here as playEndTime, because the first
                        // table only runs for MAIN files. So the "-=" and "+=" forms are relative
                        // to playEndTime, and the "= lastNoteEndTime ..." forms restart from the
                        // last note end. The else branch resets to playEndTime for any deputy song
                        // not listed. With resolution 480, "88" gives playEndTime - 480*27/60 =
                        // playEndTime - 216. "656" gives lastNoteEndTime - 480*115/60 =
                        // lastNoteEndTime - 920. "613" gives lastNoteEndTime - 480*4/6/2 =
                        // lastNoteEndTime - 160.
                        when (this@AbstractMidiPlayer.songId) {
                            "3" -> endPosition += (resolution * 1) / 12
                            "6" -> endPosition += (resolution * 1) / 12
                            "12" -> endPosition -= (resolution * 10) / 12
                            "13" -> endPosition -= (resolution * 15) / 12
                            "14" -> endPosition -= (resolution * 4) / 6
                            "20" -> endPosition -= (resolution * 9) / 12
                            "24" -> endPosition -= (resolution * 3) / 6
                            "35" -> endPosition -= (resolution * 8) / 12
                            "36" -> endPosition -= (resolution * 13) / 6
                            "53" -> endPosition -= (resolution * 4) / 6
                            "66" -> endPosition -= (resolution * 61) / 24
                            "68" -> endPosition -= (resolution * 6) / 6
                            "70" -> endPosition -= (resolution * 9) / 6
                            "75" -> endPosition -= (resolution * 25) / 6
                            "86" -> endPosition += (resolution * 1) / 6
                            "87" -> endPosition += (resolution * 1) / 12
                            "88" -> endPosition -= (resolution * 27) / 60
                            "94" -> endPosition -= (resolution * 7) / 6
                            "97" -> endPosition -= (resolution) / 6
                            "99" -> endPosition += (resolution) / 12
                            "c4" -> endPosition -= (resolution * 4) / 6
                            "101" -> endPosition += (resolution) / 12
                            "117" -> endPosition -= (resolution * 9) / 2
                            "136" -> endPosition -= (resolution * 4) / 6
                            "138" -> endPosition += (resolution * 2) / 12
                            "141" -> endPosition += (resolution) / 12
                            "157" -> endPosition -= (resolution * 2 * 2) / 6 / 2
                            "169" -> endPosition += (resolution * 5) / 2
                            "178" -> endPosition += (resolution) / 12
                            "181" -> endPosition += (resolution) / 12
                            "197" -> endPosition -= (resolution) / 12
                            "202" -> endPosition += (resolution) / 12
                            "203" -> endPosition -= (resolution) / 6
                            "204" -> endPosition -= (resolution) / 6
                            "205" -> endPosition += (resolution) / 12
                            "206" -> endPosition -= (resolution) / 6
                            "207" -> endPosition -= (resolution * 4) / 6
                            "208" -> endPosition += (resolution * 2 * 3) / 6 / 2
                            "210" -> endPosition += (resolution * 2 * 1) / 6 / 2
                            "213" -> endPosition -= (resolution * 5) / 6
                            "214" -> endPosition -= (resolution * 3) / 6
                            "215" -> endPosition -= (resolution * 10) / 6
                            "218" -> endPosition -= (resolution * 8) / 6
                            "219" -> endPosition -= (resolution) / 12
                            "222" -> endPosition += (resolution) / 12
                            "225" -> endPosition += (resolution) / 12
                            "227" -> endPosition -= (resolution) / 3
                            "228" -> endPosition -= (resolution * 5) / 6
                            "231" -> endPosition -= (resolution * 11) / 3
                            "233" -> endPosition -= (resolution * 5) / 6
                            "238" -> endPosition -= (resolution * 8) / 6
                            "241" -> endPosition -= (resolution * 8) / 6
                            "243" -> endPosition -= (resolution * 5) / 6
                            "244" -> endPosition -= (resolution * 2 * 4) / 3 / 2
                            "246" -> endPosition += (resolution) / 3
                            "249" -> endPosition -= (resolution * 4) / 6
                            "251" -> endPosition -= (resolution * 8) / 3
                            "252" -> endPosition += (resolution * 2 * 3) / 3 / 2
                            "253" -> endPosition += (resolution * 1) / 2
                            "254" -> endPosition += (resolution * 2) / 6
                            "255" -> endPosition -= (resolution * 10) / 6
                            "256" -> endPosition -= (resolution * 5) / 6
                            "257" -> endPosition -= (resolution) / 6
                            "258" -> endPosition -= (resolution * 2 * 17) / 6 / 2
                            "259" -> endPosition -= (resolution) / 12
                            "263" -> endPosition -= (resolution * 5) / 6
                            "265" -> endPosition -= (resolution * 4) / 6
                            "276" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 3) / 6
                            "278" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution) / 6
                            "283" -> endPosition = lastNoteEndTime?.toFloat()!! + (resolution) / 6
                            "285" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 4) / 6
                            "286" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 5) / 6
                            "287" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 16) / 6
                            "291" -> endPosition = lastNoteEndTime?.toFloat()!! + (resolution * 2) / 6
                            "292" -> endPosition = lastNoteEndTime?.toFloat()!! + (resolution * 2) / 6
                            "293" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution) / 6
                            "297" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution) / 6
                            "298" -> endPosition = lastNoteEndTime?.toFloat()!! + (resolution * 3) / 6
                            "301" -> endPosition = lastNoteEndTime?.toFloat()!! + (resolution * 3) / 6
                            "306" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 31) / 6
                            "307" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 8) / 6
                            "308" -> endPosition = lastNoteEndTime?.toFloat()!! + (resolution * 3) / 6
                            "313" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 4) / 6
                            "319" -> endPosition = lastNoteEndTime?.toFloat()!! + (resolution * 3) / 6
                            "333" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 31) / 6
                            "335" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 8) / 6
                            "338" -> endPosition = lastNoteEndTime?.toFloat()!! + (resolution) / 6
                            "341" -> endPosition = lastNoteEndTime?.toFloat()!! + (resolution * 3) / 6
                            "342" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 8) / 6
                            "351" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 5) / 6
                            "360" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 6) / 6
                            "365" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 4) / 6
                            "366" -> endPosition = lastNoteEndTime?.toFloat()!! + (resolution * 3) / 6
                            "382" -> endPosition -= (resolution * 7)
                            "384" -> endPosition = lastNoteEndTime?.toFloat()!! + (resolution) / 6
                            "395" -> endPosition = lastNoteEndTime?.toFloat()!! + (resolution) / 12
                            "397" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 4) / 6
                            "401" -> endPosition = lastNoteEndTime?.toFloat()!! + (resolution) / 12
                            "404" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 5) / 6
                            "412" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 4) / 6
                            "413" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 5) / 6
                            "416" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 4) / 6
                            "426" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 6) / 6
                            "427" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 15) / 6
                            "432" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 2 * 9) / 6 / 2
                            "437" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 5) / 6
                            "438" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 3) / 6
                            "439" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 15) / 6
                            "442" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 36) / 6
                            "447" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 4) / 6
                            "450" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 6) / 6
                            "454" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution) / 6
                            "456" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution) / 6
                            "458" -> endPosition = lastNoteEndTime?.toFloat()!! + (resolution) / 6
                            "462" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 3) / 6
                            "475" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 2 * 7) / 6 / 2
                            "489" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 3 * 2) / 2
                            "491" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 2 * 21) / 6 / 2
                            "493" -> endPosition -= (resolution * 7)
                            "495" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 2 * 17) / 6 / 2
                            "496" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 5) / 6
                            "498" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 7) / 6
                            "501" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution) / 6
                            "504" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 4) / 6
                            "510" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 7) / 6
                            "513" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 5) / 6
                            "514" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 5) / 6
                            "515" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 3) / 6
                            "517" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 2 * 3) / 6 / 2
                            "519" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 8) / 6
                            "521" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 4) / 6
                            "523" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 5) / 6
                            "526" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 4) / 6
                            "527" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution) / 6
                            "546" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 2 * 9) / 6 / 2
                            "548" -> endPosition = lastNoteEndTime?.toFloat()!! + (resolution * 4) / 6
                            "549" -> endPosition = lastNoteEndTime?.toFloat()!! + (resolution) / 2
                            "555" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution) / 6
                            "559" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 8) / 6
                            "563" -> endPosition = lastNoteEndTime?.toFloat()!! + (resolution * 4) / 6
                            "564" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution) / 3
                            "573" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 5) / 6
                            "576" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 3) / 6
                            "612" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution) / 6
                            "613" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 4) / 6 / 2
                            "617" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 2) / 6
                            "619" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 5) / 6
                            "624" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 5) / 6
                            "633" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 2) / 6
                            "635" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution) / 6
                            "649" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 3) / 6
                            "652" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 5) / 6
                            "653" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 5) / 6
                            "656" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 115) / 60
                            "658" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 4) / 6
                            "659" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution) / 6
                            "662" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 4) / 6
                            "663" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 5) / 6
                            "665" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 4) / 6
                            "668" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 2) / 6
                            "671" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 6) / 6
                            "672" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 5) / 6
                            "673" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 2) / 6
                            "674" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 6) / 6
                            "675" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 3) / 6
                            "679" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 5) / 6
                            "680" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution) / 12
                            "681" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 6) / 6
                            "682" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 17) / 6
                            "684" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 2) / 6
                            "685" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 4)
                            "688" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 5) / 6
                            "691" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 2 * 3) / 6 / 2
                            "692" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 4) / 6
                            "695" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution) / 6
                            "701" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 2 * 5) / 6 / 2
                            "709" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 16) / 6
                            "711" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution) / 6
                            "713" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution) / 6
                            "716" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 2 * 17) / 6 / 2
                            "717" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 8) / 6
                            "718" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 5) / 6
                            "719" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 52) / 6
                            "720" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 5) / 6
                            "722" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 2 * 16) / 6 / 2
                            "723" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution) / 6
                            "727" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 5) / 6
                            "728" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 6) / 6
                            "732" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 4) / 6
                            "733" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 7) / 6
                            "734" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution) / 6
                            "735" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution) / 6
                            "736" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 6) / 6
                            "737" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 8) / 6
                            "738" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 3) / 6
                            "739" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution) / 6
                            "752" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 18) / 6
                            "754" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 11) / 12
                            "757" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 2) / 6
                            "763" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 2) / 6
                            "764" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 2) / 6
                            "771" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 8) / 6
                            "773" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 2) / 6
                            "775" -> endPosition = lastNoteEndTime?.toFloat()!! + (resolution * 2) / 6
                            "777" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 5) / 6
                            "s19" -> endPosition -= (resolution * 9) / 6
                            "s22" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 60) / 6
                            "s31" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 4) / 6
                            "s33" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 4) / 6
                            "c114" -> endPosition -= (resolution * 2) / 6
                            "c406" -> endPosition -= (resolution * 4) / 6
                            "c412" -> endPosition -= (resolution * 4) / 6
                            "c816" -> endPosition -= (resolution * 5) / 12
                            "s102" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 2) / 6
                            "s108" -> endPosition -= (resolution * 17) / 3
                            "s109" -> endPosition = lastNoteEndTime?.toFloat()!! + (resolution * 2) / 6
                            "s120" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 6) / 6
                            "s134" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 4) / 6
                            "s138" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 2) / 6
                            "s143" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 3) / 6
                            "s147" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 2) / 6
                            "s148" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution) / 6
                            "s149" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 2) / 6
                            "s202" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 2) / 6
                            "s206" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 2) / 6
                            "s212" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 10) / 6
                            "s214" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 15) / 6
                            "s220" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 6) / 6
                            "s221" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 2) / 6
                            "s234" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 14) / 6
                            "s243" -> endPosition = lastNoteEndTime?.toFloat()!! + (resolution) / 12
                            "s247" -> endPosition = lastNoteEndTime?.toFloat()!! + (resolution) / 6
                            "s249" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 2) / 6
                            "s250" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 3) / 6
                            "s254" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 3) / 6
                            "s258" -> endPosition -= (resolution * 2) / 6
                            "s307" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution) / 6
                            "s315" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 6) / 6
                            "s317" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 2) / 6
                            "s339" -> endPosition = lastNoteEndTime?.toFloat()!! + (resolution * 2) / 6
                            "s342" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution) / 6
                            "s343" -> endPosition -= resolution
                            "s347" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution) / 6
                            "s409" -> endPosition = lastNoteEndTime?.toFloat()!! + (resolution * 6) / 6
                            "s424" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 4) / 6
                            "s432" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 3) / 6
                            "s433" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 3) / 6
                            "s440" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 3) / 6
                            "s442" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 2) / 6
                            "s443" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution) / 6
                            "s448" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 2) / 6
                            "s452" -> endPosition -= (resolution * 3) / 6
                            "s453" -> endPosition -= (resolution * 3) / 6
                            "s461" -> endPosition -= (resolution * 3 * 4) / 6 / 2
                            "s465" -> endPosition -= (resolution * 2 * 1) / 6 / 2
                            "s466" -> endPosition -= (resolution) / 6
                            "s507" -> endPosition -= (resolution * 5) / 6
                            "s509" -> endPosition -= (resolution * 4 * 3) / 6 / 2
                            "s514" -> endPosition += (resolution * 4 * 3) / 6 / 2
                            "s519" -> endPosition += (resolution * 4 * 3) / 6 / 2
                            "s521" -> endPosition -= (resolution * 8) / 6
                            "s522" -> endPosition -= (resolution * 4) / 6
                            "s537" -> endPosition -= (resolution * 3) / 6
                            "s540" -> endPosition += (resolution * 9) / 12
                            "s542" -> endPosition += (resolution * 2) / 6
                            "s601" -> endPosition -= (resolution) / 6
                            "s605" -> endPosition -= (resolution * 15) / 6
                            "s606" -> endPosition -= (resolution * 13) / 6
                            "s611" -> endPosition -= (resolution * 4) / 6
                            "s612" -> endPosition += (resolution * 150)
                            "s613" -> endPosition -= (resolution * 5) / 6
                            "s614" -> endPosition -= (resolution * 3) / 6
                            "s623" -> endPosition += (resolution * 2) / 6
                            "s626" -> endPosition -= (resolution * 5) / 6
                            "s706" -> endPosition -= (resolution * 3) / 6
                            "s712" -> endPosition -= (resolution * 5) / 6
                            "s713" -> endPosition -= (resolution) / 6
                            "s714" -> endPosition -= (resolution) / 12
                            "s716" -> endPosition += (resolution * 7) / 6
                            "s723" -> endPosition -= (resolution * 14) / 6
                            "s733" -> endPosition += (resolution * 5) / 6
                            "s735" -> endPosition -= (resolution) / 1
                            "s747" -> endPosition -= (resolution * 4) / 6
                            "s755" -> endPosition -= (resolution * 3) / 6
                            "s756" -> endPosition += (resolution) / 6
                            "s758" -> endPosition += (resolution) / 6
                            "s760" -> endPosition -= (resolution * 4) / 6
                            "s801" -> endPosition -= (resolution * 3) / 6
                            "s804" -> endPosition += (resolution) / 6
                            "s811" -> endPosition -= (resolution * 4) / 6
                            "s812" -> endPosition += (resolution) / 6
                            "s844" -> endPosition -= (resolution * 5) / 6
                            "s853" -> endPosition += (resolution * 3) / 12
                            "s854" -> endPosition -= (resolution * 2) / 6
                            "s860" -> endPosition -= (resolution * 4) / 6
                            "s863" -> endPosition -= (resolution * 2) / 6
                            "s864" -> endPosition -= (resolution * 3) / 12
                            "s865" -> endPosition -= (resolution * 4) / 6
                            "s870" -> endPosition -= (resolution * 3) / 6
                            "s871" -> endPosition += (resolution * 3) / 6
                            "s873" -> endPosition -= (resolution * 3) / 6
                            "s876" -> endPosition -= (resolution * 5) / 12
                            "s877" -> endPosition -= (resolution * 8) / 6
                            "s905" -> endPosition -= (resolution * 4) / 6
                            "s909" -> endPosition -= (resolution * 8) / 6
                            "s915" -> endPosition -= (resolution * 8) / 6
                            "s920" -> endPosition -= (resolution * 4) / 6
                            "s926" -> endPosition -= (resolution * 6) / 6
                            else -> endPosition = sequence!!.playEndTime.toFloat()
                        }
                    }
                    // This is the stop check. currentPosition is MediaPlayer's position in
                    // milliseconds, and it is compared to endPosition as-is, with no conversion.
                    // While the player is paused, isPlaying is false and the task keeps polling
                    // even past endPosition. The check runs only every 10 ms, so the stop can come
                    // up to about one period after the position is crossed.
                    if (mediaPlayer!!.isPlaying && mediaPlayer!!.currentPosition >= endPosition) {
                        println("mediaPlayer play is end!!")
                        // Seeking to the full duration, rather than to endPosition, leaves
                        // playback at the very end of the media, including any ticks the
                        // corrections cut off.
                        val totalDuration = mediaPlayer?.duration
                        totalDuration?.let {
                            // The let runs only when duration was read, that is when mediaPlayer
                            // was non-null at that moment.
                            mediaPlayer?.seekTo(totalDuration)
                        }
                        // The saved position is cleared only on this end path. The null check at
                        // the top of run() cancels without touching it.
                        setSavedPosition(null)
                        // This cancels only this TimerTask, so no further ticks run. The Timer
                        // held in timer is not cancelled here, and its thread stays until
                        // timer.cancel() is called.
                        cancel()
                    }
                }
            }
        }, 0L, 10L)
        // Each call replaces the reference. A timer already held here is not cancelled by this
        // method, so callers that need the old one stopped must cancel it before calling this.
        this@AbstractMidiPlayer.timer = delayTimer
    }
}
