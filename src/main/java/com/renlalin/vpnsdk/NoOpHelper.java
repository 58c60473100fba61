/*
 * Holds one static method whose body is empty, so calling it does nothing.
 */
package com.renlalin.vpnsdk;

public abstract class NoOpHelper {

    public static void noop() {}
}
