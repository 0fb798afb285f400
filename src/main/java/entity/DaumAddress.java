package entity;

/**
 * One row of the DAUM_ADDRESS table of the address database: an address-book entry of a Daum
 * account (columns id, account_id, address_id, name, jaso, email, regdate, address_type).
 */
public class DaumAddress {
    /** Row key; null until the row is stored. */
    public Long id;
    public long accountId;
    /** The entry's id on the server. */
    public long addressId;
    public String name;
    public String jaso;
    public String email;
    public long regDate;
    /** address_type, the name of the entry's AddressSource. */
    public String typeName;

    public DaumAddress(Long id, long accountId, long addressId, String name, String jaso,
                       String email, long regDate, String typeName) {
        this.id = id;
        this.accountId = accountId;
        this.addressId = addressId;
        this.name = name;
        this.jaso = jaso;
        this.email = email;
        this.regDate = regDate;
        this.typeName = typeName;
    }
}
