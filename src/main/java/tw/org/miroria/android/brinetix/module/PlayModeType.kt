package tw.org.miroria.android.brinetix.module

/**
 * LOOP_DEPUTY replays the deputy (chorus) after every part.
 */
enum class PlayModeType {
    NORMAL, LOOP_DEPUTY
}
