/*
 * Two AWT lists side by side pick the holders a requester reads. The left list holds the names of
 * the providers registered with the Manager when the panel is built; the right, multi-select list
 * holds the holders of the provider picked on the left. Picking a provider refills the right list
 * and selects the names the editor's holders table has for it. Each change of holder selection
 * rewrites that provider's entry, a Vector of holder names keyed by provider name, and makes the
 * editor fire a change.
 */
package jp.gr.javacons.jimx.cyclicread;

import java.awt.GridLayout;
import java.awt.List;
import java.awt.Panel;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Vector;

import jp.gr.javacons.jim.DataHolder;
import jp.gr.javacons.jim.DataProvider;
import jp.gr.javacons.jim.Manager;

/**
 * CyclicReadRequestorEditorのカスタムエディタ。<BR>
 * 利用可能なDataProviderを選ぶと、そのDataHolderが複数選択リストに表示され、
 * 選択したDataHolder名がエディタの値になる。<BR>
 * @see CyclicReadRequestorEditor
 */
public class EditorPanel extends Panel {
  private static final long serialVersionUID = 5083458937561249027L;

  /**
   * Owner of the holders table this panel reads and writes in place.
   */
  private CyclicReadRequestorEditor editor;
  private List providerList = new List();
  /**
   * Multiple mode, so several holders of one provider can be selected.
   */
  private List holderList = new List(0, true);

  public EditorPanel(CyclicReadRequestorEditor editor) {
    this.editor = editor;
    // A snapshot: providers registered after construction are not listed by this panel.
    DataProvider[] dps = Manager.getInstance().getDataProviders();
    for (int i = 0; i < dps.length; i++) {
      providerList.add(dps[i].getDataProviderName());
    }
    providerList.addItemListener(new ItemListener() {
      public void itemStateChanged(ItemEvent e) {
        updateHolderList();
      }
    });
    holderList.addItemListener(new ItemListener() {
      public void itemStateChanged(ItemEvent e) {
        storeSelectedHolders();
      }
    });
    setLayout(new GridLayout(1, 2));
    add(providerList);
    add(holderList);
  }

  /**
   * 選択されたDataProviderのDataHolderを表示し、エディタが持つ名前を選択状態にする。
   */
  private void updateHolderList() {
    // Cleared first, so an unknown provider or no selection leaves the list empty.
    holderList.removeAll();
    String dpName = providerList.getSelectedItem();
    DataProvider dp = Manager.getInstance().getDataProvider(dpName);
    // getDataProvider gets null when nothing is selected or the provider is no longer registered.
    if (dp == null) return;
    Vector names = (Vector)editor.holders.get(dpName);
    DataHolder[] dhs = dp.getDataHolders();
    for (int i = 0; i < dhs.length; i++) {
      holderList.add(dhs[i].getDataHolderName());
      // List index i matches dhs index i because holders are added in order. Names in the table
      // that this provider lacks are left in the table untouched.
      if (names != null && names.contains(dhs[i].getDataHolderName())) {
        holderList.select(i);
      }
    }
  }

  /**
   * 選択されたDataHolder名をリストの順にエディタに保存する。
   * 一つも選択されていなければ、そのDataProviderの行を削除する（空の読み取りグループを作らない）。
   */
  private void storeSelectedHolders() {
    String dpName = providerList.getSelectedItem();
    Vector names = new Vector();
    for (int i = 0; i < holderList.getItemCount(); i++) {
      // Names are stored in list order, not in click order.
      if (holderList.isIndexSelected(i)) names.addElement(holderList.getItem(i));
    }
    if (names.isEmpty()) {
      editor.holders.remove(dpName);
    } else {
      editor.holders.put(dpName, names);
    }
    // Fires on removal too, so listeners see every change of the table.
    editor.firePropertyChange();
  }
}
