/*
 * Plain mutable bundle of a value, its time stamp and its quality flag; each field can be read and
 * replaced on its own, and subclasses and classes in the same package can reach the fields
 * directly.
 */
package jp.gr.javacons.jimx.compdh;

import java.io.Serializable;
import java.util.Date;

import jp.gr.javacons.jim.QualityFlag;

/**
 * 値、時刻、品質フラグのセットを持つインスタンスです。
 */
public class ValueSet implements Serializable {
  private static final long serialVersionUID = 1824093473796006133L;
  //////////////////// Instance variables ////////////////////
  protected Object value;
  protected Date timeStamp;
  protected QualityFlag qualityFlag;
  
  //////////////////// Constructor ////////////////////
  public ValueSet(Object val, Date ts, QualityFlag qf) {
    // The references are stored as given, not copied, so later changes to the passed Date are seen
    // here.
    value = val;
    timeStamp = ts;
    qualityFlag = qf;
  }
  
  //////////////////// public methods ////////////////////
  public void setValue(Object val) {
    value = val;
  }
  
  public void setTimeStamp(Date ts) {
    timeStamp = ts;
  }
  
  public void setQualityFlag(QualityFlag qf) {
    qualityFlag = qf;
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
