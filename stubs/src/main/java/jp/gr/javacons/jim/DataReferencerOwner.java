/*
 * Stand-in for the data-access API jp.gr.javacons.jim, which no registry serves: only the members
 * that this library calls.
 */
package jp.gr.javacons.jim;

public interface DataReferencerOwner {
  /** Told when the referenced holder is connected (true) or disconnected (false). */
  void dataReferencerConnected(DataReferencer dr, DataHolder dh, boolean referencable);
}
