/*
 * Shows the data holders of one provider in an AWT list, keeping the holders array in the same
 * order as the list items so that an item index is also a holder index. The selection can be read
 * and set as Vectors of holders.
 */
package jp.gr.javacons.jimx.compdh;

import java.awt.List;
import java.util.Vector;

import jp.gr.javacons.jim.DataHolder;
import jp.gr.javacons.jim.DataProvider;
import jp.gr.javacons.jim.Manager;

/**
 * 複合データホルダコンポーネントで利用するリストコンポーネントです．<br>
 * データプロバイダを設定することによって，そのデータホルダのリストを
 * 表示します．
 */
class DataHolderList extends List{

    private static final long serialVersionUID = -4499175772274633002L;

    private DataProvider provider;
    /**
     * Replaced whole by setDataProvider; position i matches list item i.
     */
    private DataHolder[] holders;
    
    /**
     * コンストラクター
     */
    public DataHolderList() {
    }

    /**
     * list で使用するデータプロバイダを指定します。
     * @param dpName 設定したいデータプロバイダの名前
     */
    public void setDataProvider(String dpName){
        // Looks the provider up by name in the Manager singleton, then fills the list as the
        // overload below does.
        Manager m = Manager.getInstance();
        DataProvider dp = m.getDataProvider(dpName);
        setDataProvider(dp);
    }
    
    /**
     * list で使用するデータプロバイダを指定します。
     * @param provider データホルダのリストを表示させたいデータプロバイダ
     */
    public void setDataProvider(DataProvider provider) {
        this.provider = provider;
        holders =  provider.getDataHolders();
        // removeAll drops every item and the selection before the new names go in.
        removeAll();
        for(int i=0; i<holders.length; i++){
            add(holders[i].getDataHolderName(), i);
        }
    }

    /**
     * 設定しているデータプロバイダを取得します．
     * @return 現在のデータプロバイダ
     */
    public DataProvider getDataProvider(){
        return provider;
    }


    /**
     * リストに表示しているデータホルダをすべて返す．
     * @return リストに登録されているデータホルダ
     */
    public DataHolder[] getMembers(){
        return holders;
        
    }

    /**
     * リストに表示しているデータホルダのなかで引数番目に表示しているデータホルダを
     * 返す．
     * @param i 0から数えて何番目のデータホルダを取得したいか
     * @return 現在 i 番目に登録されているデータホルダ
     */
    public DataHolder getMember(int i){
        if(i < holders.length){
            return holders[i];
        }
        return null;
    }
    
    /**
     * 選択状態にあるデータホルダをベクターで返す．
     * @return 選択状態にあるデータホルダ
     */
    public Vector getSelectedHolders(){
        int[] indexes = getSelectedIndexes();
        Vector returnHolders = new Vector();
        for(int i=0; i<indexes.length; i++){
            // Each selected index reads the holder at the same position, relying on the order kept
            // by setDataProvider.
            returnHolders.addElement(holders[indexes[i]]);
        }
        return returnHolders;
    }

    /**
     * 引数に選択状態となるべきデータホルダのベクターを設定する．
     * @param holderList 選択状態にするデータホルダ
     */
    public void setSelectedHolders(Vector holderList){
        for(int i=0; i<holderList.size(); i++){
            for(int j=0; j<holders.length; j++){
                // Compares by identity; holders not shown here are skipped, and in multiple mode
                // select adds to the current selection rather than replacing it.
                if(holders[j] == holderList.elementAt(i)){
                    select(j);
                    break;
                }
            }
        }
        
    }
}
