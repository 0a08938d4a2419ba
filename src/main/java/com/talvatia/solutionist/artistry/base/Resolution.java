/*
 * Lists three resolution options as bare enum constants, with no fields or methods attached.
 */
package com.talvatia.solutionist.artistry.base;

public  enum Resolution {
    RESOLUTION_VGA,
    RESOLUTION_800_600,
    RESOLUTION_2M,
}
