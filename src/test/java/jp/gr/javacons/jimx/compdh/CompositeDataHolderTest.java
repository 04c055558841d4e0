/*
 * Tests the composite holder against a hand-driven device of three points. Each device read
 * publishes on a member holder, and the composite republishes a CompositeValue on its "container"
 * holder when its composing engine says so. setUp registers both providers and records every
 * published value in a Vector, since asynchronous reads publish from other threads; tearDown
 * unregisters them. The cases cover the default, AND and OR engines, container reads through every
 * read entry point, foreign and unreadable holders, member changes, and the container's quality.
 */
package jp.gr.javacons.jimx.compdh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import device.DeviceDataProvider;
import jp.gr.javacons.jim.AbstractDataProvider;
import jp.gr.javacons.jim.DataHolder;
import jp.gr.javacons.jim.DataHolderGroup;
import jp.gr.javacons.jim.DataProviderDoesNotSupportException;

public class CompositeDataHolderTest {
  private DeviceDataProvider device;
  private CompositeDataHolder composite;
  private DataHolder a, b, c, container;
  /**
   * A synchronized list, because asynchronous reads call the listener from other threads.
   */
  private final List<CompositeValue> published = new Vector<>();

  @Before
  public void setUp() {
    device = new DeviceDataProvider("dev", new String[] {"a", "b", "c"});
    device.addNotify();
    composite = new CompositeDataHolder();
    composite.setDataProviderName("comp");
    composite.addNotify();
    a = device.getDataHolder("a");
    b = device.getDataHolder("b");
    c = device.getDataHolder("c");
    container = composite.getDataHolder("container");
    container.addDataValueChangeListener(e -> published.add((CompositeValue)e.getValue()));
  }

  @After
  public void tearDown() {
    composite.removeNotify();
    device.removeNotify();
  }

  private void awaitPublished(int n) throws InterruptedException {
    // Polls for up to 10 s; the exact count check afterwards also catches extra publishes seen by
    // then.
    long end = System.currentTimeMillis() + 10000;
    while (published.size() < n && System.currentTimeMillis() < end) Thread.sleep(5);
    assertEquals(n, published.size());
  }

  @Test
  public void defaultEngineComposesEveryMemberEvent() {
    composite.addMember(a);
    composite.addMember(b);
    device.setReading("a", "1.5", 3);
    device.syncRead(a);
    // The default engine publishes on the first member event, before b has any value.
    assertEquals(1, published.size());
    device.setReading("b", "7", 1);
    device.syncRead(b);
    assertEquals(2, published.size());
    CompositeValue v = published.get(1);
    assertEquals("1.5", v.getValue(a));
    assertEquals("7", v.getValue(b));
    // Each member keeps its own quality flag in the composed value.
    assertEquals(1, v.getQualityFlag(b).getQuality());
    assertNotNull(v.getTimeStamp(a));
  }

  @Test
  public void andEnginePublishesOnceEveryMemberHasHadAnEvent() {
    composite.addMember(a);
    composite.addMember(b);
    composite.setComposingEngine(new AndEngine());
    device.syncRead(a);
    // Two events of a count as one; nothing is published until b also has had one.
    device.syncRead(a);
    assertEquals(0, published.size());
    device.syncRead(b);
    assertEquals(1, published.size());
    device.syncRead(b);
    // A second b event alone does not publish, because a has had no event since the last publish;
    // the a read at 380 completes the pair.
    assertEquals(1, published.size());
    device.syncRead(a);
    assertEquals(2, published.size());
  }

  @Test
  public void orEnginePublishesOnlyOnKeyMemberEvents() {
    composite.addMember(a);
    composite.addMember(b);
    OrEngine or = new OrEngine();
    // Only events of b, the key member, publish.
    or.setKeyMember(b);
    composite.setComposingEngine(or);
    device.syncRead(a);
    assertEquals(0, published.size());
    device.syncRead(b);
    assertEquals(1, published.size());
    device.syncRead(a);
    assertEquals(1, published.size());
    // without a key member it never publishes
    composite.setComposingEngine(new OrEngine());
    device.syncRead(a);
    device.syncRead(b);
    assertEquals(1, published.size());
  }

  @Test
  public void readsOfTheContainerReadEveryMember() throws Exception {
    composite.addMember(a);
    composite.addMember(b);
    device.setReading("a", "x", 3);
    device.setReading("b", "y", 3);
    composite.syncRead(container);
    // Reading the container reads a and b, and each member event publishes, so two values appear;
    // the second holds both readings.
    assertEquals(2, published.size());
    assertEquals("x", published.get(1).getValue(a));
    assertEquals("y", published.get(1).getValue(b));
    DataHolder[] array = {container};
    composite.syncRead(array);
    DataHolderGroup group = composite.createReadGroup(array);
    composite.syncRead(group);
    // Each of the three sync reads adds two publishes, giving 2 + 2 + 2 = 6; each async form adds
    // two more.
    assertEquals(6, published.size());
    composite.asyncRead(container);
    awaitPublished(8);
    composite.asyncRead(array);
    awaitPublished(10);
    composite.asyncRead(group);
    awaitPublished(12);
    CountDownLatch done = new CountDownLatch(1);
    composite.asyncRead(group, done::countDown);
    assertTrue(done.await(10, TimeUnit.SECONDS));
    // The callback runs only after both member publishes, so the count is exact without polling.
    assertEquals(14, published.size());
  }

  /** A provider that cannot read. */
  static class Unreadable extends AbstractDataProvider {
    public DataHolderGroup createReadGroup(DataHolder[] dhs) {
      return null;
    }

    public void deleteReadGroup(DataHolderGroup group) {
    }

    public void asyncRead(DataHolderGroup group) {
    }

    public void syncRead(DataHolder dh) throws DataProviderDoesNotSupportException {
      throw new DataProviderDoesNotSupportException();
    }
  }

  @Test
  public void otherHoldersAreRefusedAndUnreadableMembersSkipped() throws Exception {
    Unreadable unreadable = new Unreadable();
    unreadable.setDataProviderName("unreadable");
    DataHolder u = new DataHolder();
    u.setDataHolderName("u");
    unreadable.addDataHolder(u);
    unreadable.addNotify();
    try {
      // u is accepted as a member, but its failing read is skipped when the container is read.
      composite.addMember(u);
      composite.addMember(a);
      // Reading a holder that is not the composite's own publishes nothing, and no group is made
      // for it.
      composite.syncRead(a);
      assertEquals(0, published.size());
      assertNull(composite.createReadGroup(new DataHolder[] {a}));
      device.setReading("a", "read", 3);
      composite.syncRead(container);
      assertEquals(1, published.size());
      assertEquals("read", published.get(0).getValue(a));
    } finally {
      unreadable.removeNotify();
    }
  }

  @Test
  public void membersAreAddedRemovedAndDisconnected() {
    composite.addMember(a);
    // The duplicate add and adding the composite's own container leave the members as a and b.
    composite.addMember(a);
    composite.addMember(container);
    composite.addMember(b);
    assertEquals(new HashSet<>(Arrays.asList(a, b)), new HashSet<>(composite.getMembers()));
    composite.removeMember(a);
    device.syncRead(a);
    assertEquals(0, published.size());
    assertEquals(Arrays.asList(b), composite.getMembers());
    // setMembers replaces the list, so b's events no longer publish.
    composite.setMembers(new Vector<>(Arrays.asList(a)));
    assertEquals(Arrays.asList(a), composite.getMembers());
    device.syncRead(b);
    device.syncRead(a);
    assertEquals(1, published.size());
    // After removeNotify, member events no longer reach the composite.
    composite.removeNotify();
    device.syncRead(a);
    assertEquals(1, published.size());
  }

  @Test
  public void containerQualityIsTheWorstOfItsMembers() {
    // Before any member exists or reads, the container reports quality 3.
    assertEquals(3, container.getQualityFlag().getQuality());
    composite.addMember(a);
    composite.addMember(b);
    device.setReading("a", "1", 3);
    device.syncRead(a);
    // a read with quality 3 while b is still unread gives 1, so an unread member counts as quality
    // 1; with 3, 1 and 0 the container then reports 0.
    assertEquals(1, container.getQualityFlag().getQuality());
    composite.addMember(c);
    device.setReading("b", "2", 1);
    device.setReading("c", "3", 0);
    device.syncRead(b);
    device.syncRead(c);
    assertEquals(0, container.getQualityFlag().getQuality());
  }
}
