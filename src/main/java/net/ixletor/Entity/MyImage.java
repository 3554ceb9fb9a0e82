/*
 * Declares no fields, constructors beyond the default, or methods.
 */
package net.ixletor.Entity;

public class MyImage {
}
