/*
 * Plain holder for a type, domain, e-mail and subject; the no-argument constructor leaves all four
 * null, and nothing changes them after construction.
 */
package net.daum.android.solmail.api.model;

public class FaviconDomainModel {
    private String type;
    private String domain;
    private String email;
    private String subject;

    public FaviconDomainModel() {};

    public FaviconDomainModel(String type, String domain, String email, String subject) {
        this.type = type;
        this.domain = domain;
        this.email = email;
        this.subject = subject;
    }

    public String getType() { return type;}

    public String getDomain() {return domain;}

    public String getEmail() {return email; }

    public String getSubject() {return subject; }
}
