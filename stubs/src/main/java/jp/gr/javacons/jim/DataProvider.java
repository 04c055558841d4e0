/*
 * Stand-in for the data-access API jp.gr.javacons.jim, which no registry serves: only the members
 * that this library calls.
 */
package jp.gr.javacons.jim;

public interface DataProvider {
  String getDataProviderName();

  DataHolder[] getDataHolders();

  /** @return the holder of that name, or null */
  DataHolder getDataHolder(String name);

  DataHolderGroup createReadGroup(DataHolder[] dhs) throws DataProviderDoesNotSupportException;

  void deleteReadGroup(DataHolderGroup group) throws DataProviderDoesNotSupportException;

  /** Reads the holders of the group on another thread. */
  void asyncRead(DataHolderGroup group)
      throws DataProviderDoesNotSupportException, GroupDoesNotExistException;

  /** Reads the holder now: its listeners are told of the value read. */
  void syncRead(DataHolder dh) throws DataProviderDoesNotSupportException;
}
