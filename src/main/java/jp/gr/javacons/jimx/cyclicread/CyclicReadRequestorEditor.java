package jp.gr.javacons.jimx.cyclicread;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.beans.PropertyEditorSupport;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * CyclicReadRequesterのdataHoldersInfoプロパティ（<code>String[][]</code>）を
 * 編集するためのカスタムPropertyEditor。<BR>
 * @see EditorPanel
 */
public class CyclicReadRequestorEditor extends PropertyEditorSupport {

  /** DataProvider名をキー、DataHolder名のVectorを値とするマップ */
  Hashtable holders;

  public CyclicReadRequestorEditor() {
    holders = new Hashtable();
  }

  /**
   * Uses the {@link EditorPanel}.
   */
  public Component getCustomEditor() {
    return new EditorPanel(this);
  }

  /**
   * ＧＵＩコード・ジェネレータのサポートはない。
   */
  public String getJavaInitializationString() {
    return "Not implemented";
  }

  /**
   * 編集中の値を<code>String[][]</code>として返す。<BR>
   * 各行は[0]がDataProvider名、[1-]がDataHolder名。<BR>
   * @return String of now managing DataHoldersInfo
   */
  public Object getValue() {
    // Row order follows the Hashtable key enumeration, not the order given to setValue. Each list
    // is cloned so that inserting the provider name leaves the stored Vector unchanged.
    String[][] tmp = new String[holders.size()][];
    Enumeration e = holders.keys();
    for (int i = 0; e.hasMoreElements(); i++) {
      String name = (String)e.nextElement();
      Vector v = (Vector)((Vector)holders.get(name)).clone();
      v.insertElementAt(name, 0);
      String[] buf = new String[v.size()];
      v.copyInto(buf);
      tmp[i] = buf;
    }
    return tmp;
  }

  /**
   * @return true
   */
  public boolean isPaintable() {
    return true;
  }

  /**
   * Paints nothing.
   * @param gr The graphics context.
   * @param r The rectangle to paint. Not used.
   * @see #getCustomEditor()
   * @see #setValue(Object)
   */
  public void paintValue(Graphics gr, Rectangle r) {
  }

  /**
   * Sets the value. A null value is ignored.
   * @param value The value which should be a <code>String[][]</code> instance.
   * @see #getValue()
   */
  public void setValue(Object value) {
    if (value == null) return;
    holders.clear();
    // A row repeating a provider name replaces the earlier row, and a value that is not String[][]
    // throws ClassCastException.
    String[][] tmp = (String[][])value;
    for (int i = 0; i < tmp.length; i++) {
      Vector v = new Vector();
      for (int j = 1; j < tmp[i].length; j++) {
        v.addElement(tmp[i][j]);
      }
      holders.put(tmp[i][0], v);
    }
  }

  /**
   * @return true
   */
  public boolean supportsCustomEditor() {
    return true;
  }
}
