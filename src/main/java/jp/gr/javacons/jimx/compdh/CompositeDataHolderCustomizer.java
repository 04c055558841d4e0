/*
 * Gives a CompositeDataHolder an AWT editing panel: a provider list, a multi-select list of that
 * provider's holders, a choice of three composing engines and, for an OrEngine, a choice of key
 * member. setObject must come before any user action, since every item listener reads compDH.
 * membersTable records, per provider, which of its holders are members. Each change in the holder
 * list rewrites that provider's entry, flattens all entries into the composite's member list,
 * notifies listeners and rebuilds the key member choice. Engine choice positions line up with the
 * three engine arrays.
 */
package jp.gr.javacons.jimx.compdh;

import java.awt.Choice;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.Customizer;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import jp.gr.javacons.jim.DataHolder;
import jp.gr.javacons.jim.DataProvider;

/**
 * 複合データホルダをカスタマイズするためのクラスです．
 * <p> 複合データホルダはこのクラスが提供するGUIを用いてユーザがそのメンバ
 * を選択することができます．
 */
public class CompositeDataHolderCustomizer
    extends Panel
    implements Customizer{
    
    private static final long serialVersionUID = -8227835718062695812L;
    /**
     * Maps each DataProvider to a Vector of its holders that are members; the holder listener
     * flattens all entries into the composite's member list.
     */
    private Hashtable membersTable = new Hashtable();
    /**
     * engineList, engineClassList and engineNames are parallel: position 0 holds ComposingEngine,
     * 1 AndEngine and 2 OrEngine, matching the item positions in engineChoice.
     */
    private ComposingEngine[] engineList;
    private Class[] engineClassList;
    private String[] engineNames;
    /**
     * Created on the first addPropertyChangeListener call; null means nobody is registered.
     */
    private Vector listeners;
    private CompositeDataHolder compDH;
    private DataHolderList holderList;
    private DataProviderList providerList;
    private Choice engineChoice;
    private KeyMemberChoice keyMemberChoice;

    /**
     * コンストラクター
     */
    public CompositeDataHolderCustomizer() {
        // All three arrays must keep the same length, since updateEngineChoice walks
        // engineClassList and writes engineList at the same index, and engineChoice gets its items
        // from engineNames.
        this.engineList = new ComposingEngine[3];
        this.engineClassList = new Class[3];
        this.engineNames = new String[3];
        this.holderList = new DataHolderList();
        this.providerList = new DataProviderList();
        this.engineChoice = new Choice();
        this.keyMemberChoice = new KeyMemberChoice();
        // Fresh engines used when the user picks an engine; updateEngineChoice swaps in the
        // composite's own engine at its matching position, so picking that position again hands
        // back the same instance with its settings.
        this.engineList[0] = new ComposingEngine();
        this.engineList[1] = new AndEngine();
        this.engineList[2] = new OrEngine();
        this.engineClassList[0] = ComposingEngine.class;
        this.engineClassList[1] = AndEngine.class;
        this.engineClassList[2] = OrEngine.class;
        engineNames[0] = "Defalut";
        engineNames[1] = "AND";
        engineNames[2] = "OR";
        
        // Runs last because GUIInit wires listeners to the components built above, lays them out
        // and reads engineNames.
        GUIInit();        
    }

    /**
     * PropertyChangeEventを通知するリスナーを登録します．
     * @param listener イベントを通知するリスナー
     */
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        if(listeners == null){
            listeners = new Vector();
        }
        listeners.addElement(listener);
    }

    /**
     * PropertyChangeEventを通知するリスナーを登録解除します．
     * @param listener イベントを通知するリスナー
     */
    public void removePropertyChangeListener(PropertyChangeListener listener) {
        if(listeners == null){
            return;
        }
        listeners.removeElement(listener);
        
    }

    /**
     * カスタマイズ対象のJavaBeansをセットします．
     * @param bean カスタマイズ対象のBeans
     */
    public void setObject(Object bean) {
        // Any bean other than a CompositeDataHolder fails this cast with ClassCastException.
        compDH = (CompositeDataHolder)bean;
        Vector members = compDH.getMembers();
        // Groups current members by provider: members A1 and A2 of provider A and B1 of provider B
        // give A mapped to [A1, A2] and B to [B1].
        for(int i=0; i<members.size(); i++){
            DataHolder dh = (DataHolder)members.elementAt(i);
            DataProvider dp = dh.getDataProvider();
            Vector dataHolderVector = (Vector)membersTable.get(dp);
            if(dataHolderVector == null){
                dataHolderVector = new Vector();
            }
            dataHolderVector.addElement(dh);
            membersTable.put(dp, dataHolderVector);
        }
        // The provider list is refreshed before the holder list, which reads the selected provider
        // from it.
        updateProviderList();
        updateHolderList();
        updateEngineChoice();
        updateKeyMemberChoice();
    }

    /**
     * カスタマイズの変更をこのJavaBeansに連動するリスナーに通知します．
     */
    private void firePropertyChange(){
        // 登録しているリスナーに通知する
        if(listeners != null){
            // A null property name with null old and new values tells listeners only that
            // something changed, not which property.
            PropertyChangeEvent event = new PropertyChangeEvent(this, null, null, null);
            for(int i=0; i<listeners.size(); i++){
                PropertyChangeListener listener = (PropertyChangeListener)listeners.elementAt(i);
                listener.propertyChange(event);
            }
        }
        
    }
    
    /**
     * GUIを初期化します．
     */
    private void GUIInit() {
        GridBagConstraints gbConst;

        // Grid rows: 0 holds the two captions, 1 the provider and holder lists, 2 the engine
        // caption and choice, 3 the key member caption and choice.
        setLayout(new GridBagLayout());
        Label label1 = new Label();
        label1.setText("データプロバイダ");
        Label label2 = new Label();
        label2.setText("データホルダ");
        Label label3 = new Label();
        label3.setText("注目するデータホルダ");
        Label label4 = new Label();
        label4.setText("イベント処理方法");
        
        // Picking a provider only redisplays its holders with their stored selection; membership
        // is not changed.
        providerList.addItemListener(new ItemListener(){
            public void itemStateChanged(ItemEvent e) {
                // 新しいデータプロバイダが選択された場合
                updateHolderList();
            }
        });
        
        holderList.addItemListener(new ItemListener(){
            public void itemStateChanged(ItemEvent evt) {
                // 選択されたデータホルダに変更があった場合
                DataProvider dp = providerList.getSelectedProvider();
                // Replaces the provider's whole entry with the current selection, so deselecting
                // every holder stores an empty Vector for it.
                membersTable.put(dp, holderList.getSelectedHolders());
                // The new member list follows Hashtable enumeration order, not the order in which
                // holders were selected.
                Vector dhVector = new Vector();
                Enumeration e = membersTable.elements();
                while(e.hasMoreElements()){
                    Vector holders = (Vector)e.nextElement();
                    for(int i=0; i<holders.size(); i++){
                        dhVector.addElement(holders.elementAt(i));
                    }
                }
                compDH.setMembers(dhVector);
                firePropertyChange();
                // Done after setMembers so the key member choice lists the new members.
                updateKeyMemberChoice();
            }
        });
        
        // Multiple mode lets several holders of one provider be members at once.
        holderList.setMultipleMode(true);
        // Items go in array order so a choice index is also an index into engineList and
        // engineClassList.
        for(int i=0; i<engineNames.length; i++){
            engineChoice.add(engineNames[i]);
        }
        engineChoice.addItemListener(new ItemListener(){
            public void itemStateChanged(ItemEvent e) {
                // 選択されたインデックスのエンジンを複合データホルダに設定する
                compDH.setComposingEngine(engineList[engineChoice.getSelectedIndex()]);
                // Re-syncs the choice and enables keyMemberChoice only when the new engine is an
                // OrEngine.
                updateEngineChoice();
                firePropertyChange();
            }
        });
        keyMemberChoice.addItemListener(new ItemListener(){
            public void itemStateChanged(ItemEvent e){
                ComposingEngine engine = compDH.getComposingEngine();
                // Only an OrEngine takes a key member; with other engines the pick is ignored and
                // no event fires.
                if(engine instanceof OrEngine){
                    ((OrEngine)engine).setKeyMember(keyMemberChoice.getSelectedDataHolder());
                    firePropertyChange();
                }
            }
        });
        
        // label1 のコンテナ配置処理
        gbConst = new GridBagConstraints();
        gbConst.gridx = 0;
        gbConst.gridy = 0;
        gbConst.gridwidth = 1;
        gbConst.gridheight = 1;
        gbConst.weightx = 0.0;
        gbConst.weighty = 0.0;
        gbConst.anchor = GridBagConstraints.WEST;
        gbConst.fill = GridBagConstraints.NONE;
        gbConst.insets = new Insets(21, 50, 0, 18);
        gbConst.ipadx = -1;
        gbConst.ipadx = 0;        
        add(label1, gbConst);
        
        // label2 のコンテナ配置処理
        gbConst = new GridBagConstraints();
        gbConst.gridx = 2;
        gbConst.gridy = 0;
        gbConst.gridwidth = 1;
        gbConst.gridheight = 1;
        gbConst.weightx = 0.0;
        gbConst.weighty = 0.0;
        gbConst.anchor = GridBagConstraints.WEST;
        gbConst.fill = GridBagConstraints.NONE;
        gbConst.insets = new Insets(21, 41, 0, 133);
        gbConst.ipadx = -11;
        gbConst.ipadx = 0;        
        add(label2, gbConst);

        // label3 のコンテナ配置処理
        gbConst = new GridBagConstraints();
        gbConst.gridx = 0;
        gbConst.gridy = 3;
        gbConst.gridwidth = 1;
        gbConst.gridheight = 1;
        gbConst.weightx = 0.0;
        gbConst.weighty = 0.0;
        gbConst.anchor = GridBagConstraints.WEST;
        gbConst.fill = GridBagConstraints.NONE;
        gbConst.insets = new Insets(13, 50, 55, 0);
        gbConst.ipadx = -7;
        gbConst.ipadx = 0;        
        add(label3, gbConst);

        // label4 のコンテナ配置処理
        gbConst = new GridBagConstraints();
        gbConst.gridx = 0;
        gbConst.gridy = 2;
        gbConst.gridwidth = 1;
        gbConst.gridheight = 1;
        gbConst.weightx = 0.0;
        gbConst.weighty = 0.0;
        gbConst.anchor = GridBagConstraints.WEST;
        gbConst.fill = GridBagConstraints.NONE;
        gbConst.insets = new Insets(16, 50, 0, 0);
        gbConst.ipadx = 15;
        gbConst.ipadx = 0;
        add(label4, gbConst);

        // providerList のコンテナ配置処理
        gbConst = new GridBagConstraints();
        // Both lists get weight 1.0 and fill BOTH so they take the extra space; the provider list
        // spans columns 0 and 1, the holder list sits in column 2.
        gbConst.gridx = 0;
        gbConst.gridy = 1;
        gbConst.gridwidth = 2;
        gbConst.gridheight = 1;
        gbConst.weightx = 1.0;
        gbConst.weighty = 1.0;
        gbConst.anchor = GridBagConstraints.CENTER;
        gbConst.fill = GridBagConstraints.BOTH;
        gbConst.insets = new Insets(8, 50, 0, 0);
        gbConst.ipadx = 39;
        gbConst.ipadx = 83;
        add(providerList, gbConst);

        // holderList のコンテナ配置処理
        gbConst = new GridBagConstraints();
        gbConst.gridx = 2;
        gbConst.gridy = 1;
        gbConst.gridwidth = 1;
        gbConst.gridheight = 1;
        gbConst.weightx = 1.0;
        gbConst.weighty = 1.0;
        gbConst.anchor = GridBagConstraints.CENTER;
        gbConst.fill = GridBagConstraints.BOTH;
        gbConst.insets = new Insets(8, 39, 0, 39);
        gbConst.ipadx = 47;
        gbConst.ipadx = 83;        
        add(holderList, gbConst);

        // engineChoice のコンテナ配置処理
        gbConst = new GridBagConstraints();
        // The engine choice spans columns 1 and 2 beside its caption in column 0.
        gbConst.gridx = 1;
        gbConst.gridy = 2;
        gbConst.gridwidth = 2;
        gbConst.gridheight = 1;
        gbConst.weightx = 1.0;
        gbConst.weighty = 1.0;
        gbConst.anchor = GridBagConstraints.CENTER;
        gbConst.fill = GridBagConstraints.HORIZONTAL;
        gbConst.insets = new Insets(12, 22, 0, 39);
        gbConst.ipadx = 196;
        gbConst.ipadx = 5;        
        add(engineChoice, gbConst);
        
        // keyMemberChoice のコンテナ配置処理
        gbConst = new GridBagConstraints();
        gbConst.gridx = 1;
        gbConst.gridy = 3;
        gbConst.gridwidth = 2;
        gbConst.gridheight = 1;
        gbConst.weightx = 1.0;
        // weighty 0.0 keeps this last row from growing vertically, unlike rows 1 and 2.
        gbConst.weighty = 0.0;
        gbConst.anchor = GridBagConstraints.CENTER;
        gbConst.fill = GridBagConstraints.HORIZONTAL;
        gbConst.insets = new Insets(9, 22, 55, 39);
        gbConst.ipadx = 196;
        gbConst.ipadx = 5;        
        add(keyMemberChoice, gbConst);
    }
    
    /**
     * プロバイダリストを更新し，この複合データホルダをリストから除きます．
     */
    private void updateProviderList(){
        // Reloads every registered provider, then drops the composite itself from the list so it
        // is not offered as a source of its own members.
        providerList.updateMember();
        providerList.remove(compDH);        
    }

    /**
     * ホルダリストの表示を更新します．
     */
    private void updateHolderList(){
        // 表示を更新するのは，選択されたデータホルダが削除された場合と
        // データプロバイダの名前が更新された場合
        String dpName = providerList.getSelectedItem();
        // A null name means no provider is selected, and the holder list is left as it is.
        if(dpName != null){
            DataProvider dp = providerList.getSelectedProvider();
            String currentDPName = dp.getDataProviderName();
            // If the provider was renamed since the list was filled, e.g. shown as dp1 but now
            // named dp2, the item text is replaced with dp2.
            if(dpName.compareTo(currentDPName) != 0){
                dpName = currentDPName;
                providerList.replaceItem(dpName, providerList.getSelectedIndex());
            }
            // setDataProvider clears the holder list, so the stored members of this provider are
            // selected again afterwards.
            holderList.setDataProvider(dp);
            if(dp != null){
                Vector holders = (Vector)membersTable.get(dp);
                if(holders != null){
                    holderList.setSelectedHolders(holders);
                }
            }
        }
    }
    
    /**
     * エンジンチョイスを更新します．
     */
    private void updateEngineChoice(){
        ComposingEngine engine = compDH.getComposingEngine();
        for(int i=0; i<engineClassList.length; i++){
            // Matches by exact runtime class; an engine of any other class selects nothing and
            // leaves keyMemberChoice as it was.
            if(engine.getClass() == engineClassList[i]){
                engineChoice.select(i);
                // Keeps the composite's own engine so reselecting this position passes the same
                // instance back.
                engineList[i] = engine;
                if(engine instanceof OrEngine){
                    keyMemberChoice.setEnabled(true);
                }
                else{
                    keyMemberChoice.setEnabled(false);                    
                }
                break;
            }
        }
    }
    
    /**
     * キーメンバチョイスを更新します
     */
    private void updateKeyMemberChoice(){
        // Rebuilt from scratch from the composite's members, then the OrEngine's key member, if
        // any, is selected again.
        keyMemberChoice.removeAll();
        Vector holders = compDH.getMembers();
        for(int i=0; i<holders.size(); i++){
            keyMemberChoice.add((DataHolder)holders.elementAt(i));
        }
        ComposingEngine engine = compDH.getComposingEngine();
        if(engine instanceof OrEngine){
            keyMemberChoice.selectDataHolder(((OrEngine)engine).getKeyMember());
        }
    }
}
