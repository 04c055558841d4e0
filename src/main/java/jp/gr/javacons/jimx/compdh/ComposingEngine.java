/*
 * Base engine that holds a table from data referencers to Boolean event flags and lets subclasses
 * read the members and their flags to compute a combined result; the default compose returns true.
 */
package jp.gr.javacons.jimx.compdh;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;

import jp.gr.javacons.jim.DataHolder;
import jp.gr.javacons.jim.DataReferencer;

/**
* 合成する為のエンジン
*/
public class ComposingEngine implements Serializable{
  
  private static final long serialVersionUID = -3457606826208370840L;
  
  private Hashtable flags;

  /**
   * Scans the keys linearly and matches holders by identity; a holder with no entry in the table
   * yields false.
   */
  protected boolean getState (DataHolder holder) {
    boolean result = false;
    Enumeration e = flags.keys();
    DataReferencer referencer;
    DataHolder member;
    
    while (e.hasMoreElements()) {
    referencer = (DataReferencer)e.nextElement();
    member = referencer.getDataHolder();
      if(member == holder) {
        result = ((Boolean) flags.get(referencer)).booleanValue();
        break;
      }
    }
    return result;
  }

  protected DataHolder[] getMembers(){
    // The array length equals the table size, so each key fills one slot, in the table's
    // enumeration order.
    DataHolder[] holders = new DataHolder[flags.size()];
    int i = 0;

    Enumeration e = flags.keys();
    DataReferencer referencer;
    while (e.hasMoreElements()){
      referencer = (DataReferencer)e.nextElement();
      holders[i] = referencer.getDataHolder();
      i++;
    }
    return holders;
  }

  protected void setFlags(Hashtable flags){
    this.flags = flags;
  }
  
  protected boolean compose(){
    return true;
  }
}
