/*
 * Declares an empty type with no fields or methods.
 */
package model;

public class FiltersFeed {
}
