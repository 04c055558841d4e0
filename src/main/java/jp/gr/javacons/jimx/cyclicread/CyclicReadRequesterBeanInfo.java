/*
 * Describes CyclicReadRequester to bean builder tools: its display names, its 16x16 and 32x32
 * color icons, and four properties, with dataHoldersInfo edited through CyclicReadRequestorEditor.
 */
package jp.gr.javacons.jimx.cyclicread;

import java.awt.Image;
import java.beans.BeanDescriptor;
import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

/**
 * CyclicReadRequesterのBeanInfo。
 * 公開するプロパティをgetPropertyDescriptors()メソッドで整理する。<BR>
 */
public class CyclicReadRequesterBeanInfo extends SimpleBeanInfo {
  Class beanClass = CyclicReadRequester.class;
  Class editorClass = CyclicReadRequestorEditor.class;
  String iconColor16x16Filename = "CyclicReadRequester16.gif";
  String iconColor32x32Filename = "CyclicReadRequester32.gif";
  /**
   * The mono icon names stay null, so getIcon answers null for both mono kinds.
   */
  String iconMono16x16Filename;
  String iconMono32x32Filename;

  public BeanDescriptor getBeanDescriptor() {
    BeanDescriptor bd = new BeanDescriptor(beanClass);
    bd.setDisplayName("CyclicReadRequester");
    bd.setShortDescription("CyclicReadRequester Bean");
    // The JavaBeans hidden-state attribute tells builder tools that the bean holds state its
    // properties do not show, so they should serialize the instance rather than rebuild it from
    // property setters.
    bd.setValue("hidden-state", Boolean.TRUE);
    return bd;
  }

  public Image getIcon(int iconKind) {
    switch (iconKind) {
    case BeanInfo.ICON_COLOR_16x16:
      // loadImage resolves the name as a resource relative to this class and yields null when it
      // is missing.
      return iconColor16x16Filename != null ? loadImage(iconColor16x16Filename) : null;
    case BeanInfo.ICON_COLOR_32x32:
      return iconColor32x32Filename != null ? loadImage(iconColor32x32Filename) : null;
    case BeanInfo.ICON_MONO_16x16:
      return iconMono16x16Filename != null ? loadImage(iconMono16x16Filename) : null;
    case BeanInfo.ICON_MONO_32x32:
      return iconMono32x32Filename != null ? loadImage(iconMono32x32Filename) : null;
    default:
      return null;
    }
  }

  public PropertyDescriptor[] getPropertyDescriptors() {
    try {
      PropertyDescriptor _active = new PropertyDescriptor("active", beanClass, "isActive", "setActive");
      PropertyDescriptor _autoStart = new PropertyDescriptor("autoStart", beanClass, "isAutoStart", "setAutoStart");
      PropertyDescriptor _dataHoldersInfo = new PropertyDescriptor("dataHoldersInfo", beanClass, "getDataHoldersInfo", "setDataHoldersInfo");
      _dataHoldersInfo.setPropertyEditorClass(editorClass);
      PropertyDescriptor _scanRate = new PropertyDescriptor("scanRate", beanClass, "getScanRate", "setScanRate");

      return new PropertyDescriptor[] {_active, _autoStart, _dataHoldersInfo, _scanRate};
    } catch (IntrospectionException ex) {
      ex.printStackTrace();
      // A null result lets the Introspector fall back to reflection for properties; the printed
      // trace is the only sign that the descriptors failed.
      return null;
    }
  }
}
