/*
 * Stand-in for the data-access API jp.gr.javacons.jim, which no registry serves: only the members
 * that this library calls.
 */
package jp.gr.javacons.jim;

import java.io.Serializable;
import java.util.Date;
import java.util.Vector;

/** A named value of a provider; every value set is told to its listeners. */
public class DataHolder implements Serializable {
  private static final long serialVersionUID = 1L;
  private String dataHolderName;
  private DataProvider dataProvider;
  private Class valueClass;
  private QualityFlag qualityFlag;
  private final Vector listeners = new Vector();

  public String getDataHolderName() {
    return dataHolderName;
  }

  public void setDataHolderName(String name) {
    String oldName = dataHolderName;
    dataHolderName = name;
    if (dataProvider != null) {
      Manager.getInstance().tell(Manager.HOLDER_RENAMED, dataProvider, this, name, oldName);
    }
  }

  public DataProvider getDataProvider() {
    return dataProvider;
  }

  void setDataProvider(DataProvider dp) {
    dataProvider = dp;
  }

  public void setValueClass(Class c) {
    valueClass = c;
  }

  /** Keeps the quality flag and tells every listener, also when the same value is set again. */
  public void setValue(Object value, Date timeStamp, QualityFlag qf) {
    qualityFlag = qf;
    Object[] ls = listeners.toArray();
    DataValueChangeEvent event = new DataValueChangeEvent(this, value, timeStamp, qf);
    for (int i = 0; i < ls.length; i++) {
      ((DataValueChangeListener)ls[i]).dataValueChanged(event);
    }
  }

  public QualityFlag getQualityFlag() {
    return qualityFlag;
  }

  /** Asks the provider to read this holder. */
  public void syncRead() throws DataProviderDoesNotSupportException {
    dataProvider.syncRead(this);
  }

  public synchronized void addDataValueChangeListener(DataValueChangeListener l) {
    if (!listeners.contains(l)) listeners.addElement(l);
  }

  public synchronized void removeDataValueChangeListener(DataValueChangeListener l) {
    listeners.removeElement(l);
  }
}
