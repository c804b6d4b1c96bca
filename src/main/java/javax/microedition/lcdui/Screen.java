/*
 * Declares an abstract Displayable subtype that adds no members.
 */
package javax.microedition.lcdui;

public abstract class Screen extends Displayable
{
}
