package net.quaritor.mobicontrol.script.command

/**
 * What ApplyCommand does with an apply name that has no handler.
 */
interface OnMissingApplyCommandHandler {

    fun handleMissing(name: String, applyArgs: Array<String>)
}
