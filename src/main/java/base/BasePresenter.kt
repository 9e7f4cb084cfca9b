package base

/**
 * Lifecycle calls a screen passes on to its presenter; a presenter overrides those it needs.
 */
open class BasePresenter {
    open fun onStart() {}
    open fun onPause() {}
    open fun onResume() {}
    open fun onDestroy() {}
}
