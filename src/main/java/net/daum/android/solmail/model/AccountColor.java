/*
 * Pairs an account id with a colour string and turns that string into an int colour.
 * getContentValues writes only the colour and account_id columns and leaves the row id out.
 */
package net.daum.android.solmail.model;

import android.content.ContentValues;
import android.text.TextUtils;

import java.io.Serializable;

import net.daum.android.solmail.util.LogUtils;

public class AccountColor implements Serializable{

    private static final long serialVersionUID = -6753200539094712317L;
    private static final String TAG = AccountColor.class.getSimpleName();

    private long id;
    private String colorString;
    private long accountId;


    public void setColorString(String color){ this.colorString = color;}
    public String getColorString(){ return this.colorString;}

    public int getColor(){
        return AccountColor.getColor(this.colorString);
    }

    public void setId(long id){ this.id = id;}
    public long getId(){ return this.id; }

    public void setAccountId(long accountId){ this.accountId = accountId;}
    public long getAccountId(){ return this.accountId; }

    public ContentValues getContentValues(){

        ContentValues cv = new ContentValues();
        cv.put("color", this.colorString);
        cv.put("account_id", this.accountId);

        return cv;
    }

    /**
     * 메일 계정에 색상정보가 없으면 디폴트 색생을 반환한다.
     * @param colorString 색상 정보 #ff00ff
     */
    public static int getColor(String colorString){

        // This default is returned for null or empty input and, because the catch leaves it
        // unchanged, for text Long.decode cannot parse. Long.decode accepts a '#' hex prefix and
        // the long is then narrowed to int, so "#ffff00ff" decodes to 4294902015 and ends up as
        // -65281.
        int newcolor = -8354398;

        if( TextUtils.isEmpty(colorString)){
            return newcolor;
        }

        try {
            newcolor = (int)Long.decode(colorString).longValue();
        }catch(NumberFormatException e){
            LogUtils.exception("NumberFormatException", e);
        }

        return newcolor;
    }
}
