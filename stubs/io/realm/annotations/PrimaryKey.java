// Stand-in for the Realm database library (io.realm.annotations.PrimaryKey): marks the field whose
// value identifies a stored object, so copyToRealmOrUpdate/insertOrUpdate replace instead of add.
package io.realm.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface PrimaryKey {
}
