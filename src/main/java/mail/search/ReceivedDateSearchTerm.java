/*
 * Compares a message's received date with the stored date, using the operator code held in number.
 * A missing date, a read failure or an unknown code each give no match.
 */
package mail.search;

import java.util.Date;

import javax.mail.Message;

public final class ReceivedDateSearchTerm extends DateSearchTerm {
    private static final long serialVersionUID = -2756695246195503170L;

    public final boolean match(Message message) {
        Date rcvdate;
        try {
            rcvdate = message.getReceivedDate();
            if (rcvdate == null) {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
        // number holds the comparison operator
        int i = this.number;
        Date dt = this.date;
        // Codes 1 to 6 read as <=, <, ==, !=, >, >=, with the message date on the left. With code
        // 2, a message received before date matches and an equal date does not. Equality is to the
        // millisecond.
        switch (i) {
            case 1:
                return rcvdate.before(dt) || rcvdate.equals(dt);
            case 2:
                return rcvdate.before(dt);
            case 3:
                return rcvdate.equals(dt);
            case 4:
                return !rcvdate.equals(dt);
            case 5:
                return rcvdate.after(dt);
            case 6:
                return rcvdate.after(dt) || rcvdate.equals(dt);
            default:
                return false;
        }
    }

    /**
     * Only terms of this class are equal, and DateSearchTerm then compares number and date.
     */
    public final boolean equals(Object obj) {
        if (!(obj instanceof ReceivedDateSearchTerm)) {
            return false;
        }
        return super.equals(obj);
    }
}
