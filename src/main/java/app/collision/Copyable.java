/*
 * Declares one copy method; World's copy constructor duplicates its user data through it.
 */
package app.collision;

public interface Copyable
{
   Copyable copy();
}
