/*
 * Mutable pair of 16-bit coordinates used as the ink point passed to and from the native engine.
 */
package com.motorola.gesture.engine;

public class SPOINT {
    public short x;
    public short y;
}
