/*
 * Four mail actions; getLabel maps each to a fixed Korean label, with UNREAD as the fallthrough
 * case.
 */
package app.mail2;

public enum MailAction {

    DELETE, ARCHIVE, READ, UNREAD;

    public final String getLabel() {
        return this == DELETE ? "삭제" : this == ARCHIVE ? "보관" : this == READ ? "읽음" : "안읽음";
    }

}
