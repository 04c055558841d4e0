package jp.gr.javacons.jimx.compdh;

import jp.gr.javacons.jim.DataHolder;

/**
 * 「key-member」の状態で合成を判定する合成エンジン。<BR>
 * 「key-member」がイベントを受け取った状態（<I>true</I>）である場合のみ、
 * 合成イベントを発生する。<BR>
 * これにより、CompositeDataHolderのメンバーのうち「key-member」
 * が値を更新した場合のみに、EventComposerは合成イベントを発生する事ができる。<BR>
 * @see ComposingEngine
 * @see EventComposer
 */
public class OrEngine extends ComposingEngine {
  private static final long serialVersionUID = -8612260295523893999L;

  //////////////////// Instance variables ////////////////////
  /** 合成イベント発生の判定に使うメンバーのDataHolder */
  private DataHolder keyMember;

  //////////////////// Public methods ////////////////////
  /**
   * 「key-member」をセットします。<BR>
   * keyMemberは、CompositeValue#add/removeMemberメソッドで示される
   * memberの１つであることが望まれます。<BR>
   * @param dataHolder CompositeValue#add/removeMemberメソッドで示されるmemberの１つ
   */
  public void setKeyMember(DataHolder dataHolder) {
    keyMember = dataHolder;
  }

  /**
   * 現在の「key-member」を取得します。<BR>
   * 「key-member」が設定されていない時はnullを返します。<BR>
   * @return 「key-member」のリファレンス
   */
  public DataHolder getKeyMember() {
    return keyMember;
  }

  /**
   * EventComposerが呼んで、合成されたイベントを
   * 発生させるべきかを調べます。<BR>
   * 常にkey-memberの状態を返します。<BR>
   * @return イベントを発生させるべき
   * <I>true</I>か、発生させるべきでない<I>false</I>
   */
  public boolean compose() {
    // Only the key member's state decides. Events from other members update the composite value
    // but never trigger publication on their own, and EventComposer clears all flags after each
    // publication.
    return getState(keyMember);
  }
}
