/*
 * Turns a traffic snapshot into a binary buffer, one record per normalized entry, and appends a
 * readable copy of each entry to a text log in the app log folder. The normalizer first
 * consolidates the snapshot into a map keyed by name. Each entry gets its own timestamp, distinct
 * from the previous record's, and the text log is renamed once it grows past a size limit.
 */
package net.quaritor.mobicontrol.datacollection.item.traffic;

import com.google.inject.Inject;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import net.quaritor.comm.misc.SotiDataBuffer;
import net.quaritor.mobicontrol.datacollection.item.DataCollectionUtils;
import net.quaritor.mobicontrol.datacollection.item.traffic.datamodel.TrafficSnapshotV;
import net.quaritor.mobicontrol.datacollection.item.traffic.datamodel.ValRxTx;
import net.quaritor.mobicontrol.datacollection.item.traffic.helpers.NetworkInterfaceType;
import net.quaritor.mobicontrol.datacollection.item.traffic.normalizer.NetworkTrafficNormalizer;
import net.quaritor.mobicontrol.environment.Environment;
import net.quaritor.mobicontrol.schedule.TimeService;
import net.quaritor.mobicontrol.util.FileUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Loads TEM collected data into byte buffer.
 */
public class NetworkTrafficSerializer {
	private static final int HALF_MB = 512 * 1024 * 1024;
	private static final Logger LOGGER = LoggerFactory.getLogger(NetworkTrafficSerializer.class);
	/**
	 * Instance field, not static, and used only for the header line in the text log.
	 */
	private final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("d MMM hh:mm aaa");
	private final TimeService timeService;
	private final NetworkTrafficNormalizer networkTrafficNormalizer;
	private final File trafficLogsFile;
	/**
	 * Timestamp of the last record written; getCurrentTime waits until the clock differs from it,
	 * so consecutive records never share a time.
	 */
	private long lastWrittenTime;

	@Inject
	public NetworkTrafficSerializer(final TimeService timeService, final NetworkTrafficNormalizer networkTrafficNormalizer,
			final Environment environment) {
		this.timeService = timeService;
		this.networkTrafficNormalizer = networkTrafficNormalizer;
		// Built by plain string concatenation, so the log folder string must end with a path
		// separator for the file to land inside that folder.
		this.trafficLogsFile = new File(environment.getAppLogFolder() + "trafficlogs.txt"); //$NON-NLS-1$
	}

	public SotiDataBuffer serializeCollectedData(final TrafficSnapshotV collectedDataSnapshot, final NetworkInterfaceType networkType)
			throws IOException {

		LOGGER.debug("Type: {}", networkType);

		final SotiDataBuffer dataBuffer = new SotiDataBuffer();
		int recordsCollected = 0;

		final Map<String, ValRxTx> consolidatedFootprint = networkTrafficNormalizer.normalizeCollectedData(collectedDataSnapshot);

		// The header line is written only when there is at least one entry.
		if (!consolidatedFootprint.isEmpty()) {
			addToTrafficLogs(Arrays.asList(simpleDateFormat.format(System.currentTimeMillis())
					+ " Cellular data recorded, Starting serialization now"));
		}

		final List<String> data = new ArrayList<String>();
		for (final Map.Entry<String, ValRxTx> entry : consolidatedFootprint.entrySet()) {
			LOGGER.info("Package name: {}, Value: {}", entry.getKey(), entry.getValue());
			data.add("Package name: " + entry.getKey() + ", Value: " + entry.getValue());
			dataBuffer.append(serializeEntry(entry.getKey(), entry.getValue(), networkType));
			recordsCollected++;
		}

		addToTrafficLogs(data);
		// Rotation happens after appending; since File holds only a path, the next append to
		// trafficLogsFile starts a new file under the original name.
		if (this.trafficLogsFile.length() > HALF_MB) {
			final boolean isRenamed = this.trafficLogsFile
					.renameTo(new File(this.trafficLogsFile.getParentFile(), "trafficlogs1.txt")); //$NON-NLS-1$
			LOGGER.info("traffic logs file renamed {}", isRenamed);
		}
		LOGGER.info("{} records have been collected", recordsCollected);

		return dataBuffer;
	}

	protected void addToTrafficLogs(final List<String> data) throws IOException {
		FileUtils.appendToFile(data, this.trafficLogsFile);
	}

	protected long getCurrentTime() {
		// Busy-waits, yielding the thread, until the time service returns a value other than
		// lastWrittenTime; e.g. with lastWrittenTime 5000 and the clock still at 5000 it spins,
		// then returns 5001 once the clock moves.
		while (true) {
			long curr = timeService.getCurrentTime();

			if (curr == lastWrittenTime) {
				Thread.yield();
				continue;
			}

			if (lastWrittenTime != curr) {
				return curr;
			}
		}
	}

	private SotiDataBuffer serializeEntry(final String appId, final ValRxTx data, final NetworkInterfaceType networkType) throws IOException {
		SotiDataBuffer dataBuffer = new SotiDataBuffer();

		final long time = getCurrentTime();
		final long rx = data.rx();
		final long tx = data.tx();
		serializeRecord(dataBuffer, time, rx, tx, networkType, appId);
		LOGGER.debug("collected [{}] rx[{}] tx[{}] time[{}]", appId, rx, tx, time);

		// Stored after serialization so the next entry's getCurrentTime call waits for a different
		// time.
		lastWrittenTime = time;

		return dataBuffer;
	}

	/**
	 * Field order is fixed: time, tx, rx, the network type's int code, its enum name, then the
	 * application name; tx is written before rx.
	 */
	private static void serializeRecord(final SotiDataBuffer dataBuffer, final long time, final long rx,
			final long tx, final NetworkInterfaceType networkType, final String applicationName) throws IOException {
		String name = networkType.name();
		LOGGER.debug("The network type that we are serializing to the server is [{}]", name);
		DataCollectionUtils.serializeTime(time, dataBuffer);
		dataBuffer.writeLong(tx);
		dataBuffer.writeLong(rx);
		dataBuffer.writeInt(networkType.toDsValue());
		dataBuffer.writeString(name);
		dataBuffer.writeString(applicationName);
	}
}
