/*
 * Stand-in for permissions.dispatcher.RuntimePermissions (PermissionsDispatcher 2.x), not the real library: 2.x is
 * not served and 4.x is AndroidX-only. The app's *PermissionsDispatcher classes are committed, so no processor reads it.
 */
package permissions.dispatcher;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks an Activity or Fragment that asks for runtime permissions through a generated
 * {@code <Class>PermissionsDispatcher}.
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.CLASS)
public @interface RuntimePermissions {
}
