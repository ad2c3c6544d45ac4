package support;

import java.lang.annotation.Documented;

/**
 * Marks a type of the app's own API; it carries no behaviour.
 */
@Documented
public @interface ClassMarker {
}
