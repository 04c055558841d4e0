package jp.gr.javacons.jimx.compdh;

import java.io.Serializable;
import java.util.Date;
import java.util.Hashtable;

import jp.gr.javacons.jim.DataHolder;
import jp.gr.javacons.jim.QualityFlag;

/**
 * 複合データホルダの値を保存するヴァリューオブジェクトクラスです．
 */
public class CompositeValue implements Serializable{

    private static final long serialVersionUID = -4152794233935376960L;
    /**
     * Maps each DataHolder to the ValueSet that holds its value, time stamp and quality flag.
     */
    private Hashtable elements = new Hashtable();

    /**
     * データホルダを追加することで保存するデータを追加します．
     * <p> このメソッドを呼び出して設定されたデータホルダは，このクラスの
     * 他のメソッドを用いて値，品質フラグ，時刻を読み出すことができます．
     * 
     * @param holder 追加するデータホルダ
     */
    public void addMember(DataHolder holder){
        // An existing entry is kept, so adding the same holder again does not clear a stored
        // value.
        if(elements.get(holder) == null){
            elements.put(holder, new ValueSet(null, null, null));
        }
    }

    /**
     * データホルダを削除します．
     * <p> 指定されたデータホルダの値，品質フラグ，時刻はこのクラスの
     * 他のメソッドを用いて読み出すことができなくなります．
     * 
     * @param holder 削除するデータホルダ
     */
    public void removeMember(DataHolder holder){
        elements.remove(holder);
    }

    /**
     * データを設定します．
     * @param holder 更新するデータホルダ
     * @param value 設定するデータ
     * @param timeStamp 更新時刻
     * @param qf 品質フラグ
     */
    public void setValue(DataHolder holder, Object value, Date timeStamp, QualityFlag qf){
        // A holder never passed to addMember still gets an entry here. An existing ValueSet is
        // updated in place.
        ValueSet set = (ValueSet)elements.get(holder);
        if(set == null){
            set = new ValueSet(value, timeStamp, qf);
        }
        else{
            set.setValue(value);
            set.setTimeStamp(timeStamp);
            set.setQualityFlag(qf);
        }
        elements.put(holder, set);
    }

    /**
     * 値を取得します．
     * @param holder 取得するデータホルダ
     * @return 値
     */
    public Object getValue(DataHolder holder){
        // Null is returned both for an unknown holder and for a holder added but never set.
        Object value = null;
        ValueSet set = (ValueSet)elements.get(holder);
        if(set != null){
            value = set.getValue();
        }
        return value;
    }

    /**
     * 品質フラグを取得します．
     * @param holder 取得するデータホルダ
     * @return 品質フラグ
     */
    public QualityFlag getQualityFlag(DataHolder holder){
        QualityFlag qf = null;
        ValueSet set = (ValueSet)elements.get(holder);
        if(set != null){
            qf = set.getQualityFlag();
        }
        return qf;
    }

    /**
     * 時刻を取得します．
     * @param holder 取得するデータホルダ
     * @return 時刻
     */
    public Date getTimeStamp(DataHolder holder){
        Date timeStamp = null;
        ValueSet set = (ValueSet)elements.get(holder);
        if(set != null){
            timeStamp = set.getTimeStamp();
        }
        return timeStamp;
    }
    
}
