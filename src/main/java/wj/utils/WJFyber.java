/*
 * Declares an abstract class with no members or behaviour.
 */
package wj.utils;

public abstract class WJFyber {
}
