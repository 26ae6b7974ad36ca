// Stand-in for Realm's RealmObject: the base class of the stored models. The Realm stand-in
// stores the model instances themselves, so it carries no state.
package io.realm;

public abstract class RealmObject {
}
