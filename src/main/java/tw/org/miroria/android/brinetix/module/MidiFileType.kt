package tw.org.miroria.android.brinetix.module

/**
 * One part of a hymn; its asset is the file name followed by suffixName.
 */
enum class MidiFileType(val suffixName: String) {
    PRELUDE("_prelude.mid"),
    MAIN("_main.mid"),
    DEPUTY("_deputy.mid"),
    COMBINE("_combine.mid"),
    S1("_s1.mid"),
    S2("_s2.mid"),
    S3("_s3.mid"),
    S4("_s4.mid"),
    OVERTRUE("_overtrue.mid")
}
