/*
 * Declares an empty abstract class with no fields or methods.
 */
package com.lordanor.firevpn;

public abstract class BaseStub {
}
