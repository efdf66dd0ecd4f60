package net.quaritor.comm;

import com.google.inject.Inject;

import java.io.IOException;

import net.quaritor.comm.misc.SotiDataBuffer;
import net.quaritor.mobicontrol.snapshot.Snapshot;
import net.quaritor.mobicontrol.snapshot.SnapshotException;
import net.quaritor.mobicontrol.util.KeyValueString;

/**
 *The Class CommDevInfoMsg.
 */
public class CommDevInfoMsg extends CommMsgBase {

  private final Snapshot snapshot;
  /**
   * Filled only by deserialize; serialize writes the live snapshot, so this copy never feeds
   * outgoing data.
   */
  private final KeyValueString savedSnapshot;

  /**
   * Instantiates a new comm dev info msg.
   *
   * @param snapshot the snapshot
   */
  @Inject
  public CommDevInfoMsg(Snapshot snapshot) {
    super(22);

    this.snapshot = snapshot;
    savedSnapshot = new KeyValueString();
  }

  @Override
  public String toString() {
    return "CommDevInfoMsg";
  }

  /**
   * Gets the saved snapshot.
   *
   * @return the saved snapshot
   */
  public KeyValueString getSavedSnapshot() {
    return savedSnapshot;
  }

  @Override
  protected boolean deserialize(SotiDataBuffer in) throws IOException {
    final String str = in.readString();

    // Only the leading string is kept. The skip below discards any trailing fields, so a longer
    // payload still parses.
    savedSnapshot.deserialize(str);

    // skip other unknown parts
    in.skipBytes(in.getLength() - in.getPosition());

    return true;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected boolean serialize(SotiDataBuffer out) throws IOException {
    //serialize values
    snapshot.serialize(out);
    //send list of installed packages
    snapshot.serializeInstalledPackages(out);

    return true;
  }

  /**
   * Causes the snapshot to update itself.
   *
   * @throws SnapshotException the snapshot exception
   */
  public void update() throws SnapshotException {
    snapshot.update();
  }
}
