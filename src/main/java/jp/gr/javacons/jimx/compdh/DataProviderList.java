/*
 * Lists the providers registered with the Manager, keeping the providers Vector in step with the
 * list items so the selected index picks out a DataProvider object.
 */
package jp.gr.javacons.jimx.compdh;

import java.awt.List;
import java.util.Vector;

import jp.gr.javacons.jim.DataProvider;
import jp.gr.javacons.jim.Manager;

/**
 * 複合データホルダコンポーネントで利用するリストコンポーネントです．<br>
 * このリストは，イベント元にするデータプロバイダの表示，選択用に用います．
 */
class DataProviderList extends List{

    private static final long serialVersionUID = 4991246883834966657L;
    private Vector providers;
    
    /**
     * コンストラクター
     */
    public DataProviderList() {
        providers = new Vector();
    }

    /**
     * リストを表示しているデータプロバイダを最新の状態に更新します．
     */
    public void updateMember(){
        Manager m = Manager.getInstance();
        // Both the items and the Vector are rebuilt, so any earlier selection and any earlier
        // removal are lost.
        DataProvider[] providersArray = m.getDataProviders();
        removeAll();
        providers.removeAllElements();
        for(int i=0; i<providersArray.length; i++){
            providers.insertElementAt(providersArray[i], i);
            add(providersArray[i].getDataProviderName(), i);
        }
    }

    /**
     * リストを表示しているデータプロバイダを一括してDataProviderの配列で返します．
     * @return データプロバイダの配列
     */
    public DataProvider[] getMembers(){
        DataProvider[] providerArray = new DataProvider[providers.size()];
        for(int i=0; i<providers.size(); i++){
            providerArray[i] = (DataProvider)providers.elementAt(i);
        }
        return providerArray;
    }

    /**
     * 引数で渡されたデータプロバイダをリストから削除します．
     * @param dp リストから削除するデータプロバイダ
     */
    public void remove(DataProvider dp){
        // Removes only the first entry that is the same object from both the Vector and the list,
        // keeping them aligned; an absent provider changes nothing.
        for(int i=0; i<providers.size(); i++){
            if(providers.elementAt(i) == dp){
                providers.removeElementAt(i);
                remove(i);
                break;
            }
        }
    }

    /**
     * 選択状態にあるデータプロバイダを返します．
     * @return 選択されているデータプロバイダ
     */
    public DataProvider getSelectedProvider(){
        // Works only while items and Vector stay aligned, as updateMember and remove keep them.
        return (DataProvider)providers.elementAt(getSelectedIndex());
    }
}
