/*
 * Collects feature report results as key-value strings and sends them with a device id.
 * addReportMessage starts from the descriptor's extras when present and adds payload type, id,
 * command, error code, param and an optional container id. serialize writes an ID key-value string
 * and then all reports inside one nested buffer. deserialize reads the device id, skips an int,
 * and reads strings until a read throws IOException.
 */
package net.quaritor.comm;

import com.google.inject.Inject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.quaritor.comm.misc.SotiDataBuffer;
import net.quaritor.mobicontrol.reporting.FeatureReportDescriptor;
import net.quaritor.mobicontrol.util.KeyValueString;
import net.quaritor.mobicontrol.util.StringUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CommScriptStatusMsg extends CommMsgBase {
	private static final Logger LOGGER = LoggerFactory.getLogger(CommScriptStatusMsg.class);
	private final List<String> reportMessageList;
	private String deviceId;

	@Inject
	public CommScriptStatusMsg(final String id) {
		super(26);
		
		setRequest();
		
		reportMessageList = new ArrayList<String>();
		deviceId = id;
	}

	public void addReportMessage(final FeatureReportDescriptor fdes) {
		String commFeatureReportKeyValueStrings = fdes.getExtras();
		KeyValueString kv = new KeyValueString();
		// Without extras a fresh empty KeyValueString is used instead of parsing an empty string.
		if(!StringUtils.isEmpty(commFeatureReportKeyValueStrings))
			kv = new KeyValueString(commFeatureReportKeyValueStrings);
		kv.addInt("PayloadType", fdes.getPayloadType());
		kv.addString("PayloadId", fdes.getPayloadId());
		kv.addString("PayloadCmd", fdes.getPayloadCommand());
		kv.addInt("Error", fdes.getFeatureStatus().getCode());
		kv.addString("Param", fdes.getParam());

		String containerId = fdes.getContainerId();
		if(!StringUtils.isEmpty(containerId))
			kv.addString("ContainerId", containerId);

		reportMessageList.add(kv.toString());
	}

	@Override
	public String toString() {
		return "[pack]CommInstallStatusMsg{" + "reportMessageList=" + reportMessageList + '}';
	}

	@Override
	protected boolean serialize(final SotiDataBuffer buffer) throws IOException {
		final KeyValueString kv = new KeyValueString();
		kv.addString("ID", deviceId);
		buffer.writeString(kv.toString());

		final SotiDataBuffer pkgBuf = new SotiDataBuffer();
		for (String pkg : reportMessageList)
			pkgBuf.writeString(pkg);
		pkgBuf.rewind();
		buffer.writeBuffer(pkgBuf);

		return true;
	}

	@Override
	protected boolean deserialize(final SotiDataBuffer buffer) throws IOException {
		deviceId = buffer.readString();
		// This int is read and discarded; no field keeps it.
		buffer.readInt();
		reportMessageList.clear();

		boolean gotException = false;
		// Reads strings with no count or length check, and every entry read before the ending
		// exception is kept.
		do{
			try {
				String str = buffer.readString();
				reportMessageList.add(str);
			}catch(IOException ex){
				//this exception marks the end of the report list
				LOGGER.debug("Caught IOException: {}", ex.getMessage());
				gotException = true;
			}
		}while(gotException == false);

		return true;
	}

	public List<String> getReportMessageList() {
		return reportMessageList;
	}

}
