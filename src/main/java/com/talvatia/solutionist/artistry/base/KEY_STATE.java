/*
 * Enum constants naming three key states: down, hold and up.
 */
package com.talvatia.solutionist.artistry.base;

public enum KEY_STATE {
    KEY_STATE_DOWN,
    KEY_STATE_HOLD,
    KEY_STATE_UP;
}
