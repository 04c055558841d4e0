/*
 * Stand-in for the data-access API jp.gr.javacons.jim, which no registry serves: only the members
 * that this library calls.
 */
package jp.gr.javacons.jim;

import java.io.Serializable;

public class SimpleQualityFlag implements QualityFlag, Serializable {
  private static final long serialVersionUID = 1L;
  private final int quality;

  public SimpleQualityFlag(int quality) {
    this.quality = quality;
  }

  public int getQuality() {
    return quality;
  }
}
