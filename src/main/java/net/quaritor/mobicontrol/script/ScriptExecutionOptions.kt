package net.quaritor.mobicontrol.script

/**
 * Script execution options.
 *
 * scriptResultHandler ScriptResultHandler to be notified on results, default value is [NoopScriptResultHandler].
 * recorder Recorder to store executed commands, `null` by default.
 * sourceName Name of the script source, "UserScript" by default.
 * isServerWaitingForReply `true` if MobiControl Server is waiting for script results, `false` otherwise.
 */
class ScriptExecutionOptions(val scriptResultHandler: ScriptResultHandler = NoopScriptResultHandler.INSTANCE,
                             val recorder: ExecutionRecorder? = null,
                             val sourceName: String = "UserScript",
                             val isServerWaitingForReply: Boolean = false,
                             val isAvoidPackageInstallation: Boolean = false,
                             val isFailIfAnyCommandFailed: Boolean = false
) {

    /**
     * Each with-method returns this same builder for chaining. isFailIfAnyCommandFailed has no
     * with-method and is set through its property.
     */
    data class Builder(
            var scriptResultHandler: ScriptResultHandler = NoopScriptResultHandler.INSTANCE,
            var recorder: ExecutionRecorder? = null,
            var sourceName: String = "UserScript",
            var isServerWaitingForReply: Boolean = false,
            var isAvoidPackageInstallation: Boolean = false,
            var isFailIfAnyCommandFailed: Boolean = false
    ) {

        fun withScriptResultHandler(scriptResultHandler: ScriptResultHandler) = apply { this.scriptResultHandler = scriptResultHandler }
        fun withRecorder(recorder: ExecutionRecorder?) = apply { this.recorder = recorder }
        fun withSourceName(sourceName: String) = apply { this.sourceName = sourceName }
        fun withServerWaitingForReply(isServerWaitingForReply: Boolean) = apply { this.isServerWaitingForReply = isServerWaitingForReply }
        fun withAvoidPackageInstallation(isAvoidPackageInstallation: Boolean) = apply { this.isAvoidPackageInstallation = isAvoidPackageInstallation }
        /**
         * Arguments are positional, so their order must match the constructor's parameter order.
         */
        fun build() = ScriptExecutionOptions(scriptResultHandler, recorder, sourceName, isServerWaitingForReply, isAvoidPackageInstallation, isFailIfAnyCommandFailed)

    }

    companion object {
        /**
         * One shared instance. All its properties are val, so it cannot be changed after creation.
         */
        @JvmField
        val DEFAULT_OPTIONS = ScriptExecutionOptions()
    }

}
