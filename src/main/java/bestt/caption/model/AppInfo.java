/*
 * Holds the app details from the get_app_details reply as ten strings, set once through the
 * constructor.
 */
package bestt.caption.model;

/** The app details that get_app_details answers. */
public class AppInfo {

    private String name, logo, description, version, author, contact, email, website, privacyPolicy, developedBy;

    public AppInfo(String name, String logo, String description, String version, String author, String contact,
                   String email, String website, String privacyPolicy, String developedBy) {
        this.name = name;
        this.logo = logo;
        this.description = description;
        this.version = version;
        this.author = author;
        this.contact = contact;
        this.email = email;
        this.website = website;
        this.privacyPolicy = privacyPolicy;
        this.developedBy = developedBy;
    }
}
