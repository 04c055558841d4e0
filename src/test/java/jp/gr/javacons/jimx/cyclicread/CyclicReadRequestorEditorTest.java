/*
 * Tests the requester's property editor and its BeanInfo. The first test clicks through the
 * editor's custom panel with two devices registered, then checks the table value and the count of
 * change events. The second checks that the value comes back as the same set of rows and that null
 * is ignored. The third checks the property names and editors, the icons, and that the bean paints
 * its icon at design time.
 */
package jp.gr.javacons.jimx.cyclicread;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.awt.Color;
import java.awt.Container;
import java.awt.List;
import java.awt.event.ItemEvent;
import java.awt.image.BufferedImage;
import java.beans.BeanInfo;
import java.beans.Beans;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

import device.DeviceDataProvider;

public class CyclicReadRequestorEditorTest {

  /**
   * Rows are compared as a set, because the table is kept by provider name and row order is not
   * kept.
   */
  static Set<java.util.List<String>> rows(Object value) {
    Set<java.util.List<String>> rows = new HashSet<>();
    for (String[] row : (String[][])value) rows.add(Arrays.asList(row));
    return rows;
  }

  /** Changes the selection of an item as a click does: the item, then the event. */
  static void click(List list, int i, boolean select) {
    if (select) list.select(i);
    else list.deselect(i);
    // The item index becomes the event's item, as a List click gives.
    list.dispatchEvent(new ItemEvent(list, ItemEvent.ITEM_STATE_CHANGED, i,
                                     select ? ItemEvent.SELECTED : ItemEvent.DESELECTED));
  }

  @Test
  public void editorPanelPicksProvidersAndHolders() throws Exception {
    DeviceDataProvider d1 = new DeviceDataProvider("d1", new String[] {"a", "b"});
    DeviceDataProvider d2 = new DeviceDataProvider("d2", new String[] {"c"});
    d1.addNotify();
    d2.addNotify();
    try {
      CyclicReadRequestorEditor editor = new CyclicReadRequestorEditor();
      // "gone" is not registered; the assert at 792 shows its row survives the editing.
      editor.setValue(new String[][] {{"d1", "b"}, {"gone", "x"}});
      AtomicInteger changes = new AtomicInteger();
      editor.addPropertyChangeListener(e -> changes.incrementAndGet());
      Container panel = (Container)editor.getCustomEditor();
      List providers = (List)panel.getComponent(0), holders = (List)panel.getComponent(1);
      assertArrayEquals(new String[] {"d1", "d2"}, providers.getItems());
      click(providers, 0, true);
      assertArrayEquals(new String[] {"a", "b"}, holders.getItems());
      // b is preselected from the value set above.
      assertArrayEquals(new int[] {1}, holders.getSelectedIndexes());
      // Adds a next to b, giving the row d1 a b; 790 then switches to d2 with nothing selected,
      // and 791 selects c.
      click(holders, 0, true);
      click(providers, 1, true);
      click(holders, 0, true);
      assertEquals(rows(new String[][] {{"d1", "a", "b"}, {"d2", "c"}, {"gone", "x"}}), rows(editor.getValue()));
      // Deselecting the only holder removes the d2 row entirely.
      click(holders, 0, false);
      assertEquals(rows(new String[][] {{"d1", "a", "b"}, {"gone", "x"}}), rows(editor.getValue()));
      // Three changes: the holder clicks at 789, 791 and 793. Provider clicks fire none, and
      // setValue ran before the listener was added.
      assertEquals(3, changes.get());
    } finally {
      d2.removeNotify();
      d1.removeNotify();
    }
  }

  @Test
  public void valueComesBackAsSetAndNullIsIgnored() {
    CyclicReadRequestorEditor editor = new CyclicReadRequestorEditor();
    // The row {"q"}, a provider with no holder names, survives as it stands.
    String[][] value = {{"p", "a", "b"}, {"q"}, {"r", "c"}};
    editor.setValue(value);
    editor.setValue(null);
    assertEquals(rows(value), rows(editor.getValue()));
  }

  @Test
  public void beanInfoDescribesFourPropertiesAndIconsAndTheBeanPaintsItsIcon() throws Exception {
    BeanInfo info = Introspector.getBeanInfo(CyclicReadRequester.class);
    PropertyDescriptor[] pds = info.getPropertyDescriptors();
    String[] names = new String[pds.length];
    for (int i = 0; i < pds.length; i++) {
      names[i] = pds[i].getName();
      // Only dataHoldersInfo has a custom editor.
      assertEquals(names[i].equals("dataHoldersInfo") ? CyclicReadRequestorEditor.class : null,
                   pds[i].getPropertyEditorClass());
    }
    assertArrayEquals(new String[] {"active", "autoStart", "dataHoldersInfo", "scanRate"}, names);
    assertNotNull(info.getIcon(BeanInfo.ICON_COLOR_16x16));
    assertNotNull(info.getIcon(BeanInfo.ICON_COLOR_32x32));
    assertNull(info.getIcon(BeanInfo.ICON_MONO_16x16));

    CyclicReadRequester requester = new CyclicReadRequester();
    BufferedImage image = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
    // Design time is global state, so it is reset in finally for the tests that follow.
    Beans.setDesignTime(true);
    try {
      // Polls, because the icon image may load only after the first paint; the centre pixel must
      // be light gray.
      CyclicReadRequesterTest.await(() -> {
        requester.paint(image.getGraphics());
        return image.getRGB(16, 16) == Color.LIGHT_GRAY.getRGB();
      });
    } finally {
      Beans.setDesignTime(false);
    }
  }
}
