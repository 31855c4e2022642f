/*
 * Holds the logged-in user's id, name, e-mail and phone as strings. Only the id has a getter.
 */
package bestt.caption.model;

/** The logged-in user, as user_profile answers. */
public class UserProfile {

    private String id, name, email, phone;

    public UserProfile(String id, String name, String email, String phone) {
        this.id = id;
        this.name = name;
        this.email = email;
        this.phone = phone;
    }

    public String getId() {
        return id;
    }
}
