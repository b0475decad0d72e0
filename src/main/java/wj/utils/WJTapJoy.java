/*
 * Empty public class with no fields or methods.
 */
package wj.utils;

public class WJTapJoy
{
}
