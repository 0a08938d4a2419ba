/*
 * Enum constants naming four menu keys: up, down, camera and mode.
 */
package com.talvatia.solutionist.artistry.base;

public enum KEY_ID {
    KEY_ID_MENU_UP,
    KEY_ID_MENU_DOWN,
    KEY_ID_MENU_CAMERA,
    KEY_ID_MENU_MODE;
}
