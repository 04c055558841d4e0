/*
 * Builds a two-point device, a composite data holder and a cyclic read requester, and lays them in
 * one frame. Once the frame is shown, it wires the device's holders into the composite under an
 * AND engine and prints each value the composite's "container" holder publishes. The composite's
 * customizer and the requester's dataHoldersInfo editor are found through the BeanInfo classes and
 * added to the same frame, and the editor writes its value back into the requester on each change.
 * Standard input then sets the device's readings until end of input, which closes the frame and
 * exits.
 */
package jp.gr.javacons.jimx.example;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.Customizer;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyDescriptor;
import java.beans.PropertyEditor;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Vector;

import device.DeviceDataProvider;
import jp.gr.javacons.jim.DataHolder;
import jp.gr.javacons.jim.DataValueChangeEvent;
import jp.gr.javacons.jim.DataValueChangeListener;
import jp.gr.javacons.jim.QualityFlag;
import jp.gr.javacons.jimx.compdh.AndEngine;
import jp.gr.javacons.jimx.compdh.CompositeDataHolder;
import jp.gr.javacons.jimx.compdh.CompositeDataHolderBeanInfo;
import jp.gr.javacons.jimx.compdh.CompositeValue;
import jp.gr.javacons.jimx.cyclicread.CyclicReadRequester;
import jp.gr.javacons.jimx.cyclicread.CyclicReadRequesterBeanInfo;

/**
 * Does the host's part: places the beans in a window as a bean builder's form would, shows the
 * composite's customizer and the requester's dataHoldersInfo editor, prints what the composite
 * publishes and sets the device's readings from lines "point value [quality]" of standard input.
 */
public class Example {

  public static void main(String[] args) throws Exception {
    final DeviceDataProvider device = new DeviceDataProvider("device", new String[] {"temperature", "pressure"});
    final CompositeDataHolder composite = new CompositeDataHolder();
    composite.setDataProviderName("composite");
    final CyclicReadRequester requester = new CyclicReadRequester();
    // Each row is a provider name followed by holder names. Reading the composite's "container"
    // reads every member, so each cycle refreshes both device points.
    requester.setDataHoldersInfo(new String[][] {{"composite", "container"}});
    // The period of the cyclic reads; a rate of zero is refused and leaves the old rate in place.
    requester.setScanRate(1000);

    Frame frame = new Frame("jimx example");
    frame.setLayout(new FlowLayout());
    frame.add(device);
    frame.add(composite);
    frame.add(requester);
    frame.addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        System.exit(0);
      }
    });
    // Showing the frame adds the beans (addNotify): the providers are registered from here on.
    frame.pack();
    frame.setVisible(true);
    // With the AND engine, the container publishes only after every member has had an event since
    // its last publish, so one line is printed per pair of member readings.
    composite.addMember(device.getDataHolder("temperature"));
    composite.addMember(device.getDataHolder("pressure"));
    composite.setComposingEngine(new AndEngine());
    // The member list is fetched at each event, so members changed later through the customizer
    // show in the printed line.
    composite.getDataHolder("container").addDataValueChangeListener(new DataValueChangeListener() {
      public void dataValueChanged(DataValueChangeEvent event) {
        print(composite.getMembers(), (CompositeValue)event.getValue());
      }
    });

    // The customizer is made through its no-argument constructor and bound to the composite; it is
    // added after the frame is shown, hence the second pack below.
    Customizer customizer = (Customizer)new CompositeDataHolderBeanInfo().getBeanDescriptor()
        .getCustomizerClass().getDeclaredConstructor().newInstance();
    customizer.setObject(composite);
    frame.add((Component)customizer);
    PropertyDescriptor[] pds = new CyclicReadRequesterBeanInfo().getPropertyDescriptors();
    for (int i = 0; i < pds.length; i++) {
      if (pds[i].getName().equals("dataHoldersInfo")) {
        // The editor class named for dataHoldersInfo is made the same way as the customizer.
        final PropertyEditor editor = (PropertyEditor)pds[i].getPropertyEditorClass()
            .getDeclaredConstructor().newInstance();
        // Seeds the editor with the requester's current rows, so its panel opens with those
        // holders selected.
        editor.setValue(requester.getDataHoldersInfo());
        editor.addPropertyChangeListener(new PropertyChangeListener() {
          public void propertyChange(PropertyChangeEvent e) {
            // The editor fires on each selection change, and the whole table is copied back, so
            // the requester follows the panel.
            requester.setDataHoldersInfo((String[][])editor.getValue());
          }
        });
        frame.add(editor.getCustomEditor());
      }
    }
    frame.pack();

    BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
    String line;
    while ((line = in.readLine()) != null) {
      String[] words = line.trim().split("\\s+");
      // A blank or all-space line trims to "", and split returns a single empty word, so it is
      // skipped.
      if (words[0].length() == 0) continue;
      try {
        // Unknown points and wrong word counts share the handler with a bad quality, since
        // NumberFormatException is an IllegalArgumentException.
        if (device.getDataHolder(words[0]) == null || words.length < 2 || words.length > 3) {
          throw new IllegalArgumentException();
        }
        // The value stays the typed string and is only stored; it is published by the next read.
        // "temperature 21.5" stores quality 3, while "pressure 1013 0" stores quality 0.
        device.setReading(words[0], words[1], (words.length == 3) ? Integer.parseInt(words[2]) : 3);
      } catch (IllegalArgumentException e) {
        System.out.println("error: expected \"point value [quality]\" with a point of the device, got: " + line);
      }
    }
    frame.dispose();
    System.exit(0);
  }

  /** Prints one line: each member's provider and holder name, value and quality. */
  static void print(Vector members, CompositeValue value) {
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < members.size(); i++) {
      DataHolder dh = (DataHolder)members.elementAt(i);
      // The flag is null for a member the value holds no reading for, printed as "-".
      QualityFlag qf = value.getQualityFlag(dh);
      // Prints, for example, "device temperature = 21.5 (quality 3), device pressure = null
      // (quality 0)" when pressure was never set.
      sb.append(i == 0 ? "" : ", ").append(dh.getDataProvider().getDataProviderName()).append(' ')
        .append(dh.getDataHolderName()).append(" = ").append(value.getValue(dh))
        .append(" (quality ").append(qf == null ? "-" : String.valueOf(qf.getQuality())).append(')');
    }
    System.out.println(sb);
  }
}
