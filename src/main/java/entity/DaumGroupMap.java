package entity;

/**
 * One row of the DAUM_ADDRESS_GROUP_MAP table of the address database: address childId is a
 * member of group groupId of the account.
 */
public class DaumGroupMap {
    /** Row key; null lets the database assign it. */
    public Long id;
    public long accountId;
    public long groupId;
    public long childId;
}
