/*
 * Stand-in for the data-access API jp.gr.javacons.jim, which no registry serves: only the members
 * that this library calls.
 */
package jp.gr.javacons.jim;

import java.util.Date;
import java.util.EventObject;

/** A value set on a holder, which is the source. */
public class DataValueChangeEvent extends EventObject {
  private static final long serialVersionUID = 1L;
  private final Object value;
  private final Date timeStamp;
  private final QualityFlag qualityFlag;

  public DataValueChangeEvent(DataHolder source, Object value, Date timeStamp, QualityFlag qualityFlag) {
    super(source);
    this.value = value;
    this.timeStamp = timeStamp;
    this.qualityFlag = qualityFlag;
  }

  public Object getValue() {
    return value;
  }

  public Date getTimeStamp() {
    return timeStamp;
  }

  public QualityFlag getQualityFlag() {
    return qualityFlag;
  }
}
