/*
 * Stand-in for the data-access API jp.gr.javacons.jim, which no registry serves: only the members
 * that this library calls.
 */
package jp.gr.javacons.jim;

import java.util.EventListener;

public interface DataValueChangeListener extends EventListener {
  void dataValueChanged(DataValueChangeEvent event);
}
