// Stand-in for Realm's @Ignore annotation: a field marked with it is not stored by the Realm
// stand-in (kept at runtime so the stand-in can see it through reflection).
package io.realm.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Ignore {
}
