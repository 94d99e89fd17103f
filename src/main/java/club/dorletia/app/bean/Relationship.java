package club.dorletia.app.bean;

/**
 * A relationship status from getRelationshipList (id and display name).
 */
public class Relationship extends BaseBean {
    String name;

    public String getName() {
        return name;
    }
}
