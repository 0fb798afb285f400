/*
 * Abstract base with no members, extended by FilterMode in this package.
 */
package app.login2;

public abstract class FilterBase {
}
