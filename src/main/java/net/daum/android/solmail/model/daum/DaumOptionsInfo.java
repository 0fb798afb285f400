/*
 * Mutable bean that holds notification settings and sender identity options as plain strings and
 * string lists. Each field is written only by its own setter and read only by its own getter. No
 * setter validates its input, so any field may be null until it is set. The list setters keep the
 * caller's list object instead of copying it, so changes made through either side are seen by
 * both.
 */
package net.daum.android.solmail.model.daum;

import java.util.ArrayList;

/**
 * Unlike DaumCloudInfo this class is not Serializable. Each accessor name repeats its field name
 * exactly, so renaming a field means renaming both of its accessors.
 */
public class DaumOptionsInfo {
	private String NOTIFY_DAUM_APPS_CMAIL;          // 다음 어플의 커넥트 푸쉬 설정
	private String NOTIFY_DAUM_APPS_NEW_MAIL;       // 다음 어플의 메일 알림 설정
	private String NOTIFY_MYPEOPLE_CMAIL;           // 마이피플의 커넥트 푸쉬 설정
	private String NOTIFY_MYPEOPLE_NEW_MAIL;        // 마이피플의 메일 알림 설정
	private String USER_FROM;                       // 보내는 사람
	private ArrayList<String> USER_FROM_AUTHList;   // 일반, 특수 구분
	private String USER_FROM_DEFAULT;               // 기본 보내는 사람 설정
	private ArrayList<String> USER_FROM_EMAILList;  // 보내는 사람 이메일 주소
	private String USER_FROM_EMAIL_SYSTEM;         // 시스템 이메일 주소
	private ArrayList<String> USER_FROM_NAMEList;   // 보내는 사람 이름
	private String USER_FROM_NAME_SYSTEM;          // 시스템 이름
	
	
	
	/**
	 * Any string is accepted as given, including null or an empty value.
	 */
	public void setNOTIFY_DAUM_APPS_CMAIL(String iNOTIFY_DAUM_APPS_CMAIL){
		this.NOTIFY_DAUM_APPS_CMAIL = iNOTIFY_DAUM_APPS_CMAIL;
	}
	
	public String getNOTIFY_DAUM_APPS_CMAIL(){
		return this.NOTIFY_DAUM_APPS_CMAIL;
	}
	
	public void setNOTIFY_DAUM_APPS_NEW_MAIL(String iNOTIFY_DAUM_APPS_NEW_MAIL){
		this.NOTIFY_DAUM_APPS_NEW_MAIL = iNOTIFY_DAUM_APPS_NEW_MAIL;
	}
	
	public String getNOTIFY_DAUM_APPS_NEW_MAIL(){
		return this.NOTIFY_DAUM_APPS_NEW_MAIL;
	}
	
	public void setNOTIFY_MYPEOPLE_CMAIL(String iNOTIFY_MYPEOPLE_CMAIL){
		this.NOTIFY_MYPEOPLE_CMAIL = iNOTIFY_MYPEOPLE_CMAIL;
	}
	
	public String getNOTIFY_MYPEOPLE_CMAIL(){
		return this.NOTIFY_MYPEOPLE_CMAIL;
	}
	
	public void setNOTIFY_MYPEOPLE_NEW_MAIL(String iNOTIFY_MYPEOPLE_NEW_MAIL){
		this.NOTIFY_MYPEOPLE_NEW_MAIL = iNOTIFY_MYPEOPLE_NEW_MAIL;
	}
	
	public String getNOTIFY_MYPEOPLE_NEW_MAIL(){
		return this.NOTIFY_MYPEOPLE_NEW_MAIL;
	}
	
	public void setUSER_FROM(String iUSER_FROM){
		this.USER_FROM = iUSER_FROM;
	}
	
	public String getUSER_FROM(){
		return this.USER_FROM;
	}
	
	/**
	 * Stores the passed list itself, so later edits by the caller show through
	 * getUSER_FROM_AUTHList, and the getter hands out that same list.
	 */
	public void setUSER_FROM_AUTHList(ArrayList<String> iUSER_FROM_AUTHList){
		this.USER_FROM_AUTHList = iUSER_FROM_AUTHList;
	}
	
	public ArrayList<String> getUSER_FROM_AUTHList(){
		return this.USER_FROM_AUTHList;
	}
	
	public void setUSER_FROM_DEFAULT(String iUSER_FROM_DEFAULT){
		this.USER_FROM_DEFAULT = iUSER_FROM_DEFAULT;
	}
	
	public String getUSER_FROM_DEFAULT(){
		return this.USER_FROM_DEFAULT;
	}
	
	public void setUSER_FROM_EMAILList(ArrayList<String> iUSER_FROM_EMAILList){
		this.USER_FROM_EMAILList = iUSER_FROM_EMAILList;
	}
	
	public ArrayList<String> getUSER_FROM_EMAILList(){
		return this.USER_FROM_EMAILList;
	}
	
	public void setUSER_FROM_EMAIL_SYSTEM(String iUSER_FROM_EMAIL_SYSTEM){
		this.USER_FROM_EMAIL_SYSTEM = iUSER_FROM_EMAIL_SYSTEM;
	}
	
	public String getUSER_FROM_EMAIL_SYSTEM(){
		return this.USER_FROM_EMAIL_SYSTEM;
	}
	
	public void setUSER_FROM_NAMEList(ArrayList<String> iUSER_FROM_NAMEList){
		this.USER_FROM_NAMEList = iUSER_FROM_NAMEList;
	}
	
	public ArrayList<String> getUSER_FROM_NAMEList(){
		return this.USER_FROM_NAMEList;
	}
	
	public void setUSER_FROM_NAME_SYSTEM(String iUSER_FROM_NAME_SYSTEM){
		this.USER_FROM_NAME_SYSTEM = iUSER_FROM_NAME_SYSTEM;
	}
	
	public String getUSER_FROM_NAME_SYSTEM(){
		return this.USER_FROM_NAME_SYSTEM;
	}
	
	@Override
	public String toString() {
		// The text form is just the sender field, so it is null when setUSER_FROM was never
		// called, and two objects with the same sender print the same.
		return getUSER_FROM();
	}
}
