/*
 * Pairs a notice type with a URL; the description is looked up in LoginNoticeResourceManager on
 * each call, so it is null until initialize has stored that type.
 */
package net.daum.mf.login.impl.notice;

public class LoginNotice {
    private LoginNoticeResourceManager.TYPE type;
    private String url;

    public LoginNotice(LoginNoticeResourceManager.TYPE type, String url) {
        this.type = type;
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public String getDescription() {
        return LoginNoticeResourceManager.getInstance().descriptions.get(type);
    }
}
