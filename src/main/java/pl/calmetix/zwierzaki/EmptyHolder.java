/*
 * Declares a package-private class with no fields or methods.
 */
package pl.calmetix.zwierzaki;

final class EmptyHolder {
}
