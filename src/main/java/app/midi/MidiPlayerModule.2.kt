package app.midi

import app.midi.handler.MediaPlaybackHandler
import app.midi.info.MidiFileInfo
import org.jetbrains.anko.doAsync
import tw.org.miroria.android.brinetix.module.MidiFileType
import tw.org.miroria.android.brinetix.module.PlayModeType

/**
 * Holds one player and one handler slot per part of a hymn: main, deputy, combine, overture and s1
 * to s4. Every part is started through preludeHandler.handleToggle. The parentPlayer links are set
 * on the individual handlers.
 */
class MidiPlayerModule {
    private var combinePlayer: MidiFileInfo? = null
    private var deputyHandler: MediaPlaybackHandler? = null
    private var deputyPlayer: MidiFileInfo? = null
    private var mainHandler: MediaPlaybackHandler? = null
    private var mainPlayer: MidiFileInfo? = null
    private var overtureHandler: MediaPlaybackHandler? = null
    private var overturePlayer: MidiFileInfo? = null
    private var preludeHandler: MediaPlaybackHandler? = null
    private var s1Handler: MediaPlaybackHandler? = null
    private var s1Player: MidiFileInfo? = null
    private var s2Handler: MediaPlaybackHandler? = null
    private var s2Player: MidiFileInfo? = null
    private var s3Handler: MediaPlaybackHandler? = null
    private var s3Player: MidiFileInfo? = null
    private var s4Handler: MediaPlaybackHandler? = null
    private var s4Player: MidiFileInfo? = null

    /**
     * When true, onLoop follows every onPlaybackEnd issued from onPlayerCompletion.
     */
    var isEnabled: Boolean = false
    /**
     * Number of completed parts counted in the current run. It is compared against serialCount,
     * and many branches below treat specific values as positions in a hymn's part order.
     */
    var completePlayerCount: Int = 0
    /**
     * Set to "deputyFirst" when the deputy opens an s317, s614 or s801 hymn. The DEPUTY branch
     * reads it and clears it.
     */
    var startTag: String = ""
    var preludeTag: String = ""
    var listener: Listener? = null
    /**
     * Read and written only for s340, to tell a main pass from a deputy pass.
     */
    var listKey: String = "main"
    var overtureTag: String = ""
    var fileName: String = ""
    /**
     * Must be assigned before the first onPlayerCompletion call. It is read on every completion,
     * and reading it unassigned throws.
     */
    lateinit var playerConfig: PlayerConfig
    /**
     * Target count for one run. Once completePlayerCount reaches it, playback ends.
     */
    var serialCount: Int = 1

    /**
     * Zeroes the counter as well as stopping, so the next run starts from the first part.
     */
    fun stopPlayback() {
        completePlayerCount = 0
        preludeHandler?.stop()
    }

    /**
     * Counts the finished part and starts the part that follows it for the current hymn.
     */
    fun onPlayerCompletion(type: MidiFileType) {
        var tag: String? = null

        // The whole handler runs on a background thread through doAsync, so every field read or
        // written below is touched off the caller's thread. The first when only updates the
        // counter; the second picks the next part after the end check has seen the new count.
        doAsync {
            when (type) {
                // An overture completion is never counted. The part that follows is chosen in the
                // second when.
                MidiFileType.OVERTRUE -> {
                    if (mainPlayer != null) {
                    }
                }

                // A MAIN completion adds to the counter only when there is no deputy, or for s340.
                // Otherwise DEPUTY completions do the counting. s926 never counts MAIN here, and
                // s839 skips the increment once the count is 3.
                MidiFileType.MAIN -> {
                    if (deputyPlayer == null) {
                        if (fileName.contains("s839") && completePlayerCount == 3) {
                            // tag is local to this call and is read only by the s839 branch below.
                            // It marks the completion at count 3 that hands over to s1 instead of
                            // replaying main.
                            tag = "last"
                        } else if (!fileName.contains("s926") && mainPlayer != null) {
                            completePlayerCount++
                        }
                    } else if (fileName.contains("s340")) {
                        listKey = "main"

                        if (mainPlayer != null) {
                            completePlayerCount++
                        }

                        if (listKey == "main" && completePlayerCount == 2) {
                            listKey = "deputy"
                            completePlayerCount = 1
                        }

                        if (listKey == "main" && completePlayerCount == 4) {
                            listKey = "deputy"
                            completePlayerCount = 3
                        }

                        if (listKey == "main" && completePlayerCount == 6) {
                            listKey = "deputy"
                            completePlayerCount = 5
                        }
                    }
                }

                MidiFileType.DEPUTY -> completePlayerCount++

                MidiFileType.COMBINE -> completePlayerCount++

                MidiFileType.S1 -> {
                    if (!fileName.contains("s601") && !fileName.contains("s873")) {
                        completePlayerCount++
                    }
                }

                // S2 completions for s308, s336 and s873 are not counted.
                MidiFileType.S2 -> {
                    if (!fileName.contains("s308") && !fileName.contains("s336") && !fileName.contains("s873")) {
                        completePlayerCount++
                    }
                }

                // S3 completions for s341, s833 and s873 are not counted.
                MidiFileType.S3 -> {
                    if (!fileName.contains("s341") && !fileName.contains("s833") && !fileName.contains("s873")) {
                        completePlayerCount++
                    }
                }

                // S4 is always counted, and the second when starts nothing after it. An S4
                // completion either ends the run or leaves playback idle.
                MidiFileType.S4 -> completePlayerCount++

                else -> {
                }
            }

            // This check comes after counting but before the end check. In LOOP_DEPUTY mode with a
            // deputy loaded, every completion replays the deputy, so onPlaybackEnd is never
            // reached from here.
            if (playerConfig.playMode == PlayModeType.LOOP_DEPUTY && deputyPlayer != null) {
                preludeHandler?.handleToggle(deputyPlayer!!)
                return@doAsync
            }

            // serialCount is the number of counted completions that makes up one full run. With
            // the default of 1, the first counted completion ends playback. onLoop fires only
            // after onPlaybackEnd and only when isEnabled is true.
            if (completePlayerCount >= serialCount) {
                completePlayerCount = 0
                stopPlayback()

                listener?.onPlaybackEnd()

                if (isEnabled) {
                    listener?.onLoop()
                }
                return@doAsync
            }

            when (type) {
                MidiFileType.OVERTRUE -> {
                    overtureHandler?.parentPlayer = mainHandler

                    if (mainPlayer != null) {
                        preludeHandler?.handleToggle(mainPlayer!!)
                    }
                }

                MidiFileType.MAIN -> {
                    // These lists match only when fileName equals an entry exactly. The contains
                    // checks elsewhere match any name that holds the code.
                    if (fileName in arrayOf("s317", "s614", "s801")) {
                        // A count of 0 means this is the opening pass, so the deputy goes first
                        // and startTag records that. Any later count goes back to main.
                        if (completePlayerCount == 0) {
                            startTag = "deputyFirst"

                            preludeHandler?.parentPlayer = deputyHandler

                            if (deputyPlayer != null && deputyPlayer != null) {
                                preludeHandler?.handleToggle(deputyPlayer!!)
                            }
                        } else {
                            startTag = ""

                            preludeHandler?.parentPlayer = null
                            preludeHandler?.parentPlayer = mainHandler

                            if (mainPlayer != null) {
                                preludeHandler?.handleToggle(mainPlayer!!)
                            }
                        }
                    } else if (deputyPlayer == null) {
                        // Reached only when there is no deputy. For s839, s1 is played once the
                        // count reaches 3 and tag is "last". Otherwise main repeats.
                        if (fileName.contains("s839")) {
                            if (completePlayerCount == 3 && tag == "last") {
                                if (s1Player != null) {
                                    mainHandler?.parentPlayer = s1Handler

                                    if (s1Player != null) {
                                        preludeHandler?.handleToggle(s1Player!!)
                                    }
                                }
                            } else if (mainPlayer != null) {
                                preludeHandler?.handleToggle(mainPlayer!!)
                            }
                        } else if (mainPlayer != null) {
                            preludeHandler?.handleToggle(mainPlayer!!)
                        }
                    } else if (fileName in arrayOf("s258", "s621", "s860", "s876")) {
                        // Main and deputy alternate, and only DEPUTY completions are counted. The
                        // last main pass ends playback without a deputy. With serialCount 3: main,
                        // deputy (1), main, deputy (2), then main finishes with 2 < 2 false, so
                        // playback ends.
                        if (completePlayerCount < serialCount - 1) {
                            if (deputyPlayer != null) {
                                preludeHandler?.handleToggle(deputyPlayer!!)
                            }
                        } else {
                            stopPlayback()

                            listener?.onPlaybackEnd()

                            if (isEnabled) {
                                listener?.onLoop()
                            }
                        }
                    } else if (fileName.contains("s340")) {
                        if (listKey == "main") {
                            if (completePlayerCount != 2 && completePlayerCount != 4 && completePlayerCount != 6) {
                                mainHandler?.parentPlayer = mainHandler

                                if (mainPlayer != null && mainPlayer != null) {
                                    preludeHandler?.handleToggle(mainPlayer!!)
                                }
                            } else {
                                mainHandler?.parentPlayer = deputyHandler

                                if (deputyPlayer != null && deputyPlayer != null) {
                                    preludeHandler?.handleToggle(deputyPlayer!!)
                                }
                            }
                        } else if (completePlayerCount != 1 && completePlayerCount != 3 && completePlayerCount != 5) {
                            mainHandler?.parentPlayer = mainHandler

                            if (mainPlayer != null && mainPlayer != null) {
                                preludeHandler?.handleToggle(mainPlayer!!)
                            }
                        } else {
                            mainHandler?.parentPlayer = deputyHandler

                            if (deputyPlayer != null && deputyPlayer != null) {
                                preludeHandler?.handleToggle(deputyPlayer!!)
                            }
                        }
                    } else if (fileName.contains("s343")) {
                        if (completePlayerCount == 3) {
                            if (s1Handler != null) {
                                mainHandler?.parentPlayer = s1Handler

                                if (s1Player != null) {
                                    preludeHandler?.handleToggle(s1Player!!)
                                }
                            }
                        } else {
                            mainHandler?.parentPlayer = deputyHandler

                            if (deputyPlayer != null && deputyPlayer != null) {
                                preludeHandler?.handleToggle(deputyPlayer!!)
                            }
                        }
                    } else if (fileName.contains("s423")) {
                        if (completePlayerCount == 3) {
                            if (s1Handler != null) {
                                mainHandler?.parentPlayer = s1Handler

                                if (s1Player != null) {
                                    preludeHandler?.handleToggle(s1Player!!)
                                }
                            }
                        } else {
                            mainHandler?.parentPlayer = deputyHandler

                            if (deputyPlayer != null && deputyPlayer != null) {
                                preludeHandler?.handleToggle(deputyPlayer!!)
                            }
                        }
                    } else if (fileName.contains("s461")) {
                        if (completePlayerCount == 3) {
                            if (s1Handler != null) {
                                mainHandler?.parentPlayer = s1Handler

                                if (s1Player != null) {
                                    preludeHandler?.handleToggle(s1Player!!)
                                }
                            }
                        } else {
                            mainHandler?.parentPlayer = deputyHandler

                            if (deputyPlayer != null && deputyPlayer != null) {
                                preludeHandler?.handleToggle(deputyPlayer!!)
                            }
                        }
                    } else if (fileName.contains("s601")) {
                        // For s601, main is always followed by the deputy.
                        if (deputyHandler != null) {
                            mainHandler?.parentPlayer = deputyHandler
                        }

                        if (deputyPlayer != null) {
                            preludeHandler?.handleToggle(deputyPlayer!!)
                        }
                    } else if (fileName.contains("s926")) {
                        // For s926 the deputy follows main while fewer than two parts have been
                        // counted. After that, s1 follows.
                        if (completePlayerCount < 2) {
                            if (deputyHandler != null) {
                                mainHandler?.parentPlayer = deputyHandler
                            }

                            if (deputyPlayer != null) {
                                preludeHandler?.handleToggle(deputyPlayer!!)
                            }
                        } else {
                            if (s1Handler != null) {
                                mainHandler?.parentPlayer = s1Handler
                            }

                            if (s1Player != null) {
                                preludeHandler?.handleToggle(s1Player!!)
                            }
                        }
                    } else if (deputyPlayer != null && deputyPlayer != null) {
                        preludeHandler?.handleToggle(deputyPlayer!!)
                    }
                }

                MidiFileType.DEPUTY -> {
                    if (fileName.contains("s317") || fileName.contains("s614") || fileName.contains("s801")) {
                        if (startTag.contains("deputyFirst")) {
                            // The deputy-first pass was already counted above and the end check
                            // has seen it. Zeroing the counter here means that pass does not add
                            // to the run toward serialCount.
                            completePlayerCount = 0
                            startTag = ""

                            mainHandler?.parentPlayer = null
                            deputyHandler?.parentPlayer = mainHandler
                        } else {
                            mainHandler?.parentPlayer = null
                            deputyHandler?.parentPlayer = mainHandler
                        }
                    }

                    // overtureTag is set only by the s926 prelude branch. The first deputy
                    // completion clears it.
                    if (overtureTag.contains("overtureFirst")) {
                        overtureTag = ""
                    }

                    // For s336, at counts 0 and 2 the deputy is followed by s1. At any other
                    // count, s2 follows.
                    if (fileName.contains("s336")) {
                        println("s336d1,completePlayerCount: $completePlayerCount ")

                        if (completePlayerCount != 0 && completePlayerCount != 2) {
                            println("s336d,completePlayerCount: $completePlayerCount ")

                            if (s2Player != null) {
                                preludeHandler?.handleToggle(s2Player!!)
                            }
                        } else if (s1Player != null) {
                            preludeHandler?.handleToggle(s1Player!!)
                        }
                    } else if (fileName.contains("s601")) {
                        // For s601 the deputy hands over to s1 at a count of 3. Otherwise main
                        // comes back.
                        if (completePlayerCount == 3) {
                            deputyHandler?.parentPlayer = s1Handler

                            if (s1Player != null) {
                                preludeHandler?.handleToggle(s1Player!!)
                            }
                        } else if (mainPlayer != null) {
                            preludeHandler?.handleToggle(mainPlayer!!)
                        }
                    } else if (fileName.contains("847")) {
                        // For names containing 847, the deputy leads to s2 at count 1 and to s1 at
                        // any other count.
                        if (completePlayerCount == 1) {
                            deputyHandler?.parentPlayer = s2Handler

                            if (s2Player != null) {
                                preludeHandler?.handleToggle(s2Player!!)
                            }
                        } else {
                            deputyHandler?.parentPlayer = s1Handler

                            if (s1Player != null) {
                                preludeHandler?.handleToggle(s1Player!!)
                            }
                        }
                    } else if (fileName.contains("s873")) {
                        // For s873 the deputy is followed by s1 at count 1, by s2 at count 2, and
                        // by s1 again at any other count.
                        if (completePlayerCount == 1) {
                            deputyHandler?.parentPlayer = s1Handler

                            if (s1Player != null) {
                                preludeHandler?.handleToggle(s1Player!!)
                            }
                        } else if (completePlayerCount == 2) {
                            deputyHandler?.parentPlayer = s2Handler

                            if (s2Player != null) {
                                preludeHandler?.handleToggle(s2Player!!)
                            }
                        } else {
                            deputyHandler?.parentPlayer = s1Handler

                            if (s1Player != null) {
                                preludeHandler?.handleToggle(s1Player!!)
                            }
                        }
                    } else if (fileName.contains("s876") && completePlayerCount == 2) {
                        deputyHandler?.parentPlayer = s1Handler

                        if (s1Player != null) {
                            preludeHandler?.handleToggle(s1Player!!)
                        }
                    } else if (mainPlayer != null) {
                        preludeHandler?.handleToggle(mainPlayer!!)
                    }
                }

                // A combine part repeats itself until the end check stops it.
                MidiFileType.COMBINE -> {
                    if (combinePlayer != null) {
                        preludeHandler?.handleToggle(combinePlayer!!)
                    }
                }

                MidiFileType.S1 -> {
                    // The listed brinetix always go from s1 to s2. For other brinetix, a follow-up is
                    // chosen only for s601, s873, s824 and s833. Any other name starts nothing
                    // after s1.
                    if (!fileName.contains("s237") && !fileName.contains("s308") && !fileName.contains("s313") &&
                        !fileName.contains("s336") && !fileName.contains("s341") && !fileName.contains("s412") &&
                        !fileName.contains("s513") && !fileName.contains("s628") && !fileName.contains("s847")
                    ) {
                        if (fileName.contains("s601")) {
                            deputyHandler?.parentPlayer = null
                            s1Handler?.parentPlayer = deputyHandler

                            if (deputyPlayer != null) {
                                preludeHandler?.handleToggle(deputyPlayer!!)
                            }
                        } else if (fileName.contains("s873")) {
                            s1Handler?.parentPlayer = null
                            s1Handler?.parentPlayer = deputyHandler

                            if (deputyPlayer != null) {
                                preludeHandler?.handleToggle(deputyPlayer!!)
                            }
                        } else if (fileName.contains("s824")) {
                            // For s824, s1 repeats while the count is under 2, then s2 takes over.
                            if (completePlayerCount < 2) {
                                if (s1Player != null) {
                                    preludeHandler?.handleToggle(s1Player!!)
                                }
                            } else {
                                s1Handler?.parentPlayer = s2Handler

                                if (s2Player != null) {
                                    preludeHandler?.handleToggle(s2Player!!)
                                }
                            }
                        } else if (fileName.contains("s833") && completePlayerCount == 1 && s2Player != null) {
                            preludeHandler?.handleToggle(s2Player!!)
                        }
                    } else {
                        s1Handler?.parentPlayer = s2Handler

                        if (s2Player != null) {
                            preludeHandler?.handleToggle(s2Player!!)
                        }
                    }
                }

                MidiFileType.S2 -> {
                    println("s2 onPlayerCompletion type: $type, completePlayerCount: $completePlayerCount")

                    // S2 completions are not counted for s308, but S1 and S3 completions are.
                    // After S1, s2 finishes at count 1 and goes to s3. The S3 completion raises
                    // the count to 2 and sends play back to s2, which then goes on to s4.
                    if (fileName.contains("s308")) {
                        if (completePlayerCount == 1) {
                            if (s3Player != null) {
                                s2Handler?.parentPlayer = s3Handler
                            }

                            if (s3Player != null) {
                                preludeHandler?.handleToggle(s3Player!!)
                            }
                        }

                        if (completePlayerCount > 1) {
                            if (s4Player != null) {
                                s2Handler?.parentPlayer = s4Handler
                            }

                            if (s4Player != null) {
                                preludeHandler?.handleToggle(s4Player!!)
                            }
                        }
                    }

                    // For s336, s2 returns to the deputy.
                    if (fileName.contains("s336") && deputyPlayer != null) {
                        preludeHandler?.handleToggle(deputyPlayer!!)
                    }

                    // For s341, s628 and s824, s2 is followed by s3.
                    if ((fileName.contains("s341") || fileName.contains("s628") || fileName.contains("s824")) && s3Player != null) {
                        preludeHandler?.handleToggle(s3Player!!)
                    }

                    // For s847, s2 hands back to s1.
                    if (fileName.contains("s847") && s1Player != null) {
                        preludeHandler?.handleToggle(s1Player!!)
                    }

                    if (fileName.contains("s873")) {
                        deputyHandler?.parentPlayer = null
                        s2Handler?.parentPlayer = deputyHandler

                        if (deputyPlayer != null) {
                            preludeHandler?.handleToggle(deputyPlayer!!)
                        }
                    }

                    // For s412, s2 starts no part. It only links its handler back to s1's.
                    if (fileName.contains("s412")) {
                        println("s2 over onPlayerCompletion type: $type, completePlayerCount: $completePlayerCount")

                        s2Handler?.parentPlayer = s1Handler
                    }

                    // For s833, s2 goes back to s1 only at count 2.
                    if (fileName.contains("s833") && completePlayerCount == 2 && s1Player != null) {
                        preludeHandler?.handleToggle(s1Player!!)
                    }
                }

                MidiFileType.S3 -> {
                    // For s308, s3 returns to s2.
                    if (fileName.contains("s308") && s2Player != null) {
                        preludeHandler?.handleToggle(s2Player!!)
                    }

                    // For s341, s3 returns to the deputy.
                    if (fileName.contains("s341") && deputyPlayer != null) {
                        preludeHandler?.handleToggle(deputyPlayer!!)
                    }

                    // For s873, s3 returns to the deputy.
                    if (fileName.contains("s873")) {
                        s3Handler?.parentPlayer = deputyHandler

                        if (deputyPlayer != null) {
                            preludeHandler?.handleToggle(deputyPlayer!!)
                        }
                    }
                }

                // A prelude completion picks the first part of the hymn. Without a combine player
                // the choice depends on fileName and the counter. With one, the combine part
                // follows.
                MidiFileType.PRELUDE -> {
                    if (combinePlayer == null) {
                        if (fileName in arrayOf("s317", "s614", "s801")) {
                            if (completePlayerCount == 0) {
                                startTag = "deputyFirst"

                                preludeHandler?.parentPlayer = deputyHandler

                                if (deputyPlayer != null && deputyPlayer != null) {
                                    preludeHandler?.handleToggle(deputyPlayer!!)
                                }
                            } else {
                                startTag = ""

                                preludeHandler?.parentPlayer = null
                                preludeHandler?.parentPlayer = mainHandler

                                if (mainPlayer != null) {
                                    preludeHandler?.handleToggle(mainPlayer!!)
                                }
                            }
                        } else if (fileName.contains("s926")) {
                            // For s926 at count 0, the overture plays first and overtureTag marks
                            // it.
                            if (completePlayerCount == 0 && preludeTag.contains("")) {
                                overtureTag = "overtureFirst"

                                preludeHandler?.parentPlayer = overtureHandler

                                if (overturePlayer != null) {
                                    preludeHandler?.handleToggle(overturePlayer!!)
                                }
                            } else if (mainPlayer != null) {
                                preludeHandler?.handleToggle(mainPlayer!!)
                            }
                        } else if (!fileName.contains("s237") && !fileName.contains("s308") && !fileName.contains("s313")) {
                            if (fileName.contains("s336")) {
                                // For s336, counts 0 and 2 lead to s1, and any other count leads
                                // to s2.
                                if (completePlayerCount != 0 && completePlayerCount != 2) {
                                    preludeHandler?.parentPlayer = s2Handler

                                    if (s2Player != null) {
                                        preludeHandler?.handleToggle(s2Player!!)
                                    }
                                } else {
                                    preludeHandler?.parentPlayer = s1Handler

                                    if (s1Player != null) {
                                        preludeHandler?.handleToggle(s1Player!!)
                                    }
                                }
                            } else if (!fileName.contains("s341") && !fileName.contains("s628")) {
                                if (!fileName.contains("s412") && !fileName.contains("s513")) {
                                    if (fileName.contains("s824")) {
                                        // For s824, counts 0 and 1 lead to s1, and any other count
                                        // leads to s2.
                                        if (completePlayerCount != 0 && completePlayerCount != 1) {
                                            preludeHandler?.parentPlayer = s2Handler

                                            if (s2Player != null) {
                                                preludeHandler?.handleToggle(s2Player!!)
                                            }
                                        } else {
                                            preludeHandler?.parentPlayer = s1Handler

                                            if (s1Player != null) {
                                                preludeHandler?.handleToggle(s1Player!!)
                                            }
                                        }
                                    } else if (fileName.contains("s833")) {
                                        // For s833, counts 0 and 2 lead to s1, and any other count
                                        // leads to s2.
                                        if (completePlayerCount != 0 && completePlayerCount != 2) {
                                            preludeHandler?.parentPlayer = s2Handler

                                            if (s2Player != null) {
                                                preludeHandler?.handleToggle(s2Player!!)
                                            }
                                        } else {
                                            preludeHandler?.parentPlayer = s1Handler

                                            if (s1Player != null) {
                                                preludeHandler?.handleToggle(s1Player!!)
                                            }
                                        }
                                    } else if (fileName.contains("s847")) {
                                        // For s847, counts 0 and 2 lead to s1, and any other count
                                        // leads to s2.
                                        if (completePlayerCount != 0 && completePlayerCount != 2) {
                                            preludeHandler?.parentPlayer = s2Handler

                                            if (s2Player != null) {
                                                preludeHandler?.handleToggle(s2Player!!)
                                            }
                                        } else {
                                            preludeHandler?.parentPlayer = s1Handler

                                            if (s1Player != null) {
                                                preludeHandler?.handleToggle(s1Player!!)
                                            }
                                        }
                                    } else if (fileName.contains("s873")) {
                                        // For s873, the prelude leads to s2 only at count 2.
                                        // Otherwise s1 follows.
                                        if (completePlayerCount == 2) {
                                            preludeHandler?.parentPlayer = s2Handler

                                            if (s2Player != null) {
                                                preludeHandler?.handleToggle(s2Player!!)
                                            }
                                        } else {
                                            preludeHandler?.parentPlayer = s1Handler

                                            if (s1Player != null) {
                                                preludeHandler?.handleToggle(s1Player!!)
                                            }
                                        }
                                    } else if (mainPlayer != null) {
                                        preludeHandler?.handleToggle(mainPlayer!!)
                                    }
                                } else if (completePlayerCount == 0) {
                                    preludeHandler?.parentPlayer = s1Handler

                                    if (s1Player != null) {
                                        preludeHandler?.handleToggle(s1Player!!)
                                    }
                                } else {
                                    preludeHandler?.parentPlayer = s2Handler

                                    if (s2Player != null) {
                                        preludeHandler?.handleToggle(s2Player!!)
                                    }
                                }
                            } else if (completePlayerCount == 0) {
                                preludeHandler?.parentPlayer = s1Handler

                                if (s1Player != null) {
                                    preludeHandler?.handleToggle(s1Player!!)
                                }
                            } else if (completePlayerCount == 1) {
                                preludeHandler?.parentPlayer = s2Handler

                                if (s2Player != null) {
                                    preludeHandler?.handleToggle(s2Player!!)
                                }
                            } else {
                                preludeHandler?.parentPlayer = s3Handler

                                if (s3Player != null) {
                                    preludeHandler?.handleToggle(s3Player!!)
                                }
                            }
                        } else {
                            // s237, s308 and s313 always open with s1 after the prelude.
                            preludeHandler?.parentPlayer = s1Handler

                            if (s1Player != null) {
                                preludeHandler?.handleToggle(s1Player!!)
                            }
                        }
                    } else if (combinePlayer != null) {
                        preludeHandler?.handleToggle(combinePlayer!!)
                    }
                }

                else -> {
                }
            }
        }
    }
}
