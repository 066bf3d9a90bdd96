/*
 * Stand-in for permissions.dispatcher.OnNeverAskAgain (PermissionsDispatcher 2.x), not the real library: 2.x is not served
 * and 4.x is AndroidX-only. The app's *PermissionsDispatcher classes are committed, so no processor reads it.
 */
package permissions.dispatcher;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks the method called when the user denied the permissions with "never ask again".
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.CLASS)
public @interface OnNeverAskAgain {

    /** The permissions. */
    String[] value();
}
