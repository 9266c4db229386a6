/*
 * Declares an empty class with no fields or methods.
 */
package net.nornefen.beautyb621c.utils;

public class Placeholder
{
}
