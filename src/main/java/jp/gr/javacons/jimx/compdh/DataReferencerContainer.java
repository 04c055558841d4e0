/*
 * Holds one DataReferencer per member holder in a Hashtable keyed by the holder, and reports a
 * combined quality for all members. addMember creates referencers from the holder's provider and
 * holder names. connectAll and disconnectAll pass one owner to every referencer. memberConnected
 * and memberDisconnected put or drop table entries as referencers report in.
 */
package jp.gr.javacons.jimx.compdh;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;

import jp.gr.javacons.jim.DataHolder;
import jp.gr.javacons.jim.DataReferencer;
import jp.gr.javacons.jim.DataReferencerOwner;
import jp.gr.javacons.jim.QualityFlag;
import jp.gr.javacons.jim.SimpleQualityFlag;

/**
 * リファレンサーを一括管理するためのデータホルダ
 */
public class DataReferencerContainer extends DataHolder implements Serializable{

    private static final long serialVersionUID = -8442946269251187573L;

    // データホルダをキーとしてリファレンサを保持する
    private Hashtable referencerTable;
    
    /**
     * コンストラクター
     */
    public DataReferencerContainer() {
        referencerTable = new Hashtable();
    }

    /**
     * 品質フラグを取得します．
     * @return 品質フラグ
     */
    public QualityFlag getQualityFlag() {
        // The worst member wins: any quality 0 gives 0; otherwise any null flag or quality 1 gives
        // 1; otherwise 3. For example, qualities 3, 1, 3 give 1, and 3, null, 0 give 0; an empty
        // table gives 3.
        boolean badFlag = false;
        boolean uncertainFlag = false;
        SimpleQualityFlag qf = null;
        Enumeration e = referencerTable.keys();
        while(e.hasMoreElements()){
            DataHolder dh = (DataHolder)e.nextElement();
            QualityFlag qflag = dh.getQualityFlag();
            // A member with no flag counts as uncertain, the same as quality 1.
            if(qflag == null){
                uncertainFlag = true;
            }
            else {
                if(qflag.getQuality() == 0){
                    badFlag = true;
                }
                if(qflag.getQuality() == 1){
                    uncertainFlag = true;
                }
            }
        }
        if(badFlag){
            qf = new SimpleQualityFlag(0);
        }
        else if(uncertainFlag){
            qf = new SimpleQualityFlag(1);
        }
        else{
            qf = new SimpleQualityFlag(3);        
        }
        return qf;
    }

    /**
     * データホルダを登録します．
     * @param dataHolder 登録するデータホルダ
     */
    public void addMember(DataHolder dataHolder){
        // Adding a holder already in the table keeps its existing referencer.
        DataReferencer ref = (DataReferencer)referencerTable.get(dataHolder);
        if(ref == null){
            // The new referencer names its target by provider name and holder name.
            ref = new DataReferencer(dataHolder.getDataProvider().getDataProviderName(),
                                     dataHolder.getDataHolderName());
            referencerTable.put(dataHolder, ref);
        }        
    }

    /**
     * データホルダを登録解除します．
     * @param dataHolder 登録解除するデータホルダ
     */
    public void removeMember(DataHolder dataHolder){
        // Removing a holder that was never registered only prints a message; no exception is
        // thrown.
        if(referencerTable.remove(dataHolder) == null){
            System.out.println("fail : DataReferencerContainer.removeMember");
        }
    }

    /**
     * 登録しているデータホルダのリファレンサーをHashTableから取得する．
     * @param dataHolder HashTableから取得するためのデータホルダ
     * @return データホルダに対応するリファレンサー
     */
    public DataReferencer getMember(DataHolder dataHolder){
        return (DataReferencer)referencerTable.get(dataHolder);
    }
    
    /**
     * 登録しているリファレンサーをenumerationとして取得します．
     * @return enumerationで登録しているリファレンサーを返す．
     */
    public Enumeration getMembers(){
        // Values come in Hashtable order, not in the order members were added.
        return referencerTable.elements();
    }

    /**
     * 登録しているデータホルダをenumerationとして取得します．
     * @return enumerationで登録しているデータホルダを返す．
     */
    public Enumeration getDataHolders(){
        return referencerTable.keys();
    }

    /**
     * すべてのデータホルダをコネクトし，複数のデータホルダを一度に実行可能とします．
     * <p> この処理は，あらかじめリストに登録されたすべてのデータホルダを対象とします．
     * もし単一のデータホルダのみをコネクトするだけならば，
     * リファレンサ単体のconnect(owner)メソッドを呼び出すことでコネクトできます．
     * @param owner このインスタンスをオーナーとする
     * @see jp.gr.javacons.jim.DataReferencer#connect(DataReferencerOwner)
     */
    public void connectAll(DataReferencerOwner owner){
        Enumeration e = referencerTable.elements();
        while(e.hasMoreElements()){
            DataReferencer ref = (DataReferencer)e.nextElement();
            // Every registered referencer is connected with the same owner.
            ref.connect(owner);
        }
    }

    /**
     * すべてのデータホルダをコネクト解除します．
     * <p> この処理は，あらかじめリストに登録されたすべてのデータホルダのコネクションを対象とします．
     * @param owner このインスタンスをオーナーとするコネクションを対象
     */
    public void disconnectAll (DataReferencerOwner owner){
        Enumeration e = referencerTable.elements();
        while(e.hasMoreElements()){
            DataReferencer ref = (DataReferencer)e.nextElement();
            ref.disconnect(owner);
        }
    }

    /**
     * メンバがconnect()を呼び出したことを受け取るステップ．
     * @param holder リファレンサがコネクトするデータホルダ
     * @param ref handleを持っているリファレンサ
     */
    public void memberConnected(DataHolder holder, DataReferencer ref){
        // Adds or replaces the holder's entry, so the table keeps whichever referencer last
        // reported a connection for it.
        referencerTable.put(holder, ref);
    }
    
    /**
     * メンバがdisconnect()を呼び出したことを受け取るステップ．
     * @param holder リファレンサがコネクトするデータホルダ
     * @param ref handleを持っているリファレンサ
     */
    public void memberDisconnected(DataHolder holder, DataReferencer ref){
        // Drops the holder and its referencer, so later connectAll and getQualityFlag calls skip
        // it until it is added again.
        referencerTable.remove(holder);
    }
}
