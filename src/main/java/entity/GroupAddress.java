package entity;

/**
 * One row of the DAUM_ADDRESS_GROUP table of the address database: an address-book group of a
 * Daum account. childs holds the member address ids joined with commas.
 */
public class GroupAddress {
    /** Row key; null until the row is stored. */
    public Long id;
    public long accountId;
    /** The group's id on the server. */
    public long groupId;
    public String name;
    public String jaso;
    public long regDate;
    public long count;
    public String representEmail;
    public String groupType;
    public String childs;

    public GroupAddress(Long id, long accountId, long groupId, String name, String jaso,
                        long regDate, long count, String representEmail, String groupType,
                        String childs) {
        this.id = id;
        this.accountId = accountId;
        this.groupId = groupId;
        this.name = name;
        this.jaso = jaso;
        this.regDate = regDate;
        this.count = count;
        this.representEmail = representEmail;
        this.groupType = groupType;
        this.childs = childs;
    }
}
