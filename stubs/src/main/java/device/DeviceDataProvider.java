/*
 * Stand-in for a device: a provider with one holder per point, whose readings are set by hand
 * (setReading) instead of coming from hardware.
 */
package device;

import java.io.Serializable;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

import jp.gr.javacons.jim.AbstractDataProvider;
import jp.gr.javacons.jim.DataHolder;
import jp.gr.javacons.jim.DataHolderGroup;
import jp.gr.javacons.jim.DataProviderDoesNotSupportException;
import jp.gr.javacons.jim.GroupDoesNotExistException;
import jp.gr.javacons.jim.SimpleQualityFlag;

public class DeviceDataProvider extends AbstractDataProvider {
  private static final long serialVersionUID = 1L;

  /** Point name to {value, quality flag} of the current reading. */
  private final Hashtable readings = new Hashtable();
  /** The read groups made and not deleted. */
  private final Vector groups = new Vector();

  public DeviceDataProvider(String name, String[] pointNames) {
    setDataProviderName(name);
    for (int i = 0; i < pointNames.length; i++) {
      DataHolder dh = new DataHolder();
      dh.setDataHolderName(pointNames[i]);
      try {
        addDataHolder(dh);
      } catch (DataProviderDoesNotSupportException e) {
        throw new IllegalStateException(e);
      }
    }
  }

  /** Sets the device's current reading of a point. */
  public void setReading(String point, Object value, int quality) {
    readings.put(point, new Object[] {value, new SimpleQualityFlag(quality)});
  }

  /** Publishes the current reading on the holder; a point never set reads as null, quality 0. */
  public void syncRead(DataHolder dh) {
    Object[] r = (Object[])readings.get(dh.getDataHolderName());
    if (r == null) r = new Object[] {null, new SimpleQualityFlag(0)};
    dh.setValue(r[0], new Date(), (SimpleQualityFlag)r[1]);
  }

  public DataHolderGroup createReadGroup(DataHolder[] dhs) {
    DataHolderGroup group = new ReadGroup(dhs);
    groups.addElement(group);
    return group;
  }

  public void deleteReadGroup(DataHolderGroup group) {
    groups.removeElement(group);
  }

  /** Reads the group's holders on another thread. */
  public void asyncRead(final DataHolderGroup group) throws GroupDoesNotExistException {
    if (!groups.contains(group)) throw new GroupDoesNotExistException();
    new Thread() {
      public void run() {
        DataHolder[] dhs = group.getDataHolders();
        for (int i = 0; i < dhs.length; i++) {
          syncRead(dhs[i]);
        }
      }
    }.start();
  }

  /** A read group: the holders it reads, saved with the device. */
  private static class ReadGroup implements DataHolderGroup, Serializable {
    private static final long serialVersionUID = 1L;
    private final DataHolder[] dataHolders;

    ReadGroup(DataHolder[] dataHolders) {
      this.dataHolders = dataHolders;
    }

    public DataHolder[] getDataHolders() {
      return dataHolders;
    }
  }
}
