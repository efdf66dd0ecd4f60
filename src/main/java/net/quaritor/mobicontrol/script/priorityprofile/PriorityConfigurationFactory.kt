package net.quaritor.mobicontrol.script.priorityprofile

import com.google.gson.JsonParser
import com.google.gson.JsonSyntaxException
import com.google.inject.Inject
import net.quaritor.mobicontrol.installconfig.InstallationType
import net.quaritor.mobicontrol.packager.PackageDescriptorStorage
import net.quaritor.mobicontrol.preconditions.Preconditions
import net.quaritor.mobicontrol.script.RecordModeStorage
import net.quaritor.mobicontrol.script.ScriptCommandException
import org.slf4j.Logger
import org.slf4j.LoggerFactory

class PriorityConfigurationFactory @Inject constructor(
    private val recordModeStorage: RecordModeStorage,
    private val packageDescriptorStorage: PackageDescriptorStorage,
    private val priorityInstallableFactory: PriorityInstallableFactory,
    private val priorityConfigurationStorage: PriorityConfigurationStorage
) {

    fun getStoredConfiguration(): Result<PriorityInstallationConfiguration?> {
        val currentConfiguration = priorityConfigurationStorage.currentConfigurationId
        if (currentConfiguration != null) {
            // Stored installation statuses are copied onto the freshly built installables by id;
            // ids with no stored status keep the state they were built with.
            val configurationDetailRes = fetchConfigurationDetails(currentConfiguration).onSuccess { configuration ->
                configuration.installables.forEach { priorityInstallable ->
                    priorityInstallable.ids.forEach { id ->
                        priorityConfigurationStorage.fetchInstallationStatus(id)?.run {
                            priorityInstallable.updateInstallationStatus(id, this)
                        }
                    }
                }
            }.onFailure { e: Throwable ->
                Result.failure<Any>(e)
            }

            // onSuccess and onFailure return their receiver, so this is the fetch result
            // unchanged, whether success or failure.
            return configurationDetailRes
        }
        // Having no current configuration id is a success with null, not a failure.
        return Result.success(null)
    }

    fun fetchConfigurationDetails(configurationId: String): Result<PriorityInstallationConfiguration> {
        // A failure to read the installables is passed on as the same failure.
        recordModeStorage.fetchRecordById(configurationId)?.let { blob ->
            return extractPriorityInstallables(blob)
                .map { installables -> PriorityInstallationConfiguration(configurationId, installables) }

        } ?: run {
            // A missing record yields a failure Result rather than a thrown exception.
            return Result.failure(ScriptCommandException("Configuration Record : $configurationId not present"))
        }
    }

    /**
     * Retrieves a list of {@link PriorityInstallable} from a json config string.
     *
     *
     * This method returns a failure on config errors, for example:
     * 1. If some payload record is not present in record storage.
     * 2. If a blockedBy index is out of range or refers to an entry with a larger priority.
     * 3. If blockedBy entries and package dependencies form a cycle.
     *
     * @param blob the json config string.
     * @return a list of installables where the dependencies of each installable come before it in the list.
     */
    private fun extractPriorityInstallables(blob: String): Result<List<PriorityInstallable>> {
        return try {
            // asJsonArray and asJsonObject throw IllegalStateException when the JSON has the wrong
            // shape; that is caught below.
            val jsonArray = JsonParser.parseString(blob).asJsonArray
            val installableDataList = mutableListOf<PriorityInstallableData>()

            jsonArray.forEach {
                // build an array of PriorityInstallableData meanwhile validating dependency record ID in payload are in storage.
                val installableData = priorityInstallableFactory.getInstallableData(it.asJsonObject)
                if (installableData.type == InstallationType.PAYLOAD) {
                    // Payload records are checked as they are parsed; the first missing one aborts
                    // the whole configuration.
                    installableData.recordId?.let { recordId -> validateRecordPresentInStorage(recordId) }
                }
                installableDataList.add(installableData)
            }

            // Must run before computeBlockedByMap, which indexes the list directly; a bad index
            // there would throw IndexOutOfBoundsException, which the catches below do not turn
            // into a failure Result.
            validateBlockedByIndices(installableDataList)
            val blockedByMap = computeBlockedByMap(installableDataList)
            // Runs before the sort because dependsOn in the comparator recurses through
            // blockedByMap and would never return on a cycle.
            validateBlockedByNoCycle(blockedByMap, blob)
            val orderedInstallableDataList = installableDataList.sortedWith(InstallableDataComparator(blockedByMap))
            // buildInstallables relies on this order: every dependency must already be built when
            // its dependent is reached.
            val installables = buildInstallables(blockedByMap, orderedInstallableDataList)
            LOGGER.debug("installables: {}", installables.map { entry -> entry.data })
            Result.success(installables)

        } catch (e: JsonSyntaxException) {
            Result.failure(ScriptCommandException(e))
        } catch (e: IllegalStateException) {
            Result.failure(ScriptCommandException(e))
        } catch (e: ScriptCommandException) {
            Result.failure(e)
        }
    }

    /**
     * Builds each installable with dependencies in order.
     *
     * @param blockedByMap map with installable data as key and the set of its dependencies as value.
     * @param installablesDataList a list of installable.
     * @return a list of installables where the dependencies of each installable come before it in the list.
     */
    private fun buildInstallables(
        blockedByMap: Map<PriorityInstallableData, Set<PriorityInstallableData>>,
        installablesDataList: List<PriorityInstallableData>
    ): List<PriorityInstallable> {
        // maintain a reference to refer the full installable metadata objects later.
        val installableByName = mutableMapOf<PriorityInstallableData, PriorityInstallable>()
        val installables = installablesDataList.map { installableData ->
            val blockedBy = blockedByMap[installableData]?.let {
                it.mapNotNull { blockedByData ->
                    if (installableByName[blockedByData] == null) {
                        // The sort places every dependency before its dependent, so reaching this
                        // means that ordering did not hold.
                        Preconditions.fail("Dependency for entry $installableData must be already defined before it: $blockedByData")
                    }
                    installableByName[blockedByData]
                }.toSet()
            } ?: setOf()

            // Any type other than PACKAGE becomes a payload.
            val installable = when (installableData.type) {
                InstallationType.PACKAGE -> PriorityPackage(installableData, blockedBy)
                else -> PriorityPayload(installableData, blockedBy)
            }
            installableByName[installableData] = installable
            installable
        }
        return installables
    }

    /**
     * Computes the dependencies of each installable, both the blockedBy entries and the ones implied by package dependencies.
     *
     * @param installablesDataList a list of installable data.
     * @return a map with installable as key and the set of its dependency as the value.
     */
    private fun computeBlockedByMap(
        installablesDataList: List<PriorityInstallableData>
    ): Map<PriorityInstallableData, Set<PriorityInstallableData>> {
        val blockedByMap = mutableMapOf<PriorityInstallableData, Set<PriorityInstallableData>>()

        // build a map with installable name as key for packages so it can be used to quick find InstallableData based on name.
        val installablesWithNames = installablesDataList.filter { it.type == InstallationType.PACKAGE }
        val installableNameToInstallableDataMap = mutableMapOf<String, PriorityInstallableData>()
        // If two packages share the same first id, the later one wins.
        installablesWithNames.map { installableData ->
            installableNameToInstallableDataMap[installableData.ids.first()] = installableData
        }
        installablesDataList.forEach { installableData ->
            val blockedBy = installableData.blockedByIndexes.map {
                installablesDataList[it.toInt()] // convert indexes into installable data
            }.toMutableList()

            // find dependencies for packages if any.
            if (installableData.type == InstallationType.PACKAGE) {
                val packageDescriptor = packageDescriptorStorage.findByNameAndContainerId(installableData.ids.first(), "0")
                if (packageDescriptor.isPresent) {
                    // Package dependencies are matched only against packages in this configuration
                    // by their first id; dependencies outside it are dropped.
                    val extraDependencies = (packageDescriptor.get()).dependencies.mapNotNull {
                        // map package dependencies to installdata.
                        installableNameToInstallableDataMap[it.packageName]
                    }
                    // extend the exiting Blocked by entries with extra dependencies (implicit dependency from package deps).
                    blockedBy.addAll(extraDependencies)
                } else {
                    // Without a descriptor, only the explicit blockedBy entries apply to this
                    // package.
                    LOGGER.debug("Unable to fetch package descriptor")
                }
            }
            blockedByMap[installableData] = blockedBy.toSet()
        }
        return blockedByMap
    }


    private fun validateRecordPresentInStorage(recordId: String) {
        if (recordModeStorage.fetchRecordById(recordId) == null) {
            throw ScriptCommandException("Record: $recordId not in storage")
        }
    }

    private fun validateBlockedByIndices(installableDataList: List<PriorityInstallableData>) {
        installableDataList.forEach { installableData ->
            if (installableData.blockedByIndexes.isNotEmpty()) {
                validateEachBlockedByIndices(installableData, installableDataList)
            }
        }
    }

    private fun validateEachBlockedByIndices(
        installableData: PriorityInstallableData,
        installableDataList: List<PriorityInstallableData>
    ) {
        installableData.blockedByIndexes.forEach { blockedByIndex ->
            val index = blockedByIndex.toInt() //Gson by default serialize it as Double
            if (index < 0 || installableDataList.size <= index) {
                throw ScriptCommandException("The value of blockedBy attribute is out of range: $index")
            }
            val installablesData = installableDataList[index]
            // A blocker may share the entry's priority but not have a larger value, so blockedBy
            // never points at an entry that sorts later by priority.
            if (installablesData.priority > installableData.priority) {
                throw ScriptCommandException("The index $index in blockedBy array refers to an entry with a larger priority")
            }
        }
    }

    /**
     * Validate that there is no circle in an installable dependency. The following example show how a circle in dependencies happen with the packages
     * A and B, even if B is not listed with a higher priority then A. A similar cycle can happen if the user manually set up different priorities for the
     * packages.
     * <pre>
     * ```
     * Priority | Type    | Name | Blocked by
     * 50  Package A requires B (included in the installation but not listed explicitly)
     * 100 Package B
     * ```
     * </pre>
     *
     * This method first gather the whole list of packages with similar priority  and check if the union of Blocked By and package dependencies do not
     * create any cycle.
     *
     * @param installablesDataMap map of all dependencies (Blocked By and package dependencies) with the installable data as key.
     * @param configJson configuration as written by the admin
     */
    private fun validateBlockedByNoCycle(
        installablesDataMap: Map<PriorityInstallableData, Set<PriorityInstallableData>>,
        configJson: String
    ) {
        val clearedInstallablesData = mutableSetOf<PriorityInstallableData>()
        val installableData = installablesDataMap.keys.toList<PriorityInstallableData>().sortedBy {
            data -> data.priority
        }
        // getHigherPriorityMap relies on the list being sorted by priority.
        val priorityToHigherInstallablesData = getHigherPriorityMap(installableData)

        // Searches start from the smallest priority values, so later searches can stop at nodes
        // already cleared.
        installableData.forEach { data ->
            if (!clearedInstallablesData.contains(data)
                && hasCycle(data, installablesDataMap, clearedInstallablesData, priorityToHigherInstallablesData)
            ) {
                // Indices in the message are positions in the priority-sorted list, not in the
                // config JSON array; a dependency absent from that list shows as -1.
                val blockByIndices = mutableListOf<List<Int>>()
                installableData.forEach { dependent ->
                    installablesDataMap[dependent]?.let {
                        blockByIndices.add(it.map { blockedOnData -> installableData.indexOf(blockedOnData) })
                    }

                }
                throw ScriptCommandException(
                    "Package dependencies and blockedBy entries form circular dependencies, here is the priority configuration: $configJson, " + "here are the populated blockedBy arrays with package dependencies: $blockByIndices"
                )
            }
        }
    }

    private fun hasCycle(
        installableData: PriorityInstallableData,
        installablesDataMap: Map<PriorityInstallableData, Set<PriorityInstallableData>>,
        clearedInstallablesData: MutableSet<PriorityInstallableData>,
        priorityToHigherInstallablesData: Map<Double, Set<PriorityInstallableData>>
    ): Boolean {
        val processedNodes = mutableSetOf<PriorityInstallableData>()
        // mutableSetOf keeps insertion order, so first() takes the oldest entry and the search
        // runs breadth first.
        val horizon = mutableSetOf(installableData)

        while (horizon.isNotEmpty()) {
            val data = horizon.first()
            horizon.remove(data)
            // Reaching the starting node again means a cycle; other nodes already processed are
            // skipped.
            if (data == installableData && processedNodes.isNotEmpty()) { // a cycle is found
                return true
            }
            if (processedNodes.contains(data)) {
                continue
            }
            // Nodes cleared by an earlier search that found no cycle are not expanded again.
            if (clearedInstallablesData.contains(data)) {
                continue
            }

            processedNodes.add(data)
            installablesDataMap[data]?.let { horizon.addAll(it) } // adding dependencies defined with Blocked By
            // Each node also reaches every entry with a smaller priority value, since those
            // install first. So a package dependency on an entry with a larger value (A at 50
            // needing B at 100) leads from B back to A and is reported as a cycle.
            priorityToHigherInstallablesData[data.priority]?.let { horizon.addAll(it) } ?: run {
                Preconditions.fail("Missing entry for priority ${data.priority}")
            } // adding all nodes with higher priority
        }

        // only the starting node is known not to lie on a cycle, so only it is cleared.
        clearedInstallablesData.add(installableData)
        return false
    }

    // maps each priority to the installables listed before it with a smaller priority value
    private fun getHigherPriorityMap(installableDataList: List<PriorityInstallableData>): MutableMap<Double, Set<PriorityInstallableData>> {
        // Input must be sorted ascending by priority; each new value snapshots the entries seen so
        // far. Example: priorities 50, 50, 100 give 50 -> {} and 100 -> {both 50 entries}.
        val priorityToHigherInstallablesData = mutableMapOf<Double, Set<PriorityInstallableData>>()
        val higherPriorityNodes = mutableSetOf<PriorityInstallableData>()

        var priorityValue: Double? = null
        for (currentData in installableDataList) {
            if (currentData.priority != priorityValue) {
                priorityToHigherInstallablesData[currentData.priority] = higherPriorityNodes.toSet()
                priorityValue = currentData.priority
            }
            higherPriorityNodes.add(currentData)
        }
        return priorityToHigherInstallablesData
    }

    companion object {
        private val LOGGER: Logger = LoggerFactory.getLogger(PriorityConfigurationFactory::class.java)
    }

    class InstallableDataComparator(private val blockedByMap: Map<PriorityInstallableData, Set<PriorityInstallableData>>) :
        Comparator<PriorityInstallableData> {
            override fun compare(data1: PriorityInstallableData, data2: PriorityInstallableData): Int {
                val priority1: Double = data1.priority
                val priority2: Double = data2.priority
                val installable1BlockedBy = blockedByMap[data1] ?: setOf()
                val installable2BlockedBy = blockedByMap[data2] ?: setOf()
                // Priority decides first; smaller values sort earlier.
                if (priority1 != priority2) {
                    return priority1.compareTo(priority2)
                }

                // dependencies installables precede their dependent installables.
                // sorts based on blockedBy relations with iterative calls, making sure the innermost elements are [put below] organized first,
                // and the top of the dependencies stack are processed last.
                if (installable1BlockedBy.isEmpty() && installable2BlockedBy.isNotEmpty()) {
                    // Among equal priorities, an entry without dependencies goes before one with
                    // dependencies.
                    return -1
                } else if (installable2BlockedBy.isEmpty() && installable1BlockedBy.isNotEmpty()) {
                    return 1
                } else if (dependsOn(data1, data2)) {
                    return 1
                } else if (dependsOn(data2, data1)) {
                    return -1
                }
                // Remaining entries at the same priority are ordered by dependency depth; equal
                // depths compare equal, and sortedWith is stable, so they keep their JSON order.
                return depth(data1).compareTo(depth(data2))
            }

        private val depths = mutableMapOf<PriorityInstallableData, Int>()

        // length of the longest dependency chain below the installable
        private fun depth(installable: PriorityInstallableData): Int = depths.getOrPut(installable) {
            (blockedByMap[installable] ?: setOf()).fold(0) { deepest, dependency -> maxOf(deepest, depth(dependency) + 1) }
        }

        // recursive checks if the installable1 depends on installable2, which is put below installable1 in the list
        private fun dependsOn(installable1: PriorityInstallableData, installable2: PriorityInstallableData): Boolean {
            // Checks transitively; the recursion ends only because cycles were rejected before
            // sorting.
            if(blockedByMap[installable1]?.contains(installable2) == true) {
                return true
            } else {
                return blockedByMap[installable1]?.any { dependsOn(it, installable2) } == true
            }
        }
    }
}
