/*
 * Tests the cyclic read requester with real timing. Every component is registered through
 * addNotify, as a host would, and unregistered newest first after each test. A missing read can
 * only be shown by waiting, so a separate clock device is read by its own requester at the same
 * scan rate of 20, and negative checks wait on clock cycles instead of fixed sleeps. The cases
 * cover the scan rate, active and autoStart, providers and holders that appear, are renamed or go
 * away, a read group the device drops, and a form restored from serialization.
 */
package jp.gr.javacons.jimx.cyclicread;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Frame;
import java.awt.Panel;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import device.DeviceDataProvider;
import jp.gr.javacons.jim.DataHolder;
import jp.gr.javacons.jim.DataHolderGroup;
import jp.gr.javacons.jimx.compdh.AndEngine;
import jp.gr.javacons.jimx.compdh.CompositeDataHolder;
import jp.gr.javacons.jimx.compdh.CompositeValue;

public class CyclicReadRequesterTest {
  private final List<Component> added = new ArrayList<>();
  /** Read every cycle by a requester of its own: the clock that negative checks wait on. */
  private AtomicInteger clock;

  static void await(BooleanSupplier condition) throws InterruptedException {
    // Fails after 10 s instead of hanging the build.
    long end = System.currentTimeMillis() + 10000;
    while (!condition.getAsBoolean()) {
      assertTrue("timed out", System.currentTimeMillis() < end);
      Thread.sleep(5);
    }
  }

  /** Adds the component as a host does. */
  private <T extends Component> T add(T c) {
    c.addNotify();
    // Inserted at the front, so removeAll unregisters components in reverse order of adding.
    added.add(0, c);
    return c;
  }

  private DeviceDataProvider device(String name, String... points) {
    return add(new DeviceDataProvider(name, points));
  }

  private CyclicReadRequester requester(String[]... info) {
    CyclicReadRequester r = new CyclicReadRequester();
    // All requesters share the clock's rate, so clock cycles measure their cycles.
    r.setScanRate(20);
    r.setDataHoldersInfo(info);
    return r;
  }

  static AtomicInteger reads(DataHolder dh) {
    AtomicInteger n = new AtomicInteger();
    // Counts value changes, one per read of the holder.
    dh.addDataValueChangeListener(e -> n.incrementAndGet());
    return n;
  }

  /** Waits for a few more cycles of the clock. */
  private void waitCycles() throws InterruptedException {
    int start = clock.get();
    // Three clock reads ensure at least one full cycle has passed after any read in flight.
    await(() -> clock.get() >= start + 3);
  }

  /** Checks that the holder is not read any more, after reads already started have ended. */
  private void assertNotRead(AtomicInteger n) throws InterruptedException {
    // The first wait lets reads already running finish; the second window must then see none.
    waitCycles();
    int before = n.get();
    waitCycles();
    assertEquals(before, n.get());
  }

  @Before
  public void startClock() {
    clock = reads(device("clock", "t").getDataHolder("t"));
    // The clock's own requester; it is independent of the requesters under test.
    add(requester(new String[] {"clock", "t"}));
  }

  @After
  public void removeAll() {
    for (Component c : added) c.removeNotify();
  }

  @Test
  public void readsEveryScanRateWhileActive() throws Exception {
    DeviceDataProvider dev = device("dev", "a", "b");
    AtomicInteger a = reads(dev.getDataHolder("a")), b = reads(dev.getDataHolder("b"));
    CyclicReadRequester r = requester(new String[] {"dev", "a", "b"});
    r.setScanRate(0);
    // Zero is refused and 20 is kept.
    assertEquals(20, r.getScanRate());
    add(r);
    await(() -> a.get() >= 3 && b.get() >= 3);
    r.setActive(false);
    assertNotRead(a);
    r.setActive(true);
    int before = a.get();
    await(() -> a.get() > before);
    r.removeNotify();
    // Unregistering the requester stops its reads, like deactivating it.
    assertNotRead(a);
  }

  @Test
  public void inactiveRequesterReadsOnlyOnceActivated() throws Exception {
    AtomicInteger a = reads(device("dev", "a").getDataHolder("a"));
    CyclicReadRequester r = requester(new String[] {"dev", "a"});
    // With autoStart off, registering does not start reads; only setActive(true) does.
    r.setAutoStart(false);
    add(r);
    waitCycles();
    assertEquals(0, a.get());
    r.setActive(true);
    await(() -> a.get() > 0);
  }

  @Test
  public void providersThatComeLaterOrAreRenamedAreRead() throws Exception {
    // Added before any provider named "dev" exists.
    add(requester(new String[] {"dev", "a"}));
    DeviceDataProvider dev = device("other", "a");
    AtomicInteger a = reads(dev.getDataHolder("a"));
    waitCycles();
    assertEquals(0, a.get());
    // Renaming the provider to a listed name gets it read without touching the requester.
    dev.setDataProviderName("dev");
    await(() -> a.get() > 0);
  }

  @Test
  public void revokedProviderIsReadAgainWhenItsNameComesBack() throws Exception {
    DeviceDataProvider dev = device("dev", "a");
    AtomicInteger a = reads(dev.getDataHolder("a"));
    add(requester(new String[] {"dev", "a"}));
    await(() -> a.get() > 0);
    dev.removeNotify();
    assertNotRead(a);
    // A new provider with the old name is read again.
    AtomicInteger again = reads(device("dev", "a").getDataHolder("a"));
    await(() -> again.get() > 0);
  }

  @Test
  public void holdersFollowTheirNames() throws Exception {
    DeviceDataProvider dev = device("dev", "a");
    AtomicInteger a = reads(dev.getDataHolder("a"));
    // "late" does not exist yet; a missing name does not stop reads of "a".
    add(requester(new String[] {"dev", "a", "late"}));
    await(() -> a.get() > 0);
    DataHolder late = new DataHolder();
    late.setDataHolderName("late");
    AtomicInteger lateReads = reads(late);
    dev.addDataHolder(late);
    await(() -> lateReads.get() > 0);
    // Renaming "a" takes it out of the names the requester reads.
    dev.getDataHolder("a").setDataHolderName("renamed");
    assertNotRead(a);
  }

  @Test
  public void groupTheDeviceNoLongerKnowsIsCreatedAgain() throws Exception {
    List<DataHolderGroup> groups = new ArrayList<>();
    DeviceDataProvider dev = add(new DeviceDataProvider("dev", new String[] {"a"}) {
      public DataHolderGroup createReadGroup(DataHolder[] dhs) {
        DataHolderGroup g = super.createReadGroup(dhs);
        groups.add(g);
        return g;
      }
    });
    AtomicInteger a = reads(dev.getDataHolder("a"));
    add(requester(new String[] {"dev", "a"}));
    await(() -> a.get() > 0);
    // The device now throws GroupDoesNotExistException on asyncRead of this group; reads resume
    // only through a new group.
    dev.deleteReadGroup(groups.get(0));
    int before = a.get();
    await(() -> a.get() > before + 2);
    // Exactly one group was created again after the deletion.
    assertEquals(2, groups.size());
  }

  @Test
  public void restoredFormKeepsItsSettingsAndReads() throws Exception {
    // The form is built unregistered; adding it to the registered frame makes its beans
    // displayable and so registers them.
    Panel form = new Panel();
    DeviceDataProvider dev = new DeviceDataProvider("dev", new String[] {"a", "b"});
    CompositeDataHolder cmp = new CompositeDataHolder();
    cmp.setDataProviderName("cmp");
    String[][] info = {{"cmp", "container"}, {"dev", "a"}};
    form.add(dev);
    form.add(cmp);
    form.add(requester(info));
    Frame frame = add(new Frame());
    frame.add(form);
    cmp.addMember(dev.getDataHolder("a"));
    cmp.addMember(dev.getDataHolder("b"));
    cmp.setComposingEngine(new AndEngine());
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    // The whole form is serialized with its members, engine and requester settings; removing it
    // afterwards unregisters it.
    new ObjectOutputStream(bytes).writeObject(form);
    frame.remove(form);

    Panel restored = (Panel)new ObjectInputStream(
        new ByteArrayInputStream(bytes.toByteArray())).readObject();
    dev = (DeviceDataProvider)restored.getComponent(0);
    cmp = (CompositeDataHolder)restored.getComponent(1);
    CyclicReadRequester r = (CyclicReadRequester)restored.getComponent(2);
    assertEquals(20, r.getScanRate());
    assertArrayEquals(info, r.getDataHoldersInfo());
    DataHolder a = dev.getDataHolder("a"), b = dev.getDataHolder("b");
    assertEquals(new HashSet<>(Arrays.asList(a, b)), new HashSet<>(cmp.getMembers()));
    assertTrue(cmp.getComposingEngine() instanceof AndEngine);
    List<CompositeValue> published = new Vector<>();
    cmp.getDataHolder("container").addDataValueChangeListener(
        e -> published.add((CompositeValue)e.getValue()));
    // Readings are set before the restored form is registered, so the first read already returns
    // them.
    dev.setReading("a", "1.5", 3);
    dev.setReading("b", "7", 3);
    // Showing the restored form restarts the requester, which reads the container; reading the
    // container reads both members, and the AND engine then publishes the pair.
    add(new Frame()).add(restored);
    await(() -> !published.isEmpty());
    assertEquals("1.5", published.get(0).getValue(a));
    assertEquals("7", published.get(0).getValue(b));
  }
}
