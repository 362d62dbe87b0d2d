/*
 * Declares an empty package-private final class with no members.
 */
package pl.calmetix.zwierzaki;

final class Placeholder2 {
}
