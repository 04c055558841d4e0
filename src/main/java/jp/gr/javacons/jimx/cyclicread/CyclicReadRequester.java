package jp.gr.javacons.jimx.cyclicread;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.ImageProducer;
import java.beans.Beans;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.net.URL;
import java.util.Vector;

import jp.gr.javacons.jim.DataHolder;
import jp.gr.javacons.jim.DataHolderGroup;
import jp.gr.javacons.jim.DataProvider;
import jp.gr.javacons.jim.DataProviderDoesNotSupportException;
import jp.gr.javacons.jim.DataReferenceMaintainer;
import jp.gr.javacons.jim.GroupDoesNotExistException;
import jp.gr.javacons.jim.Manager;

/**
 * DataProviderのDataHolderを定期的に読み取るBean。<BR>
 * <P>
 * DataProviderが切断されても指定は保持され、DataProviderが再接続したら
 * 読み取りグループを再構築して定期読み取りを続ける。<BR>
 * DataProviderやDataHolderの追加・取消し・改名が発生した場合、
 * DataReferenceMaintainerとして呼ばれるメソッドによって
 * 変化に追従する。<BR>
 * @see jp.gr.javacons.jim.DataHolder
 * @see jp.gr.javacons.jim.DataProvider
 */
public class CyclicReadRequester extends Component implements DataReferenceMaintainer,
                                                   Runnable,
                                                   Serializable {
  //////////////////// Serializable ////////////////////
  static final long serialVersionUID = -4634333022406273608L;

  //////////////////// Instance variables ////////////////////
  /** 読み取りスレッドのインターバル間隔［ms］ */
  private long scanRate;
  /** Whether is active or not */
  private boolean active;
  /** <tt>true</tt>ならば設計時以外では、DataReferenceMaintainerとして登録された後に自動的に読み取りを開始します */
  private boolean autoStart;
  /**
   * 定期的に読み取るDataHolderとそのDataProviderの情報リスト。
   * [][0]=DataProvider名、[][1-]=<tt>[][0]</tt>のDataProviderが持つDataHolder名。
   * 各行は一つのDataProviderWrapperオブジェクトによって一つの
   * DataHolderGroupオブジェクト（Group-read）で読み取られる。<BR>
   * @see #dataProviderWrappers
   */
  private String[][] dataHoldersInfo;
  /**
   * {@link #dataHoldersInfo}の各行に対応するDataProviderWrapperオブジェクト群。
   * {@link #run()}メソッドから参照される。
   * @see #dataHoldersInfo
   */
  private transient DataProviderWrapper[] dataProviderWrappers;
  /** Contact point to JIM. The initial value is null. */
  private transient Manager manager;
  /**
   * 読み取りスレッド。
   * nullまたは別のスレッドに置き換えられると、{@link #run()}のループは終了する。<BR>
   * @see #run()
   */
  private transient volatile Thread thread;

  //////////////////// Constructor ////////////////////
  /**
   * 空の状態のオブジェクトを生成します。
   * @see Component
   */
  public CyclicReadRequester() {
    // 2000 ms scan period, inactive until setActive(true), and auto-start on. The wrappers start
    // empty because manager is still null.
    scanRate = 2000;
    active = false;
    autoStart = true;
    dataHoldersInfo = new String[0][0];
    dataProviderWrappers = new DataProviderWrapper[0];
  }

  //////////////////// Implement DataReferenceMaintainer interface ////////////////////
  /**
   * {@link DataReferenceMaintainer}のコールバックメソッド。
   * 読み取りスレッドを開始し、設計時以外でautoStartがtrueなら定期読み取りを開始させます。<BR>
   */
  public void addedAsDataReferenceMaintainer() {
    // manager must be set before resetDataProviderWrappers, which builds no wrappers while it is
    // null. The thread starts before activation and waits in run() until setActive(true).
    manager = Manager.getInstance();
    resetDataProviderWrappers();
    thread = new Thread(this);
    thread.start();
    // Request will be active automatically when not in design time.
    if (!Beans.isDesignTime() && autoStart == true) setActive(true);
  }

  /**
   * ビューコンポーネントが新しいスクリーンピア（ネイティブOS上のウィジェット）を
   * 持つようになる時、親コンテナによってコールされます。<BR>
   * DataReferenceMaintainerとしてJIM-managerへ登録します。<BR>
   * @see #removeNotify()
   */
  public void addNotify() {
    super.addNotify();
    // Registration with the manager follows the peer lifetime; removeNotify unregisters before the
    // peer is destroyed.
    Manager.getInstance().addDataReferenceMaintainer(this);
  }

  /**
   * {@link DataReferenceMaintainer}のコールバックメソッド。
   * @param dp DataHolderが新たに利用可能になったデータプロバイダー
   * @param dhs <TT>dp</TT>内で新たに利用可能になったデータホルダー
   */
  public void dataHolderAvailable(DataProvider dp, DataHolder[] dhs) {
    // Wrappers and dataHoldersInfo rows share indices. Only the first wrapper for dp is examined,
    // and the group is rebuilt at most once, as soon as any missing name appears in dhs.
    for (int i = 0; i < dataProviderWrappers.length; i++) {
      DataProviderWrapper dpw = dataProviderWrappers[i];
      if (dp == dpw.dataProvider) {
        // Nothing was missing for this provider, so new holders cannot change its read group.
        if (dpw.notExistingDataHolderNames.length == 0) return;
        for (int j = 0; j < dpw.notExistingDataHolderNames.length; j++) {
          String dhn = dpw.notExistingDataHolderNames[j];
          for (int jj = 0; jj < dhs.length; jj++) {
            if (dhn.equals(dhs[jj].getDataHolderName())) {
              // -> Found newly.
              dpw.resetReadGroup(dataHoldersInfo[i]);
              return;
            }
          }
        }
        return;
      } // if DataProvider
    } // for DataProviderWrappers
  }

  /**
   * {@link DataReferenceMaintainer}のコールバックメソッド。
   * @param dp 名前が変わったDataHolderのデータプロバイダー
   * @param dh 名前が変わったDataHolder
   * @param newName 新しい名前
   * @param oldName 古い名前
   */
  public void dataHolderRenamed(DataProvider dp, DataHolder dh, String newName, String oldName) {
    for (int i = 0; i < dataProviderWrappers.length; i++) {
      DataProviderWrapper dpw = dataProviderWrappers[i];
      // A rename can make a missing name resolvable or change a holder already read; both rebuild
      // from the names in dataHoldersInfo, so a holder renamed away from its listed name leaves
      // the group.
      if (dp == dpw.dataProvider) {
        for (int j = 0; j < dpw.notExistingDataHolderNames.length; j++) {
          String dhn = dpw.notExistingDataHolderNames[j];
          if (newName.equals(dhn) == true) { // -> Found newly.
            dpw.resetReadGroup(dataHoldersInfo[i]);
            return;
          }
        }
        for (int j = 0; j < dpw.dataHolders.length; j++) {
          if (dh == dpw.dataHolders[j]) { // -> Renamed.
            dpw.resetReadGroup(dataHoldersInfo[i]);
            return;
          }
        }
        return;
      } // if DataProvider
    } // for DataProviderWrappers
  }

  /**
   * {@link DataReferenceMaintainer}のコールバックメソッド。
   * @param dp データプロバイダー
   * @param dhs 取り消されたDataHolder
   */
  public void dataHolderRevoked(DataProvider dp, DataHolder[] dhs) {
    for (int i = 0; i < dataProviderWrappers.length; i++) {
      DataProviderWrapper dpw = dataProviderWrappers[i];
      if (dp == dpw.dataProvider) {
        if (dpw.dataHolders.length == 0) return;
        for (int j = 0; j < dpw.dataHolders.length; j++) {
          DataHolder dh = dpw.dataHolders[j];
          for (int jj = 0; jj < dhs.length; jj++) {
            // Identity comparison: revoking a holder that is not in the group leaves the group as
            // it is.
            if (dh == dhs[jj]) { // -> Revoked.
              dpw.resetReadGroup(dataHoldersInfo[i]);
              return;
            }
          }
        }
        return;
      } // if DataProvider
    } // for DataProviderWrappers
  }

  /**
   * {@link DataReferenceMaintainer}のコールバックメソッド。
   * dataHoldersInfoフィールド上で名前が一致するDataProviderの
   * 読み取りグループを再構築します。<BR>
   * @param dp 新しく接続されたDataProvider
   * @param dhs dpが持つDataHolder
   */
  public void dataProviderAvailable(DataProvider dp, DataHolder[] dhs) {
    String dpn = dp.getDataProviderName();
    for (int i = 0; i < dataHoldersInfo.length; i++) {
      // Matched by name because the provider object is new; only the first row with this name is
      // rebuilt.
      if (dpn.equals(dataHoldersInfo[i][0]) == true) { // -> Found newly.
        dataProviderWrappers[i].resetReadGroup(dataHoldersInfo[i]);
        return;
      }
    }
  }

  /**
   *  {@link DataReferenceMaintainer}のコールバックメソッド。
   * @param dp 名前が変わったデータプロバイダー
   * @param newName 新しい名前
   * @param oldName 古い名前
   */
  public void dataProviderRenamed(DataProvider dp, String newName, String oldName) {
    // A rename can touch two rows, one listing the new name and one listing the old. Each name is
    // cleared once handled and the loop returns only when both are done; a null argument means
    // that side is not looked for.
    String nn = newName;
    String on = oldName;
    for (int i = 0; i < dataHoldersInfo.length; i++) {
      if (nn != null && nn.equals(dataHoldersInfo[i][0]) == true) { // -> Found newly.
        dataProviderWrappers[i].resetReadGroup(dataHoldersInfo[i]);
        nn = null;
        if (on == null) return;
      }
      if (on != null && on.equals(dataHoldersInfo[i][0]) == true) { // -> Renamed from this.
        dataProviderWrappers[i].resetReadGroup(dataHoldersInfo[i]);
        on = null;
        if (nn == null) return;
      }
    }
  }

  /**
   * {@link DataReferenceMaintainer}のコールバックメソッド。
   * @param dp 取り消されたDataProviderのリファレンス
   * @param dhs 取り消されたDataProviderが持っていたDataHolder
   */
  public void dataProviderRevoked(DataProvider dp, DataHolder[] dhs) {
    // Matched by name; only the first matching row is rebuilt, and the wrapper looks its provider
    // up again.
    String dpn = dp.getDataProviderName();
    for (int i = 0; i < dataHoldersInfo.length; i++) {
      if (dpn.equals(dataHoldersInfo[i][0]) == true) { // -> Revoked.
        dataProviderWrappers[i].resetReadGroup(dataHoldersInfo[i]);
        return;
      }
    }
  }

  //////////////////// public methods ////////////////////
  /**
   * 定期的に読み取るDataHolder群と、これらを所管するDataProviderのリスト
   * （DataProviderの名前とDataHolderの名前群からなる文字列群）。<BR>
   * 各行の最初がDataProvider名で、これの以後に列挙されたデータホルダーは全て
   * 同じデータプロバイダーに属する。他のデータプロバイダーを使用したいなら
   * 新たな行を作って列挙する。<BR>
   * @return {@code [][0]} = DataProvider名、
   *  {@code [][1-]} = 配下のデータホルダー名。
   */
  public String[][] getDataHoldersInfo() {
    // Returns the live array, not a copy; edits through it reach the wrappers only after
    // setDataHoldersInfo is called.
    return dataHoldersInfo;
  }

  /**
   * このオブジェクトの最大サイズを取得します。<BR>
   * （{@link #getPreferredSize()}と同じ結果を返す。）<BR>
   * @return このオブジェクトの推奨サイズ
   * @see #getPreferredSize()
   */
  public Dimension getMaximumSize() {
    return getPreferredSize();
  }

  /**
   * このオブジェクトの最小サイズを取得します。<BR>
   * （{@link #getPreferredSize()}と同じ結果を返す。）<BR>
   * @return このオブジェクトの推奨サイズ
   * @see #getPreferredSize()
   */
  public Dimension getMinimumSize() {
    return getPreferredSize();
  }

  /**
   * このオブジェクトの推奨サイズを取得します。<BR>
   * 常に32x32を返します。<BR>
   * @return このオブジェクトの推奨サイズ
   * @see #setBounds(int, int, int, int)
   */
  public Dimension getPreferredSize() {
    return new Dimension(32, 32);
  }

  /**
   * 定期的に読み取りを行う時間間隔を、ミリ秒（ms）単位で取得します。
   * @return 読み取り定周期の時間間隔ms
   */
  public long getScanRate() {
    return scanRate;
  }

  /**
   * この読み取りオブジェクトが活動中かどうかを取得します。
   * @return 定期読み取りが有効ならtrue、そうでなければfalse
   */
  public boolean isActive() {
    return active;
  }

  /**
   * Whether the reading starts automatically.
   * @return <tt>true</tt> if AUTOSTART
   */
  public boolean isAutoStart() {
    return autoStart;
  }

  /**
   * Paints the icon at design time.
   * @param gr The graphics context.
   */
  public void paint(Graphics gr) {
    super.paint(gr);
    // The icon loads lazily and only at design time; a failed load leaves icon null, so it is
    // tried again on the next paint.
    if (Beans.isDesignTime() == true) {
      if (icon == null && iconName != null) {
        try {
          URL url = getClass().getResource(iconName);
          Toolkit tk = Toolkit.getDefaultToolkit();
          // A missing resource gives a null URL; the resulting exception is caught like any other
          // load failure.
          icon = tk.createImage((ImageProducer)url.getContent());
        } catch (Exception exc) {
          icon = null;
        }
      }
      if (icon != null) {
        gr.drawImage(icon, 0, 0, this);
      }
    }
  }

  //////////////////// Non-public methods ////////////////////
  /**
   * Deserializes the bean object.
   * シリアライズ対象ではない<TT>dataProviderWrappers</TT>を
   * ここで空の状態に初期化する。<BR>
   * @param str このオブジェクトをデシリアライズするストリーム
   * @exception ClassNotFoundException any of the class types used to serialize the object
   *   cannot be found
   * @exception IOException An I/O error occurs
   */
  private void readObject(ObjectInputStream str) throws ClassNotFoundException, IOException {
    str.defaultReadObject();
    // Transient fields come back null; empty wrappers let the callbacks and run() iterate, while
    // manager and thread stay null until addedAsDataReferenceMaintainer.
    dataProviderWrappers = new DataProviderWrapper[0];
  }

  /**
   * {@link DataReferenceMaintainer}のコールバックメソッド。
   * 読み取りスレッドを停止し、定期読み取りの情報を破棄する。（<TT>isActive()</TT>に依存しない）<BR>
   */
  public void removedAsDataReferenceMaintainer() {
    // The thread is stopped before the wrappers are dropped and their groups deleted; with manager
    // null, later resetReadGroup calls clear the wrapper state.
    stop();
    manager = null;
    resetDataProviderWrappers();
  }

  /**
   * ビューコンポーネントがスクリーンピア（ネイティブOS上のウィジェット）を
   * 破棄する時、親コンテナによってコールされます。<BR>
   * JIM-managerでDataReferenceMaintainer登録解除を行います。<BR>
   * @see #addNotify()
   */
  public void removeNotify() {
    Manager.getInstance().removeDataReferenceMaintainer(this);
    super.removeNotify();
  }

  /**
   * {@link #dataHoldersInfo}オブジェクトからdataProviderWrappersを
   * 作成/再構築する。managerがnullなら空にする。
   * 以前のラッパーの読み取りグループはそのDataProviderから削除する。<BR>
   */
  private void resetDataProviderWrappers() {
    for (int i = 0; i < dataProviderWrappers.length; i++) {
      DataProviderWrapper dpw = dataProviderWrappers[i];
      if (dpw.dataProvider != null && dpw.readGroup != null) {
        try {
          dpw.dataProvider.deleteReadGroup(dpw.readGroup);
        } catch (DataProviderDoesNotSupportException exc) {
        }
      }
    }
    if (manager != null) {
      // One wrapper per row at the same index; each constructor looks up its provider and builds
      // its group at once.
      dataProviderWrappers = new DataProviderWrapper[dataHoldersInfo.length];
      for (int i = 0; i < dataHoldersInfo.length; i++) {
        dataProviderWrappers[i] = new DataProviderWrapper(dataHoldersInfo[i]);
      }
    } else {
      dataProviderWrappers = new DataProviderWrapper[0];
    }
  }

  /**
   * 定期読み取り操作を行うスレッド処理。
   * 活動中でなければ、{@link #setActive(boolean)}で活動状態になるまで待ちます。<BR>
   * @see #stop()
   * @see #isActive()
   */
  public void run() {
    Thread thisThread = Thread.currentThread();
    // The loop ends when stop() clears thread or a new thread replaces it; the old thread then
    // exits without another read.
    while (thread == thisThread) {
      try {
        // The wait sits inside the monitor and re-checks active, so a spurious wakeup waits again;
        // setActive(true) sends the notification.
        if (active == false) {
          synchronized (this) {
            while (active == false) {
              wait();
            }
          }
        }
        for (int i = 0; i < dataProviderWrappers.length; i++) {
          dataProviderWrappers[i].read();
        }
        // The sleep follows the reads, so one period is scanRate plus read time. An interrupt from
        // stop() ends the wait or sleep, and the loop re-checks thread.
        Thread.sleep(scanRate);
      } catch (InterruptedException e) {
        // Just continue through while loop to exit silently
      }
    }
  }

  /**
   * この読み取りオブジェクトの定期読み取りのオン/オフを切り換えます。
   * @param activity 読み取りを行うならtrue、行わないならfalse
   */
  public synchronized void setActive(boolean activity) {
    // Only a false-to-true change notifies; deactivation is seen at the next check, after the
    // current reads and sleep.
    if (active == false && activity == true) {
      active = true;
      notifyAll();
    } else if (active == true && activity == false) {
      active = false;
    }
  }

  /**
   * Sets the beanized AUTOSTART.
   * @param auto AUTOSTART setting flag, <tt>true</tt> if AUTOSTART
   */
  public void setAutoStart(boolean auto) {
    autoStart = auto;
  }

  /**
   * このオブジェクトの位置と大きさを設定します。<BR>
   * このオブジェクトのサイズは32x32で一定で、幅と高さを変化（リサイズ）
   * することはできないです。<BR>
   * @param x このコンポーネントの新しい左端の座標（原点からx軸方向の値）
   * @param y このコンポーネントの新しい上端の座標（原点からy軸方向の値）
   * @param width リクエストされた値は無視します。
   * @param height リクエストされた値は無視します。
   * @see #setSize(Dimension)
   * @see #setSize(int, int)
   */
  public void setBounds(int x, int y, int width, int height) {
    // Width and height are always 32, matching getPreferredSize.
    super.setBounds(x, y, 32, 32);
  }

  /**
   * 定期読み取りするDataHoldersとこれを持つDataProviderを定義する文字列群の参照を
   * セットします。<BR>
   * DataHolderが存在しない場合、その名前は記録され、
   * 利用可能になった時に読み取り対象になります。<BR>
   * @param dhsInfo [][0]：DataProvider名、[][1-]：DataHolder名
   * @see #run()
   * @see #getDataHoldersInfo()
   */
  public void setDataHoldersInfo(String[][] dhsInfo) {
    // The array is kept by reference, and the wrappers are rebuilt from it at once.
    dataHoldersInfo = dhsInfo;
    resetDataProviderWrappers();
  }

  /**
   * 定期的に読み取りを行う間隔を、ミリ秒（ms）単位でセットします。
   * 0以下の値は無視されます。
   * @param millis 読み取り定周期の時間間隔ms
   * @see #getScanRate()
   */
  public void setScanRate(long millis) {
    // Zero and negative values are ignored, so Thread.sleep in run() never gets a negative
    // argument, which it would reject with IllegalArgumentException.
    if (millis > 0) {
      scanRate = millis;
    }
  }

  /**
   * 定期読み取り操作を行うスレッド処理<CODE><A HREF="#run()">run()</A></CODE>を停止します。
   * @see #run()
   */
  protected synchronized void stop() {
    // The field is cleared before the interrupt, so the woken thread sees it no longer matches and
    // leaves run().
    Thread t = thread;
    thread = null;
    t.interrupt();
  }

  //////////////////// Inner classes ////////////////////
  /**
   * 一つのDataProviderと属する幾つかのDataHolder達の情報をラップしたオブジェクト。<BR>
   * DataHolderGroupを使ってグループ読み取りを行う。<BR>
   */
  private class DataProviderWrapper {
    /**
     * 読み取り元のデータプロバイダインスタンスのリファレンス。
     * 存在しない場合はnull。
     */
    private DataProvider dataProvider;
    /**
     * グループ読み取り用のDataHolderGroupインスタンスの参照。
     * DataProviderがグループ読み取りをサポートしない場合はnullのまま。
     */
    private DataHolderGroup readGroup;
    /**
     * DataProvider内に存在しなかったDataHolder名を列挙するString配列。
     */
    private String[] notExistingDataHolderNames;
    /**
     * グループ読み取り対象のDataHolderオブジェクトの参照。
     * {@link #readGroup}を再生成するために保持しておく。
     */
    private DataHolder[] dataHolders;

    DataProviderWrapper(String[] dpDhsNames) {
      resetReadGroup(dpDhsNames);
    }

    /**
     * <TT>manager</TT>フィールドを使って、
     * dpDhsNames[0]のDataProviderオブジェクトの検索を行い、
     * dpDhsNames[1-]のうち存在するDataHolderからDataHolderGroupを生成して、
     * フィールドを（再）構築する。<BR>
     * 以前のDataProviderに読み取りグループがあれば削除する。<BR>
     * @param dpDhsNames [0]：DataProvider名、[1-]：読み取り操作を試みるDataHolder名
     */
    void resetReadGroup(String[] dpDhsNames) {
      // check manager usablility
      if (manager == null) {
        // Without a manager every field is cleared, and read() skips this wrapper because
        // readGroup is null.
        dataProvider = null;
        readGroup = null;
        notExistingDataHolderNames = null;
        dataHolders = null;
        return;
      }
      // remember old dataProvider
      DataProvider oldDp = dataProvider;
      // lookup dataProvider
      dataProvider = manager.getDataProvider(dpDhsNames[0]);
      // remove old DHG from old DP
      if (oldDp != null && readGroup != null) {
        try {
          // The old group is deleted from the previous provider object, even when the name now
          // resolves to another object; providers that cannot delete groups are ignored.
          oldDp.deleteReadGroup(readGroup);
        } catch (DataProviderDoesNotSupportException exc2) {
        }
      }
      // check dataProvider existance
      if (dataProvider == null) {
        return; // End.
      }
      // 存在するDataHolderの参照リストと、存在しないDataHolder名のリストを生成
      Vector dhs = new Vector();
      Vector nedhns = new Vector();
      // Index 0 is the provider name, so holder names start at 1; a row holding only the name
      // gives empty arrays.
      for (int i = 1; i < dpDhsNames.length; i++) {
        DataHolder dh = dataProvider.getDataHolder(dpDhsNames[i]);
        if (dh != null) {
          dhs.addElement(dh);
        } else {
          nedhns.addElement(dpDhsNames[i]);
        }
      }
      // Vector to array
      dataHolders = new DataHolder[dhs.size()];
      dhs.copyInto(dataHolders);
      notExistingDataHolderNames = new String[nedhns.size()];
      nedhns.copyInto(notExistingDataHolderNames);
      // try create DHG
      try {
        // If the provider cannot create groups, readGroup is not assigned here.
        readGroup = dataProvider.createReadGroup(dataHolders);
      } catch (DataProviderDoesNotSupportException exc) {
      }
    }

    /**
     * 読み取りグループに対して非同期読み取りを要求する。<BR>
     * @see #resetReadGroup(String[])
     */
    void read() {
      if (readGroup != null) {
        try {
          try {
            // A NullPointerException, such as from a null dataProvider, is swallowed, and this
            // pass skips the wrapper.
            dataProvider.asyncRead(readGroup);
          } catch (NullPointerException exc) {
          } catch (GroupDoesNotExistException exc2) {
            // the group no longer exists; recreate it
            readGroup = dataProvider.createReadGroup(dataHolders);
            try {
              dataProvider.asyncRead(readGroup);
            } catch (GroupDoesNotExistException exc3) {
              System.out.println("GroupDoesNotExistException for asyncRead(dhg) with newly created dhg");
            }
          }
        } catch (DataProviderDoesNotSupportException exc4) {
          System.out.println("DataProviderDoesNotSupportException for asyncRead(dhg)");
        }
      }
    }
  }

  //////////////////// Its class part ////////////////////
  /**
   * The icon image file name.
   */
  protected String iconName = "CyclicReadRequester32.gif";

  /**
   * Transient; reloaded by paint after deserialization.
   */
  private transient Image icon;
}
