/*
 * Stand-in for the data-access API jp.gr.javacons.jim, which no registry serves: only the members
 * that this library calls.
 */
package jp.gr.javacons.jim;

import java.io.Serializable;

/** Refers to a holder by its provider's name and its own, found through the Manager. */
public class DataReferencer implements Serializable {
  private static final long serialVersionUID = 1L;
  private final String dataProviderName;
  private final String dataHolderName;
  private DataHolder dataHolder;

  public DataReferencer(String dataProviderName, String dataHolderName) {
    this.dataProviderName = dataProviderName;
    this.dataHolderName = dataHolderName;
  }

  /** @return the connected holder, or null */
  public DataHolder getDataHolder() {
    return dataHolder;
  }

  /** Finds the holder and tells the owner; a holder that is not there now is not connected. */
  public void connect(DataReferencerOwner owner) {
    DataProvider dp = Manager.getInstance().getDataProvider(dataProviderName);
    DataHolder dh = (dp == null) ? null : dp.getDataHolder(dataHolderName);
    if (dh != null) {
      dataHolder = dh;
      owner.dataReferencerConnected(this, dh, true);
    }
  }

  public void disconnect(DataReferencerOwner owner) {
    DataHolder dh = dataHolder;
    if (dh != null) {
      dataHolder = null;
      owner.dataReferencerConnected(this, dh, false);
    }
  }
}
