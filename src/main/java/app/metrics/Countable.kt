/*
 * Contract for anything that reports an integer count through count().
 */
package app.metrics

public interface Countable {
    public fun count(): Int
}
