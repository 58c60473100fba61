/*
 * Declares an abstract class with no members of any kind.
 */
package com.renlalin.vpnsdk;

public abstract class EmptyTypeE {}
