/*
 * Realm-stored key/value pair; Realm needs the empty constructor to create instances.
 */
package chaos.tech.batterysaverpro.model;

import io.realm.RealmObject;

public class Feature extends RealmObject {

    public Feature() {
    }
    public   String key;
    public  String value;
}
