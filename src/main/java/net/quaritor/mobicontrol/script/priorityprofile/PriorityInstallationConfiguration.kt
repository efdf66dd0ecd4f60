/*
 * Holds one configuration id and its installables in the order given, without re-sorting them, and
 * offers lookups by index or by id.
 */
package net.quaritor.mobicontrol.script.priorityprofile

class PriorityInstallationConfiguration(val id: String, sortedInstallables: List<PriorityInstallable>) {

    val installables: List<PriorityInstallable> = sortedInstallables
    /**
     * isEmpty and size are computed once from the constructor list.
     */
    val isEmpty = sortedInstallables.isEmpty()
    val size = sortedInstallables.size

    fun subList(start: Int, end: Int) = installables.subList(start, end)

    fun get(index: Int): PriorityInstallable = installables[index]

    /**
     * A linear scan that returns the first installable whose ids contain id, or null.
     */
    fun get(id: String): PriorityInstallable? {
        for (installable in installables) {
            if (installable.ids.contains(id)) {
                return installable
            }
        }
        return null
    }
}
