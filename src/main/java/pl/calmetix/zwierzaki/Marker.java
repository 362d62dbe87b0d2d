/*
 * Declares Marker, a final package-private class with no fields or methods.
 */
package pl.calmetix.zwierzaki;

final class Marker {
}
