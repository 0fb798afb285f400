/*
 * Holds the new-mail push mode code and a confirm-mail flag. Static helpers convert the mode
 * between server codes and the integers 0 to 2, and turn the flag into "Y" or "N".
 */
package net.daum.android.solmail.model.daum;

public class DaumPushServerSetting {

	public static final  String NEW_MAIL_PUSH_ONLY_IN_ADDRESS = "A";
	public static final  String NEW_MAIL_PUSH_NONE = "N";
	public static final  String NEW_MAIL_PUSH_ALL = "F";
	
	private String mailAppNewMail;
	private boolean mailAppCmail;
	
	public DaumPushServerSetting(String mailAppNewMail, boolean mailAppCmail) {
		this.mailAppCmail = mailAppCmail;
		this.mailAppNewMail = mailAppNewMail;
	}
	
	public void setReceiveMail(String mailAppNewMail ) {
		this.mailAppNewMail = mailAppNewMail;
	}
	
	public String getReceiveMail () {
		return mailAppNewMail;
	}
	
	public void setConfirmMail ( boolean mailAppCmail ) {
		this.mailAppCmail = mailAppCmail;
	}
	
	
	public boolean getConfirmMail () {
		return mailAppCmail;
	}
	
	
	/**
	 * Inverse of makeDaumReceiveMail: "A" gives 1, "N" gives 2, and "F", null or any other string
	 * gives 0.
	 */
	public static int convertReceivePushValueToWhich( String value ) {
		if ( NEW_MAIL_PUSH_ONLY_IN_ADDRESS.equals(value)) {
			return 1;
		} else if ( NEW_MAIL_PUSH_NONE.equals(value) ) {
			return 2;
		} 
		
		// NEW_MAIL_PUSH_ALL. ( default )
			return 0;
	}
	
	public static String makeDaumConfirmMail( boolean confirm ) {
		if ( confirm ) {
			return "Y";
		} 
			return "N";
	}
	
	// TODO:enum 으로 바꾸면 좋을까?!
	public static String makeDaumReceiveMail( int which ) {
		// Maps 1 to "A" and 2 to "N"; any other value, such as -1 or 5, gives "F", so out-of-range
		// input still produces a valid code.
		switch ( which ) {
		case 1 :
			return NEW_MAIL_PUSH_ONLY_IN_ADDRESS;
		case 2 :
			return NEW_MAIL_PUSH_NONE;
		default: // 0
			return NEW_MAIL_PUSH_ALL;
		}
	}
	
	
}
