/*
 * Routes allow to setState(true) and disallow to setState(false), so subclasses implement only
 * setState.
 */
package net.quaritor.mobicontrol.featurecontrol.feature.sidekeysetting

import net.quaritor.mobicontrol.featurecontrol.BooleanFeatureManager

abstract class SideKeySettingsFeatureManager : BooleanFeatureManager {

    override fun allow() {
        setState(true)
    }

    override fun disallow() {
        setState(false)
    }

    protected abstract fun setState(enabled: Boolean)
}
