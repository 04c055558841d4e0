/*
 * AWT choice list of data holders: each added holder shows as its provider name, a space and its
 * holder name, and holders keeps each holder at the same index as its item, so selection indices
 * map straight to holders.
 */
package jp.gr.javacons.jimx.compdh;

import java.awt.Choice;
import java.util.Vector;

import jp.gr.javacons.jim.DataHolder;

class KeyMemberChoice extends Choice {
  private static final long serialVersionUID = -5995386951844527545L;

  Vector holders = new Vector();

  public void add(DataHolder dh) {
    add(dh.getDataProvider().getDataProviderName() + " " + dh.getDataHolderName());
    holders.addElement(dh);
  }

  public void selectDataHolder(DataHolder dh) {
    for (int i = 0; i < holders.size(); i++) {
      // Matches by identity; a holder that was never added leaves the selection unchanged.
      if (holders.elementAt(i) == dh) {
	select(i);
	break;
      }
    }
  }

  public DataHolder getSelectedDataHolder() {
    return getDataHolder(getSelectedIndex());
  }

  public DataHolder getDataHolder(int index) {
    return (DataHolder)holders.elementAt(index);
  }

  public void removeAll() {
    super.removeAll();
    holders.removeAllElements();
  }
}
