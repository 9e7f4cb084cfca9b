package app.midi.cache

import android.media.MediaPlayer
import core.midi.event.ProgramChange
import core.midi.event.meta.TempoEvent
import java.io.File
import java.io.FileInputStream
import java.util.Timer
import meta.EndOfTrackEvent
import midievent.ChannelEvent
import midievent.ControllerEvent
import midievent.MidiEvent
import midi.file.MidiFile
import org.jetbrains.anko.doAsync
import request.MessageRequest
import source.MidiSource
import tw.org.miroria.android.brinetix.module.MidiFileType
import tw.org.miroria.android.brinetix.module.midi.player.view.PlayerControllerConfig

abstract class AbstractMidiPlayer {

    companion object {
        private const val speedProgressMax = 10
    }

    var title: String? = null

    private var linkedPlayer: AbstractMidiPlayer? = null
    private var listener: MidiPlayerListener? = null
    private var mediaPlayer: MediaPlayer? = null
    private lateinit var timer: Timer
    private val eventCountMap = HashMap<MidiEvent, Int>()
    private val volumeProgressMap = HashMap<MidiEvent, Int>()
    private val originMap = HashMap<MidiEvent, Int>()
    private val volumeMap = HashMap<MidiEvent, Int>()
    private val volumeProgressMax: Int
    private var originTempo: Float? = null
    private var speedProgress = 0
    private var currentPosition: Int? = null
    private var sequence: MidiFile? = null
    private var ready = false
    private val cacheDir: File

    /**
     * 準備播放器
     * @param source MIDI 來源
     * @param config 播放器控制設定值（BPM, janke, ..etc.）
     * @param prepared 播放器準備完成回呼
     */
    private fun prepareSequence(source: MidiSource, config: PlayerControllerConfig, prepared: () -> Unit) {
        ready = false
        // Maps are cleared before initEventMaps refills them, so offsets and percentages start
        // from this file's own values.
        eventCountMap.clear()
        volumeProgressMap.clear()
        originMap.clear()
        volumeMap.clear()
        speedProgress = 0
        sequence = source.midiFile
        initEventMaps()
        applyConfig(config)
        // The old player is released only after the sequence has been edited. The new one is built
        // from the edited data.
        releaseMediaPlayer()
        preparePlayer(prepared)
    }

    /**
     * 記錄各事件的原始拍速、數值與音量
     */
    private fun initEventMaps() {
        val sequence = sequence ?: return
        for (track in sequence.trackList) {
            for (event in track.events) {
                when (event) {
                    is TempoEvent -> originTempo = event.bpm
                    is ChannelEvent -> {
                        originMap[event] = event.value
                        volumeMap[event] = event.volume
                        eventCountMap[event] = 0
                        volumeProgressMap[event] = volumeProgressMax
                    }
                    is ControllerEvent -> {
                        originMap[event] = event.value
                        volumeMap[event] = event.volume
                        eventCountMap[event] = 0
                        volumeProgressMap[event] = volumeProgressMax
                    }
                }
            }
        }
    }

    private fun preparePlayer(prepared: () -> Unit) {
        sequence?.let {
            // MediaPlayer reads from a file, so the edited sequence is written to a new temp file
            // in cacheDir on every prepare.
            val midFilePath = File.createTempFile(it.toString(), ".mid", cacheDir)
            it.writeMidi(midFilePath)
            mediaPlayer = MediaPlayer()
            mediaPlayer?.setOnCompletionListener {
                listener?.onCompleted(fileType)
            }
            // Returning true marks the error as handled, so MediaPlayer does not also call the
            // completion listener.
            mediaPlayer?.setOnErrorListener { mp, what, extra ->
                listener?.onError(fileType, mp, what, extra)
                true
            }
            mediaPlayer?.setOnPreparedListener {
                // prepared runs on a background thread, not the main thread.
                doAsync {
                    setReady(true)
                    prepared()
                    println(
                        "mediaPlayer " +
                                "setOnPreparedListener " +
                                "type: $fileType, " +
                                "duration: ${mediaPlayer!!.duration}"
                    )
                }
            }
            mediaPlayer?.setDataSource(FileInputStream(midFilePath).fd)
            // All listeners are registered before prepareAsync so the prepared callback cannot be
            // missed.
            mediaPlayer?.prepareAsync()
        }
    }

    /**
     * 清除所有參數並釋放播放器
     */
    fun reset() {
        eventCountMap.clear()
        volumeProgressMap.clear()
        originMap.clear()
        volumeMap.clear()
        speedProgress = 0
        sequence = null
        currentPosition = null
        // timer is lateinit, so this throws if no timer has been assigned yet.
        timer.cancel()
        ready = false
        releaseMediaPlayer()
    }

    fun setLinkedPlayer(player: AbstractMidiPlayer?) {
        linkedPlayer = player
    }

    fun setListener(listener: MidiPlayerListener?) {
        this.listener = listener
    }

    /**
     * 停止音軌播放，並回到開頭。
     */
    private fun stopPlayback() {
        // This rewinds even when paused. onPaused fires only if playback was actually running.
        mediaPlayer?.let {
            it.seekTo(0)
            timer.cancel()
            currentPosition = null
            if (it.isPlaying) {
                it.pause()
                listener?.onPaused(fileType)
            }
        }
    }

    /**
     * 改變音軌播放動作
     * @param messageRequest 訊息請求
     */
    private fun seek(messageRequest: MessageRequest) {
        if (mediaPlayer == null || sequence == null) return
        // ready stays false until the rebuilt player reports it is prepared.
        ready = false
        timer.cancel()
        val wasPlaying = mediaPlayer!!.run {
            if (isPlaying) {
                pause()
                true
            } else {
                false
            }
        }
        // The position is kept as a fraction because the rebuilt file can have a different
        // duration. At 30 s of 120 s the fraction is 0.25, so if the new file runs 80 s, playback
        // resumes at 20 s.
        val current = mediaPlayer!!.currentPosition.toFloat()
        val total = mediaPlayer!!.duration
        val percentageComplete = current / total

        applyRequest(messageRequest)
        releaseMediaPlayer()

        preparePlayer {
            setReady(true)
            val seekProgress =
                    percentageComplete * (mediaPlayer!!.duration).toFloat()
            mediaPlayer!!.seekTo(seekProgress.toInt())
            // The player restarts, and the timer with it, only if it was playing before the seek.
            if (wasPlaying) {
                mediaPlayer!!.start()
                startDelayPlayTimer()
            }
        }
    }

    /**
     * 設定幾部並用
     * @param sequence [MidiFile]
     * @param janke 幾部並用
     */
    private fun setToUnisonCount(sequence: MidiFile, janke: Int) {
        for (track in sequence.trackList) {
            for (event in track.events) {
                when (event) {
                    is ChannelEvent -> {
                        // 1 and -1 shift the stored offset by one, and any other value, including
                        // 0, replaces it. The value is always rebuilt from the recorded original:
                        // an original of 60 with offset 2 becomes 62, however many steps led
                        // there.
                        when (janke) {
                            1 -> {
                                // Events with no recorded count are left unchanged.
                                eventCountMap[event]?.let { count ->
                                    eventCountMap[event] = count + 1
                                    originMap[event]?.let { value ->
                                        event.setValue(value + eventCountMap[event]!!)
                                    }
                                }
                            }
                            -1 -> {
                                eventCountMap[event]?.let { count ->
                                    eventCountMap[event] = count - 1
                                    originMap[event]?.let { value ->
                                        event.setValue(value + eventCountMap[event]!!)
                                    }
                                }
                            }
                            else -> {
                                eventCountMap[event] = janke
                                originMap[event]?.let { value ->
                                    event.setValue(value + janke)
                                }
                            }
                        }
                    }
                    is ControllerEvent -> {
                        when (janke) {
                            1 -> {
                                eventCountMap[event]?.let { count ->
                                    eventCountMap[event] = count + 1
                                    originMap[event]?.let { value ->
                                        event.setValue(value + eventCountMap[event]!!)
                                    }
                                }
                            }
                            -1 -> {
                                eventCountMap[event]?.let { count ->
                                    eventCountMap[event] = count - 1
                                    originMap[event]?.let { value ->
                                        event.setValue(value + eventCountMap[event]!!)
                                    }
                                }
                            }
                            else -> {
                                eventCountMap[event] = janke
                                originMap[event]?.let { value ->
                                    event.setValue(value + janke)
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 設定音量大小
     * @param sequence [MidiFile]
     * @param volume 音量大小
     */
    private fun applyVolumeLevel(sequence: MidiFile, volume: Int) {
        val trackList = sequence.trackList
        if (trackList.size > 1) {
            // 只調整第二個音軌的事件音量
            val track = trackList[1]
            for (event in track.events) {
                when (event) {
                    is ChannelEvent -> {
                        run {
                            // Only events recorded by initEventMaps take the new percentage.
                            if (volumeProgressMap[event] != null) {
                                volumeProgressMap[event] = volume
                            }
                            // volume is a percentage of the recorded original, and the result is
                            // clamped to the MIDI range 0–127. An original of 100 at 150 gives
                            // 150, which is stored as 127. Both maps are filled together in
                            // initEventMaps, so the !! below holds for any event found here.
                            volumeMap[event]?.let { value ->
                                var volume = (value * (volumeProgressMap[event]!! / 100f)).toInt()
                                if (volume > 127) {
                                    volume = 127
                                } else if (volume < 0) {
                                    volume = 0
                                }
                                event.setVolume(volume)
                            }
                        }
                    }
                    is ControllerEvent -> {
                        run {
                            if (volumeProgressMap[event] != null) {
                                volumeProgressMap[event] = volume
                            }
                            volumeMap[event]?.let { value ->
                                var volume = (value * (volumeProgressMap[event]!! / 100f)).toInt()
                                if (volume > 127) {
                                    volume = 127
                                } else if (volume < 0) {
                                    volume = 0
                                }
                                event.setVolume(volume)
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 設定樂器
     * @param sequence [MidiFile]
     * @param instrument 樂器代號
     */
    private fun setProgramForAllTracks(sequence: MidiFile, instrument: Int) {
        sequence.trackList.forEachIndexed { _, track ->
            var events = track.events
            if (events.last() is EndOfTrackEvent) {
                track.removeEvent(events.last())
                events = track.events
            }
            // Program changes are collected first and removed afterwards so the track is not
            // modified while its events are iterated. Each track ends up with only the program
            // change added below.
            val programChangeEvents = ArrayList<MidiEvent>()
            for (event in events) {
                when (event) {
                    is ProgramChange -> {
                        programChangeEvents.add(event)
                    }
                }
            }
            for (event in programChangeEvents) {
                track.removeEvent(event)
            }
            track.addEvent(ProgramChange(0, 0, instrument))
            // sortEvents restores time order after the append.
            track.sortEvents()
        }
    }

    /**
     * 設定拍速
     * @param sequence [MidiFile]
     * @param value 拍速
     */
    private fun adjustTempo(sequence: MidiFile, value: Int) {
        for (track in sequence.trackList) {
            for (event in track.events) {
                when (event) {
                    is TempoEvent -> {
                        // Values 1 and -1 move speedProgress by one step, and any other value sets
                        // it directly. Tempo becomes originTempo * (1 + speedProgress / 10), so
                        // progress 3 gives 1.3x and -5 gives 0.5x.
                        when (value) {
                            1 -> {
                                // The ceiling of 10 caps tempo at twice the original.
                                if (++speedProgress > speedProgressMax) {
                                    speedProgress = speedProgressMax
                                }
                                originTempo?.let { tempo ->
                                    (event as TempoEvent).setTempoScale(tempo * (speedProgress / speedProgressMax.toFloat() + 1))
                                }
                            }
                            -1 -> {
                                // The floor is -9, not -10, so the scale never reaches zero. At -9
                                // the tempo is 0.1x the original.
                                if (--speedProgress <= -speedProgressMax) {
                                    speedProgress = -speedProgressMax + 1
                                }
                                originTempo?.let { tempo ->
                                    (event as TempoEvent).setTempoScale(tempo * (speedProgress / speedProgressMax.toFloat() + 1))
                                }
                            }
                            else -> {
                                speedProgress = value
                                originTempo?.let { tempo ->
                                    (event as TempoEvent).setTempoScale(tempo * (speedProgress / speedProgressMax.toFloat() + 1))
                                }
                            }
                        }
                    }
                }
            }
        }
    }

}
