/*
 * Carries two push-notification settings, a boolean mailAppCmail and a string mailAppNewMail. It
 * is built either as a response tied to a transaction id or from a DaumPushServerSetting with an
 * empty id.
 */
package net.daum.android.solmail.api.response;

import net.daum.android.solmail.model.daum.DaumPushServerSetting;

public class PushEnvRspType extends CinnamonRspType {
    private boolean mailAppCmail;
    private String mailAppNewMail;

    public PushEnvRspType(String tranId) {
        super(tranId);
    }

    public PushEnvRspType(DaumPushServerSetting setting) {
        // No transaction id applies when the object is built from a setting, so an empty one is
        // passed; getConfirmMail feeds mailAppCmail and getReceiveMail feeds mailAppNewMail.
        super("");
        this.mailAppCmail = setting.getConfirmMail();
        this.mailAppNewMail = setting.getReceiveMail();
    }

    public boolean isMailAppCmail() {
        return mailAppCmail;
    }

    public String getMailAppNewMail() {
        return mailAppNewMail;
    }

    public void setMailAppCmail(boolean mailAppCmail) {
        this.mailAppCmail = mailAppCmail;
    }

    public void setMailAppNewMail(String mailAppNewMail) {
        this.mailAppNewMail = mailAppNewMail;
    }
}
