/*
 * Declares an empty final class that has no members at all.
 */
package longer.droid;

public final class BackportHelper {
}
