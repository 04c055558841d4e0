/*
 * Relays value-change events from member data holders into one CompositeValue and pushes that
 * value to a DataReferencerContainer whenever the ComposingEngine allows it. addMember connects a
 * DataReferencer with this object as its owner. The connection callback then tells the container
 * and attaches one adapter per referencer, whose events go to composeEvent. composeEvent stores
 * the member's value, time stamp and quality in the composite, marks that referencer true in
 * eventFlags and asks the engine. On true the composite is pushed and all flags go back to false.
 * The engine is handed this same eventFlags table, so both share one state, and setContainer must
 * come before any member connects because the callbacks use the container.
 */
package jp.gr.javacons.jimx.compdh;

import java.io.Serializable;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

import jp.gr.javacons.jim.DataHolder;
import jp.gr.javacons.jim.DataReferencer;
import jp.gr.javacons.jim.DataReferencerOwner;
import jp.gr.javacons.jim.DataReferencerStatusMonitor;
import jp.gr.javacons.jim.DataValueChangeEvent;
import jp.gr.javacons.jim.DataValueChangeListener;

/**
 * CompositeDataHolder用のイベント合成器。<BR>
 * 同時にEventComposerは自分自身がメンバーのDataReferencerの
 * DataReferencerOwnerでもある。<BR>
 * 合成イベントを発生させるかどうかの判定は委譲先のComposingEngineが行い、
 * 自身（EventComposer）は合成されたイベントを
 * DataReferencerContainerに設定する。<BR>
 * @see jp.gr.javacons.jim.DataReferencerOwner
 * @see DataReferencerContainer
 * @see jp.gr.javacons.jim.DataReferencer
 * @see jp.gr.javacons.jim.DataHolder
 * @see jp.gr.javacons.jim.DataValueChangeEvent
 * @see ComposingEngine
 */
public class EventComposer implements DataReferencerOwner,
				      DataReferencerStatusMonitor,
				      Serializable {
  //////////////////// Instance variables ////////////////////
  private static final long serialVersionUID = 8353309309044288654L;

  /**
   * CompositeDataHolderが持つCompositeValueのキャッシュ。
   */
  private transient CompositeValue value = null;

  /**
   * 接続されたDataReferencerとDataValueChangeAdapterのマップ。<BR>
   * キー：DataReferencer、値：DataValueChangeAdapter
   */
  private Hashtable adapters;

  /**
   * CompositeDataHolderが持つDataReferencerContainer。
   */
  private DataReferencerContainer container;

  /**
   * 合成イベントを発生させるかを判定するComposingEngine。
   */
  private ComposingEngine engine;

  /**
   * イベントを受信したメンバーを記録するマップ。
   * （キーがDataReferencer、値がBoolean）
   */
  private Hashtable eventFlags;

  //////////////////// Constants ////////////////////
  private static final Class[][] DH_TYPE_INFO = {
    {DataHolder.class, Object.class}
  };

  //////////////////// Constructor ////////////////////
  /**
   * 空のEventComposerを生成します。<BR>
   * setContainerメソッドで"ホスト"となるDataReferencerContainerを指定し、
   * MemberをaddMemberメソッドで加えます。<BR>
   * 最後にsetComposingEngineメソッドで合成条件を定義した
   * 合成エンジンを指定します。<BR>
   */
  public EventComposer() {
    adapters = new Hashtable();
    eventFlags = new Hashtable();
    // The composite starts empty; addMember adds each member's holder to it.
    value = new CompositeValue();
    engine = new ComposingEngine();
  }

  //////////////////// Public methodes ////////////////////
  /**
   * EventComposerの"ホスト"となるDataReferencerContainerを設定します。<BR>
   * @param container DataReferencerContainerオブジェクトのリファレンス
   */
  protected void setContainer(DataReferencerContainer container) {
    this.container = container;
    // The container is given the composite object itself at once, with a null quality flag;
    // composeEvent later changes this same object and hands it over again.
    container.setValue(value, new Date(), null);
  }

  /**
   * EventComposerの合成エンジンを設定します。<BR>
   * @param engine EventComposerの合成ロジックをカプセル化したComposingEngineオブジェクトのリファレンス
   */
  protected void setComposingEngine(ComposingEngine engine) {
    this.engine = engine;
    // Flags are cleared before the table is handed over, so the new engine starts with no member
    // marked as having sent an event.
    resetEventFlags();
    engine.setFlags(eventFlags);
  }

  /**
   * EventComposerの合成エンジンを取得します。<BR>
   * @return 合成エンジンのリファレンス
   */
  protected ComposingEngine getComposingEngine() {
    return engine;
  }

  //////////////////// DataReferencerOwner interface ////////////////////
  public void dataReferencerConnected(DataReferencer dr, DataHolder dh, boolean referencable) {
    // On connect the container learns of the member before events can arrive; on disconnect the
    // listener is removed first, so no event reaches composeEvent for a member the container has
    // dropped.
    if (referencable) {
      container.memberConnected(dh, dr);
      registerDataListeners(dh, dr);
    } else {
      unregisterDataListeners(dh, dr);
      container.memberDisconnected(dh, dr);
    }
  }

  private void registerDataListeners(DataHolder dh, DataReferencer dr) {
    // One adapter is kept per referencer so unregisterDataListeners can remove the exact listener
    // that was added, and a reconnect reuses it.
    DataValueChangeListener listener = (DataValueChangeListener)adapters.get(dr);
    if (listener == null) {
      listener = new DataValueChangeAdapter(dr);
      adapters.put(dr, listener);
    }
    dh.addDataValueChangeListener(listener);
    eventFlags.put(dr, Boolean.FALSE);
    // Adding a member clears every other member's flag too, so a composition in progress starts
    // over.
    resetEventFlags();
  }

  private void unregisterDataListeners(DataHolder dh, DataReferencer dr) {
    DataValueChangeListener listener = (DataValueChangeListener)adapters.get(dr);
    dh.removeDataValueChangeListener(listener);
    adapters.remove(dr);
    eventFlags.remove(dr);
    resetEventFlags();
  }

  public Class[][] getReferableDataHolderTypeInfo(DataReferencer dataRef) {
    return DH_TYPE_INFO;
  }

  //////////////////// Non-public methods ////////////////////
  /**
   * CompositeDataHolderにDataReferencerを追加します。<BR>
   * @param ref 加えるDataReferencer
   */
  protected void addMember(DataReferencer ref) {
    ref.connect(this);
    value.addMember(ref.getDataHolder());
  }

  /**
   * CompositeDataHolderからDataReferencerを削除します。<BR>
   * @param ref 削除するDataReferencer
   */
  protected void removeMember(DataReferencer ref) {
    value.removeMember(ref.getDataHolder());
    ref.disconnect(this);
  }

  /**
   * 以前イベントを受け取った記録であるフラグを全てfalseに戻します。<BR>
   */
  protected void resetEventFlags() {
    Enumeration e = eventFlags.keys();
    while (e.hasMoreElements()) {
      eventFlags.put(e.nextElement(), Boolean.FALSE);
    }
  }

  /**
   * 受け取ったイベントから合成イベントを生成します。<BR>
   * @param ref イベントの発生源
   * @param event 発生したイベント
   */
  private void composeEvent(DataReferencer ref, DataValueChangeEvent event) {
    // value is transient, so it is null after deserialization and is rebuilt from the container's
    // members.
    if (value == null) makeValue();
    value.setValue(ref.getDataHolder(),
                   event.getValue(),
                   event.getTimeStamp(),
                   event.getQualityFlag());
    // The member's value is stored even when compose() returns false, so it is carried in the next
    // composite that gets pushed.
    eventFlags.put(ref, Boolean.TRUE);
    if (engine.compose()) {
      // The pushed time stamp is the composition time, not the member's, and the container keeps
      // its current quality flag.
      container.setValue(value, new Date(), container.getQualityFlag());
      resetEventFlags();
    }
  }

  /**
   * キャッシュされたCompositeValueがnullのとき（デシリアライズ後など）の復旧処理。<BR>
   */
  private void makeValue() {
    value = new CompositeValue();
    Enumeration e = container.getMembers();
    while (e.hasMoreElements()) {
      DataReferencer ref = (DataReferencer)e.nextElement();
      value.addMember(ref.getDataHolder());
    }
  }

  //////////////////// Inner classes ////////////////////
  /**
   * メンバーのDataHolderからのイベントをEventComposerへ中継する
   * （Adapter）イベントリスナ。<BR>
   * @see jp.gr.javacons.jim.DataValueChangeListener
   * @see ComposingEngine
   */
  private class DataValueChangeAdapter implements DataValueChangeListener,
						  Serializable {
    private static final long serialVersionUID = -5486725933540734766L;
    /** イベントの発生源として渡すDataReferencerのリファレンス */
    private DataReferencer referencer;

    public DataValueChangeAdapter(DataReferencer referencer) {
      this.referencer = referencer;
    }

    public void dataValueChanged(DataValueChangeEvent event) {
      // The referencer captured at creation becomes the key into eventFlags.
      composeEvent(referencer, event);
    }
  }
}
