/*
 * Declares an empty abstract class with no fields or methods.
 */
package wj.utils;

public abstract class WJApplovin
{
}
