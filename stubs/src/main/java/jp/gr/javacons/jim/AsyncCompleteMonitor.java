/*
 * Stand-in for the data-access API jp.gr.javacons.jim, which no registry serves: only the members
 * that this library calls.
 */
package jp.gr.javacons.jim;

/** Told when an asynchronous read of a group has finished. */
public interface AsyncCompleteMonitor {
  void asyncCompleted();
}
