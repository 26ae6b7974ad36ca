// Stand-in for Realm's generated-proxy interface. The Realm stand-in keeps the model instances
// themselves, so nothing implements it; the models' constructors only test for it.
package io.realm.internal;

public interface RealmObjectProxy {

    void realm$injectObjectContext();
}
