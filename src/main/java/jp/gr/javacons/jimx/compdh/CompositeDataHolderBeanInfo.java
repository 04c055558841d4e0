/*
 * Supplies JavaBeans metadata for the composite data holder: color icons loaded by file name, no
 * exposed properties, and a bean descriptor that links the customizer and marks the bean's state
 * as hidden.
 */
package jp.gr.javacons.jimx.compdh;

import java.awt.Image;
import java.beans.BeanDescriptor;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

public class CompositeDataHolderBeanInfo extends SimpleBeanInfo {

    private String iconColor16x16Filename = "CompositeDataHolder16.gif";
    private String iconColor32x32Filename = "CompositeDataHolder32.gif";
    private String iconMono16x16Filename;
    private String iconMono32x32Filename;

    public Image getIcon(int iconKind) {
        switch(iconKind) {
            case ICON_COLOR_16x16:
                // Each kind loads its image only when a file name is set; the monochrome names are
                // null, so those kinds and unknown kinds return null.
                return iconColor16x16Filename != null ? loadImage(iconColor16x16Filename) : null;
            case ICON_COLOR_32x32:
                return iconColor32x32Filename != null ? loadImage(iconColor32x32Filename) : null;
            case ICON_MONO_16x16:
                return iconMono16x16Filename != null ? loadImage(iconMono16x16Filename) : null;
            case ICON_MONO_32x32:
                return iconMono32x32Filename != null ? loadImage(iconMono32x32Filename) : null;
            default:
                return null;
        }
    }

    public PropertyDescriptor[] getPropertyDescriptors() {
        // An empty array, rather than null, states that no properties are exposed, so
        // introspection does not discover them by reflection.
        return new PropertyDescriptor[0];
    }

    public BeanDescriptor getBeanDescriptor() {
        // Ties the bean class to its customizer.
        BeanDescriptor bd = new BeanDescriptor(CompositeDataHolder.class, CompositeDataHolderCustomizer.class);
        bd.setDisplayName("CompositeDataHolder");
        bd.setShortDescription("CompositeDataHolder Bean");
        bd.setValue("hidden-state", Boolean.TRUE);
        return bd;
    }
}
