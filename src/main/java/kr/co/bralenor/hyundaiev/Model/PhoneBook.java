/*
 * Holds one contact row with ids, a name and a phone number. Name and number start as empty
 * strings rather than null, and only they have getters; the three ids can be set but not read
 * back.
 */
package kr.co.bralenor.hyundaiev.Model;

// 연락처 한 건 (ContactInfo, TenantListAdapter)
public class PhoneBook {

    private int id;
    private long person_id;
    private long photo_id;
    private String userName = "";
    private String userPhoneNumber = "";

    public void setId(int id) {
        this.id = id;
    }

    public void setPerson_id(long person_id) {
        this.person_id = person_id;
    }

    public void setPhoto_id(long photo_id) {
        this.photo_id = photo_id;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserPhoneNumber() {
        return userPhoneNumber;
    }

    public void setUserPhoneNumber(String userPhoneNumber) {
        this.userPhoneNumber = userPhoneNumber;
    }
}
