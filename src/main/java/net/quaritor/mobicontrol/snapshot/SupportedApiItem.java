/*
 * Reports which device-management APIs and which remote control configuration the agent supports,
 * both as one comma-separated snapshot value and as a typed value through getValue. getValue reads
 * the non-negative active MDM ids and the RC id from AgentConfiguration and rewrites a KNOX 3.4 id
 * to the KNOX 3.3 id. add builds its text from that value and appends a streaming marker when the
 * RC API and any installed RC plugin allow video streaming. The item is part of partial snapshots.
 */
package net.quaritor.mobicontrol.snapshot;

import com.google.common.base.Objects;
import com.google.common.base.Optional;
import com.google.gson.annotations.SerializedName;
import com.google.inject.Inject;

import java.util.Set;

import net.quaritor.mobicontrol.configuration.AgentConfiguration;
import net.quaritor.mobicontrol.configuration.Mdm;
import net.quaritor.mobicontrol.configuration.RcApi;
import net.quaritor.mobicontrol.configuration.RcConfiguration;
import net.quaritor.mobicontrol.configuration.mdmdetector.RcPluginDetector;
import net.quaritor.mobicontrol.util.KeyValueString;
import net.quaritor.mobicontrol.util.StringUtils;
import net.quaritor.mobicontrol.util.func.collections.Joiner;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SupportedApiItem extends SnapshotItem implements SnapshotNameValuePair<SupportedApiItem.SnapshotSupportedApiInfo> {
    private static final Logger LOGGER = LoggerFactory.getLogger(SupportedApiItem.class);
    private final AgentConfiguration agentConfiguration;
    private final RcPluginDetector rcPluginDetector;

    @Inject
    SupportedApiItem(final AgentConfiguration agentConfiguration, final RcPluginDetector rcPluginDetector) {
        this.agentConfiguration = agentConfiguration;
        this.rcPluginDetector = rcPluginDetector;
    }

    @Override
    public void add(final KeyValueString keyValueString) {

        // Assembles "id,id,...,rcId" and may add ",1500"; for ids {"10","20"}, RC id 5 and
        // streaming support, the result is "10,20,5,1500", with id order following the set's
        // iteration.
        StringBuilder valueBuilder = new StringBuilder();

        Optional<SnapshotSupportedApiInfo> supportedApiInfo = this.getValue();
        if (supportedApiInfo.isPresent()) {
            SnapshotSupportedApiInfo value = supportedApiInfo.get();
            valueBuilder.append(Joiner.on(",").join(value.getApiConfiguration()));
            // The RC id always comes after the MDM ids, even when the id set is empty, which would
            // give ",5".
            valueBuilder.append(',').append(value.getRcConfigurationId());

            // The literal 1500 is appended only when isVideoStreamingSupported returns true.
            if (isVideoStreamingSupported()) {
                valueBuilder.append(",1500");
            }

            String supportedApisValue = valueBuilder.toString();
            if (!StringUtils.isEmpty(supportedApisValue)) {
                LOGGER.debug("- valueBuilder: {}", supportedApisValue);
                keyValueString.addString(getName(), supportedApisValue);
            }
        }
    }

    @Override
    public String getName() {
        return SnapshotItemsNames.AGENT_SUPPORTED_APIS;
    }

    @Override
    public Optional<SnapshotSupportedApiInfo> getValue() {
        // The RC id is turned into a string so it fits beside the string ids in the
        // Gson-serialized value.
        SnapshotSupportedApiInfo supportedApiInfo = new SnapshotSupportedApiInfo(
                agentConfiguration.getApiConfiguration().getNonNegativeActiveMdmIds(),
                String.valueOf(agentConfiguration.getRcConfiguration().toRcId()));
        // Changes the id set held by the new info object in place before it is returned.
        removeKnox34FromSupportedApi(supportedApiInfo);
        return Optional.of(supportedApiInfo);
    }

    private boolean isVideoStreamingSupported() {
        final RcConfiguration rcConfig = agentConfiguration.getRcConfiguration();

        final RcApi rcApi;

        // An RC id of 0 makes the configured RC API irrelevant, so streaming is never reported for
        // it.
        if (rcConfig.toRcId() == 0) {
            // RC id 0 is treated as no RC API
            rcApi = RcApi.NONE;
        } else {
            rcApi = rcConfig.getRcApi();
        }

        // Streaming needs one of three RC APIs: virtual display, Android media projection or Zebra
        // RC.
        boolean videoStreamingSupported = rcApi == RcApi.VIRTUAL_DISPLAY
                || rcApi == RcApi.ANDROID_MEDIA_PROJECTION
                || rcApi == RcApi.ZEBRA_RC;

        // An installed RC plugin must also support streaming, while with no plugin installed the
        // RC API alone decides.
        if (rcPluginDetector.isRcPluginInstalled()) {
            return videoStreamingSupported && rcPluginDetector.isRcPluginWithVideoStreamingSupportInstalled();
        } else {
            return videoStreamingSupported;
        }
    }

    /**
     * Reports the KNOX 3.4 API level as KNOX 3.3.
     */
    private static void removeKnox34FromSupportedApi(final SnapshotSupportedApiInfo supportedApiInfo) {
        Set<String> apiSet = supportedApiInfo.getApiConfiguration();

        // For example, a set holding the KNOX 3.4 id ends up holding the KNOX 3.3 id; if 3.3 was
        // already there, the set keeps a single copy.
        if (apiSet.contains(Integer.toString(Mdm.SAMSUNG_KNOX34.getMdmId()))) {
            apiSet.remove(Integer.toString(Mdm.SAMSUNG_KNOX34.getMdmId()));
            apiSet.add(Integer.toString(Mdm.SAMSUNG_KNOX33.getMdmId()));
        }
    }

    @Override
    public boolean isNeededForPartialSnapshot() {
        return true;
    }

    /**
     * Value object serialized by Gson with the field names from SnapshotItemsNames, and compared
     * by both fields so that two snapshots can be checked for equality.
     */
    public static final class SnapshotSupportedApiInfo {
        @SerializedName(SnapshotItemsNames.AGENT_SUPPORTED_APIS_ACTIVE_MDM_IDS)
        private final Set<String> apiConfiguration;
        @SerializedName(SnapshotItemsNames.AGENT_SUPPORTED_APIS_RC_ID)
        private final String rcConfigurationId;

        SnapshotSupportedApiInfo(Set<String> apiConfiguration, String rcConfigurationId) {
            this.apiConfiguration = apiConfiguration;
            this.rcConfigurationId = rcConfigurationId;
        }

        public Set<String> getApiConfiguration() {
            return apiConfiguration;
        }


        public String getRcConfigurationId() {
            return rcConfigurationId;
        }

        /**
         * Equality needs the same RC id string and an equal id set, with ids compared as strings.
         */
        @Override
        public boolean equals(Object object) {
            if (this == object) return true;
            if (object == null || getClass() != object.getClass()) return false;
            SnapshotSupportedApiInfo that = (SnapshotSupportedApiInfo) object;
            return Objects.equal(rcConfigurationId, that.rcConfigurationId) &&
                    Objects.equal(apiConfiguration, that.apiConfiguration);
        }

        @Override
        public int hashCode() {
            return Objects.hashCode(apiConfiguration, rcConfigurationId);
        }
    }
}
