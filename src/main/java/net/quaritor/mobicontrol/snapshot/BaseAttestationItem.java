/*
 * Turns the stored attestation result into an optional snapshot value that pairs the result data
 * with its type string. getValue reads the repository on each call. It returns absent when there
 * is no result, when a statement is empty, or when an internal error carries the missing API key
 * code. Any other result is returned as it is. This class defines neither getName nor add, and it
 * keeps the item out of partial snapshots.
 */
package net.quaritor.mobicontrol.snapshot;

import com.google.common.base.Objects;
import com.google.common.base.Optional;
import com.google.gson.annotations.SerializedName;

import net.quaritor.mobicontrol.enrollment.restful.attestation.AttestationRepository;
import net.quaritor.mobicontrol.enrollment.restful.attestation.data.AttestationResult;
import net.quaritor.mobicontrol.enrollment.restful.attestation.data.AttestationResultType;
import net.quaritor.mobicontrol.enrollment.restful.attestation.data.InternalAttestationError;
import net.quaritor.mobicontrol.util.StringUtils;

/**
 * Generic snapshot item holding attestation data.
 */
public abstract class BaseAttestationItem extends SnapshotItem implements SnapshotNameValuePair<BaseAttestationItem.SnapshotAttestationInfo> {

    private final AttestationRepository attestationRepository;

    public BaseAttestationItem(final AttestationRepository attestationRepository) {
        this.attestationRepository = attestationRepository;
    }

    @Override
    public Optional<SnapshotAttestationInfo> getValue() {
        AttestationResult attestationResult = attestationRepository.obtainResponseFromStorage();

        if (attestationResult.getDataType() == AttestationResultType.NO_RESULT) {
            return Optional.absent();
        }

        if (attestationResult.getDataType() == AttestationResultType.ATTESTATION_STATEMENT) {
            if (StringUtils.isEmpty(attestationResult.getData())) {
                return Optional.absent();
            }
        } else if (attestationResult.getDataType() == AttestationResultType.INTERNAL_ERROR) {
            try {
                // Error data that is not a number throws here and falls through, so data such as
                // "timeout" is still returned as an INTERNAL_ERROR value.
                int errorCode = Integer.parseInt(attestationResult.getData());
                if (errorCode == InternalAttestationError.ATTESTATION_ERROR_API_KEY_MISSING.code) {
                    return Optional.absent();
                }
            } catch (NumberFormatException ex) {
            }
        }

        // The type comes from the result type's getType, so it travels as a string beside the raw
        // data.
        return Optional.of(new SnapshotAttestationInfo(attestationResult.getData(), attestationResult.getDataType().getType()));
    }

    @Override
    public boolean isNeededForPartialSnapshot() {
        return false;
    }

    /**
     * The class to aggregate Attestation Statement or Error along with type of the AttestationResultType.
     */
    public static final class SnapshotAttestationInfo {
        /**
         * These names set the JSON keys "Data" and "Type" when Gson serializes this object.
         */
        @SerializedName("Data")
        private final String data;

        @SerializedName("Type")
        private final String type; // Defines Data Type in AttestationResultType

        /**
         * Constructs new {@link SnapshotAttestationInfo} instance.
         *
         * @param data the actual data.
         * @param type the type of the data.
         */
        SnapshotAttestationInfo(final String data, final String type) {
            this.data = data;
            this.type = type;
        }

        public String getData() {
            return data;
        }

        public String getType() {
            return type;
        }

        /**
         * Equality and the hash both use data and type with null-safe comparison, so two infos
         * built from the same result compare equal.
         */
        @Override
        public boolean equals(final Object o) {
            if (this == o) {
                return true;
            } else if (o == null || getClass() != o.getClass()) {
                return false;
            } else {
                SnapshotAttestationInfo info = (SnapshotAttestationInfo)o;
                return Objects.equal(data, info.data) && Objects.equal(type, info.type);
            }
        }

        @Override
        public int hashCode() {
            return Objects.hashCode(data, type);
        }
    }
}
