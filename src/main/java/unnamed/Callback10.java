/*
 * Generic interface with ten parameter types and a result type R; it declares no methods.
 */
package unnamed;

public interface Callback10<P1, P2, P3, P4, P5, P6, P7, P8, P9, P10, R> {
}
