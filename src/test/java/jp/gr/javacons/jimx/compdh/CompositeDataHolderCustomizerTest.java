/*
 * Drives the composite's customizer with synthetic clicks on its AWT lists and choices, then
 * checks the result on the composite: the member set, the composing engine, an OR engine's key
 * member, and the count of property changes fired. A second test checks the BeanInfo: the
 * customizer class, no properties, and which icons exist. Providers are registered with addNotify
 * and unregistered in finally, so they do not stay in the registry for other tests.
 */
package jp.gr.javacons.jimx.compdh;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Choice;
import java.awt.Component;
import java.awt.ItemSelectable;
import java.awt.List;
import java.awt.event.ItemEvent;
import java.beans.BeanInfo;
import java.beans.Introspector;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

import device.DeviceDataProvider;
import jp.gr.javacons.jim.DataHolder;

public class CompositeDataHolderCustomizerTest {

  /** Selects as a click does: the item, then the event. */
  static void click(Component c, Object item) {
    // A List item is an index and a Choice item a label; the same object becomes the event's item.
    if (c instanceof List) ((List)c).select(((Integer)item).intValue());
    else ((Choice)c).select((String)item);
    // AWT's programmatic select fires no item listeners, so the event is dispatched by hand to run
    // them.
    c.dispatchEvent(new ItemEvent((ItemSelectable)c, ItemEvent.ITEM_STATE_CHANGED, item, ItemEvent.SELECTED));
  }

  @Test
  public void customizerSetsMembersEngineAndKeyMember() throws Exception {
    DeviceDataProvider d1 = new DeviceDataProvider("d1", new String[] {"a", "b"});
    DeviceDataProvider d2 = new DeviceDataProvider("d2", new String[] {"c"});
    CompositeDataHolder composite = new CompositeDataHolder();
    composite.setDataProviderName("comp");
    d1.addNotify();
    d2.addNotify();
    composite.addNotify();
    try {
      DataHolder c = d2.getDataHolder("c");
      // c is a member before setObject, and the later assert shows that clicks on d1 add to it
      // without dropping c.
      composite.addMember(c);
      CompositeDataHolderCustomizer customizer = (CompositeDataHolderCustomizer)Introspector
          .getBeanInfo(CompositeDataHolder.class).getBeanDescriptor().getCustomizerClass().getDeclaredConstructor().newInstance();
      AtomicInteger changes = new AtomicInteger();
      customizer.addPropertyChangeListener(e -> changes.incrementAndGet());
      customizer.setObject(composite);
      // Components are sorted by type in their order: the first List holds providers, the second
      // holders, the first Choice the engine, the second the key member.
      java.util.List<Component> lists = new ArrayList<>(), choices = new ArrayList<>();
      for (Component comp : customizer.getComponents()) {
        if (comp instanceof List) lists.add(comp);
        if (comp instanceof Choice) choices.add(comp);
      }
      List providers = (List)lists.get(0), holders = (List)lists.get(1);
      assertArrayEquals(new String[] {"d1", "d2"}, providers.getItems());
      // a refresh lists each provider once
      ((DataProviderList)providers).updateMember();
      // The members include the composite itself while the shown items omit "comp", so the
      // composite is not offered as its own source.
      assertArrayEquals(new Object[] {d1, d2, composite}, ((DataProviderList)providers).getMembers());
      click(providers, 0);
      assertArrayEquals(new String[] {"a", "b"}, holders.getItems());
      // Clicking index 0 and then 1 leaves both a and b selected and added as members.
      click(holders, 0);
      click(holders, 1);
      DataHolder b = d1.getDataHolder("b");
      assertEquals(new HashSet<>(Arrays.asList(d1.getDataHolder("a"), b, c)), new HashSet<>(composite.getMembers()));
      click(choices.get(0), "AND");
      assertTrue(composite.getComposingEngine() instanceof AndEngine);
      click(choices.get(0), "OR");
      // Key member items are named "provider holder".
      click(choices.get(1), "d1 b");
      assertSame(b, ((OrEngine)composite.getComposingEngine()).getKeyMember());
      // One change for each click at 267, 268, 271, 273 and 274; the provider click fires none.
      assertEquals(5, changes.get());
    } finally {
      composite.removeNotify();
      d2.removeNotify();
      d1.removeNotify();
    }
  }

  @Test
  public void beanInfoNamesTheCustomizerAndIconsAndNoProperties() throws Exception {
    BeanInfo info = Introspector.getBeanInfo(CompositeDataHolder.class);
    assertEquals(CompositeDataHolderCustomizer.class, info.getBeanDescriptor().getCustomizerClass());
    // With no properties, a builder can edit the composite only through its customizer.
    assertEquals(0, info.getPropertyDescriptors().length);
    assertNotNull(info.getIcon(BeanInfo.ICON_COLOR_16x16));
    assertNotNull(info.getIcon(BeanInfo.ICON_COLOR_32x32));
    assertNull(info.getIcon(BeanInfo.ICON_MONO_32x32));
  }
}
