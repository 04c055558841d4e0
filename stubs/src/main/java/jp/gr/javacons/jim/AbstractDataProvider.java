/*
 * Stand-in for the data-access API jp.gr.javacons.jim, which no registry serves: only the members
 * that this library calls.
 */
package jp.gr.javacons.jim;

import java.awt.Component;
import java.util.Vector;

/**
 * A provider as a bean: registered with the Manager while it is added to a container
 * (addNotify), revoked when it is removed (removeNotify).
 */
public abstract class AbstractDataProvider extends Component implements DataProvider {
  private static final long serialVersionUID = 1L;

  /** The name of the bean's icon image. */
  protected String iconName;

  private String dataProviderName;
  private final Vector dataHolders = new Vector();

  public String getDataProviderName() {
    return dataProviderName;
  }

  public void setDataProviderName(String name) {
    String oldName = dataProviderName;
    dataProviderName = name;
    Manager.getInstance().tell(Manager.PROVIDER_RENAMED, this, null, name, oldName);
  }

  public DataHolder[] getDataHolders() {
    synchronized (dataHolders) {
      DataHolder[] dhs = new DataHolder[dataHolders.size()];
      dataHolders.copyInto(dhs);
      return dhs;
    }
  }

  public DataHolder getDataHolder(String name) {
    DataHolder[] dhs = getDataHolders();
    for (int i = 0; i < dhs.length; i++) {
      if (dhs[i].getDataHolderName().equals(name)) return dhs[i];
    }
    return null;
  }

  public void addDataHolder(DataHolder dh) throws DataProviderDoesNotSupportException {
    dh.setDataProvider(this);
    dataHolders.addElement(dh);
    Manager.getInstance().tell(Manager.HOLDER_AVAILABLE, this, dh, null, null);
  }

  public void removeDataHolder(DataHolder dh) {
    if (dataHolders.removeElement(dh)) {
      Manager.getInstance().tell(Manager.HOLDER_REVOKED, this, dh, null, null);
    }
  }

  public void addNotify() {
    super.addNotify();
    Manager.getInstance().register(this);
  }

  public void removeNotify() {
    Manager.getInstance().revoke(this);
    super.removeNotify();
  }
}
