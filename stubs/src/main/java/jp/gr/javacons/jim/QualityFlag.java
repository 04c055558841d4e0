/*
 * Stand-in for the data-access API jp.gr.javacons.jim, which no registry serves: only the members
 * that this library calls.
 */
package jp.gr.javacons.jim;

/** The quality of a value: 0 bad, 1 uncertain, 3 good. */
public interface QualityFlag {
  int getQuality();
}
