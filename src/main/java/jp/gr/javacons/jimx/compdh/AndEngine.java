/*
 * Combines member event flags with logical AND, so the result is true only when every member's
 * flag is set; with no members it stays true.
 */
package jp.gr.javacons.jimx.compdh;

import jp.gr.javacons.jim.DataHolder;

public class AndEngine extends ComposingEngine{

  private static final long serialVersionUID = 3600639870968071387L;

  /**
  * AND合成（すべてをAND: すべてのメンバーのイベント発生フラグが 立っている場合にtrueを返す）
  * 
  * @return compositeValue([TrueまたはFalse])
  */
  public boolean compose(){
    boolean result = true;

    DataHolder[] holders = getMembers();

    for (int i = 0; i < holders.length; i++) {
      result &= getState(holders[i]);
    }

    return result;
  }
}
