package app.midi.action

/**
 * Called once a player has prepared its part.
 */
typealias Action = () -> Unit
