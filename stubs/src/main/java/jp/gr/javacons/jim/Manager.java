/*
 * Stand-in for the data-access API jp.gr.javacons.jim, which no registry serves: only the members
 * that this library calls.
 */
package jp.gr.javacons.jim;

import java.util.Vector;

/**
 * The one registry of a JVM: keeps the registered providers and tells every maintainer of their
 * changes, after each change is made.
 */
public class Manager {
  private static final Manager instance = new Manager();

  private final Vector providers = new Vector();
  private final Vector maintainers = new Vector();

  public static Manager getInstance() {
    return instance;
  }

  /** @return the registered provider of that name, or null */
  public synchronized DataProvider getDataProvider(String name) {
    for (int i = 0; i < providers.size(); i++) {
      DataProvider dp = (DataProvider)providers.elementAt(i);
      if (name != null && name.equals(dp.getDataProviderName())) return dp;
    }
    return null;
  }

  public synchronized DataProvider[] getDataProviders() {
    DataProvider[] dps = new DataProvider[providers.size()];
    providers.copyInto(dps);
    return dps;
  }

  public void addDataReferenceMaintainer(DataReferenceMaintainer m) {
    synchronized (this) {
      if (maintainers.contains(m)) return;
      maintainers.addElement(m);
    }
    m.addedAsDataReferenceMaintainer();
  }

  public void removeDataReferenceMaintainer(DataReferenceMaintainer m) {
    boolean removed;
    synchronized (this) {
      removed = maintainers.removeElement(m);
    }
    if (removed) m.removedAsDataReferenceMaintainer();
  }

  void register(DataProvider dp) {
    synchronized (this) {
      if (providers.contains(dp)) return;
      providers.addElement(dp);
    }
    tell(PROVIDER_AVAILABLE, dp, null, null, null);
  }

  void revoke(DataProvider dp) {
    synchronized (this) {
      if (!providers.removeElement(dp)) return;
    }
    tell(PROVIDER_REVOKED, dp, null, null, null);
  }

  private static final int PROVIDER_AVAILABLE = 0;
  private static final int PROVIDER_REVOKED = 1;
  static final int PROVIDER_RENAMED = 2;
  static final int HOLDER_AVAILABLE = 3;
  static final int HOLDER_REVOKED = 4;
  static final int HOLDER_RENAMED = 5;

  /**
   * Tells the maintainers of a change of the provider dp, or of its holder dh; nothing of a
   * provider that is not registered, but its revocation.
   */
  void tell(int kind, DataProvider dp, DataHolder dh, String newName, String oldName) {
    DataReferenceMaintainer[] ms;
    synchronized (this) {
      if (kind != PROVIDER_REVOKED && !providers.contains(dp)) return;
      ms = new DataReferenceMaintainer[maintainers.size()];
      maintainers.copyInto(ms);
    }
    DataHolder[] dhs = (dh == null) ? dp.getDataHolders() : new DataHolder[] {dh};
    for (int i = 0; i < ms.length; i++) {
      switch (kind) {
      case PROVIDER_AVAILABLE: ms[i].dataProviderAvailable(dp, dhs); break;
      case PROVIDER_REVOKED: ms[i].dataProviderRevoked(dp, dhs); break;
      case PROVIDER_RENAMED: ms[i].dataProviderRenamed(dp, newName, oldName); break;
      case HOLDER_AVAILABLE: ms[i].dataHolderAvailable(dp, dhs); break;
      case HOLDER_REVOKED: ms[i].dataHolderRevoked(dp, dhs); break;
      default: ms[i].dataHolderRenamed(dp, dh, newName, oldName);
      }
    }
  }
}
