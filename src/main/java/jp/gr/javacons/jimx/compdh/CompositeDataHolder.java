/*
 * Data provider that exposes one data holder, the container, whose members are other data holders;
 * a read of the container reads each member in turn. New members go into the container and are
 * registered with the event composer, which takes a pluggable composing engine. addNotify connects
 * the composer to all members and removeNotify disconnects it. Asynchronous reads run the
 * synchronous path on a new thread.
 */
package jp.gr.javacons.jimx.compdh;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Vector;

import jp.gr.javacons.jim.AbstractDataProvider;
import jp.gr.javacons.jim.AsyncCompleteMonitor;
import jp.gr.javacons.jim.DataHolder;
import jp.gr.javacons.jim.DataHolderGroup;
import jp.gr.javacons.jim.DataProviderDoesNotSupportException;

/**
* 合成することができるＤataHolder
*/
public class CompositeDataHolder extends AbstractDataProvider {

    static final long serialVersionUID = 6095751205532901656L;

    private DataReferencerContainer container;
    private EventComposer composer;
    private CDHGroup dhGroup = null;

  
  /**
   * Declares one providable holder type: the container class paired with the composite value
   * class.
   */
  private final Class[][] DH_TYPE = {
    {
      DataReferencerContainer.class,
      CompositeValue.class
    }
  };

  public CompositeDataHolder() {
    composer = new EventComposer();
    iconName = "CompositeDataHolder32.gif";

    container = new DataReferencerContainer();
    container.setValueClass(CompositeValue.class);
    container.setDataHolderName("container");
    
    try{
      // A registration failure is only printed, so construction goes on and the composer is still
      // wired to the container.
      addDataHolder(container);
    }
    catch(DataProviderDoesNotSupportException e){
      System.out.println("CompositeDataHolder constructor fail: addDataHolder");
    }
    composer.setContainer(container);
  }
  
  public void addNotify(){
    super.addNotify();
    container.connectAll(composer);
  }

  public void removeNotify(){
    container.disconnectAll(composer);
    super.removeNotify();
  }
    
  public Class[][] getProvidableDataHolderTypeInfo() {
    return DH_TYPE;
  }

  public boolean canAddDataHolderByUser() {
    return false;
  }
  
  public boolean canEditDataHolderByUser(DataHolder dh) {
    return false;
  }
  
  public boolean canRemoveDataHolderByUser(DataHolder dh) {
    return false;
  }

  public void asyncRead(DataHolder dh){
    Thread th = new Thread() {
      public void run() {
        syncRead(dh);
      }
    };
    th.start();
  }

  public void asyncRead(DataHolder[] dhArray) {
    Thread th = new Thread() {
      public void run() {
        syncRead(dhArray);
      }
    };
    th.start();
  }

  public void asyncRead(DataHolderGroup dhGroup) {
    asyncRead(dhGroup, null);
  }

  public void asyncRead(DataHolderGroup dhGroup, final AsyncCompleteMonitor monitor) {
    Thread th = new Thread() {
      public void run() {
        syncRead(dhGroup);
        // A null monitor is allowed; the one-argument overload passes null.
        if(monitor != null) {
          monitor.asyncCompleted();
        }
      }
    };
    th.start();
  }

  public void syncRead(DataHolder[] dhArray){
    for(int i = 0; i < dhArray.length; ++i) {
      syncRead(dhArray[i]);
    }
  }

  public void syncRead(DataHolderGroup dhGroup){
    // Only the group read resets the composer's event flags, and it does so before any member is
    // read; the single-holder and array reads leave them as they are.
    composer.resetEventFlags();
    syncRead(dhGroup.getDataHolders());
  }

  public void syncRead(DataHolder dh) {
    //ここでcontainerの要素のシンクロリードを呼ぶ
    if(dh == container) {
      Enumeration e = container.getDataHolders();
      while(e.hasMoreElements()) {
        DataHolder memberDH = (DataHolder)e.nextElement();
        try
        {
          memberDH.syncRead();
        }
        catch(DataProviderDoesNotSupportException ex)
        {
          System.out.println(ex);
        }
      }
    }
    else {
      System.out.println("CompositeDataHolder.syncRead error");
    }
  }

  public DataHolderGroup createReadGroup(DataHolder[] dhArray) {
      // Only the first element is checked, and an empty array throws
      // ArrayIndexOutOfBoundsException; the group is built on the first call and the same one is
      // returned afterwards.
      if(dhArray[0] != container) {
          System.out.println("CompositeDataHolder.createReadGroup error");
          return null;
      }
      if (dhGroup == null) {
        dhGroup = new CDHGroup();
      }
      return dhGroup;
  }

  public void deleteReadGroup(DataHolderGroup dhGroup) {
    return;
  }

  public void deleteAllGroup() {
    return;
  }

  public void addMember(DataHolder dh){
    // Holders already in the container are ignored, and the container itself is refused; the
    // composer receives the referencer the container created for the new holder.
    if(container.getMember(dh) == null) {
      if (dh != container){
        container.addMember(dh);
        composer.addMember(container.getMember(dh));
      }
      else {
        System.out.println("CompositeDataHolder :can't add my container.");
      }
    }
  }

  public void removeMember(DataHolder dh){
    composer.removeMember(container.getMember(dh));
  }

  public void removeAllMembers(){
    Enumeration e = container.getDataHolders();
    while(e.hasMoreElements()) {
      DataHolder dh = (DataHolder)e.nextElement();
      this.removeMember(dh);
    }
  }

  public void setComposingEngine(ComposingEngine engine){
    composer.setComposingEngine(engine);
  }

  public ComposingEngine getComposingEngine(){
    return composer.getComposingEngine();
  }

  public Vector getMembers(){
    Vector dataHolders = new Vector();
    Enumeration e = container.getDataHolders();

    while(e.hasMoreElements()){
      DataHolder dh = (DataHolder)e.nextElement();
      dataHolders.addElement(dh);
    }
    return dataHolders;
  }
  

  public void setMembers(Vector dataHolders){
    // Calls removeAllMembers before adding each element through addMember, which skips holders
    // already in the container and the container itself.
    this.removeAllMembers();
    for (int i = 0; i < dataHolders.size(); i++){
      this.addMember((DataHolder)dataHolders.elementAt(i));
    }
  }

  
  /**
   * Read group holding only the container; createReadGroup creates it once and then reuses it.
   */
  private class CDHGroup implements DataHolderGroup, Serializable {
  
    private static final long serialVersionUID = -8600449408188650671L;
    DataHolder[] dataHolders;
    
    CDHGroup() {
      dataHolders = new DataHolder[1];
      dataHolders[0] = container;
    }
  
    public DataHolder[] getDataHolders() {
      return dataHolders;
    }
  }
}
