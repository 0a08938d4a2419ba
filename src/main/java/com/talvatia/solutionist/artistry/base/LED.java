/*
 * Integer LED codes held as named constants. The values run from 0x00 to 0x11, with 0x08 and 0x09
 * left unassigned.
 */
package com.talvatia.solutionist.artistry.base;

public class LED {
    public static final int LED_1X				= 0x00;
    public static final int LED_SEBUM			= 0x01;
    public static final int LED_PORE_30		= 0x02;
    public static final int LED_PORE_60		= 0x03;
    public static final int LED_MELANIN		= 0x04;
    public static final int LED_SENSITIVE		= 0x05;
    public static final int LED_WRINKLE		= 0x06;
    public static final int LED_ACNE			= 0x07;
    /**
     * Numbering jumps from 0x07 to 0x0A at this constant.
     */
    public static final int LED_SCALP_STATUS	= 0x0A;
    public static final int LED_KERATIN		= 0x0B;
    public static final int LED_REDNESS        = 0x0C;
    public static final int LED_HAIR_PORE		= 0x0D;
    public static final int LED_HAIR_THICKNESS	= 0x0E;
    /**
     * The _203 variants have their own codes, separate from LED_HAIR_PORE and LED_HAIR_THICKNESS.
     */
    public static final int LED_HAIR_PORE_203	= 0x0F;
    public static final int LED_HAIR_THICKNESS_203	= 0x10;
    public static final int LED_HAIR_CUTICLE	= 0x11;
}
