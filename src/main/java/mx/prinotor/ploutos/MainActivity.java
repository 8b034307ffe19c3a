/*
 * Declares an empty public class with no fields or methods.
 */
package mx.prinotor.ploutos;

public class MainActivity {
}
