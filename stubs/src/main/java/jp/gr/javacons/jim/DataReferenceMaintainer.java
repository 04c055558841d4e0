/*
 * Stand-in for the data-access API jp.gr.javacons.jim, which no registry serves: only the members
 * that this library calls.
 */
package jp.gr.javacons.jim;

/**
 * Registered with the Manager, told of every provider and holder that becomes available, is
 * revoked or is renamed, after the change is made.
 */
public interface DataReferenceMaintainer {
  void addedAsDataReferenceMaintainer();

  void removedAsDataReferenceMaintainer();

  void dataProviderAvailable(DataProvider dp, DataHolder[] dhs);

  void dataProviderRevoked(DataProvider dp, DataHolder[] dhs);

  void dataProviderRenamed(DataProvider dp, String newName, String oldName);

  void dataHolderAvailable(DataProvider dp, DataHolder[] dhs);

  void dataHolderRevoked(DataProvider dp, DataHolder[] dhs);

  void dataHolderRenamed(DataProvider dp, DataHolder dh, String newName, String oldName);
}
