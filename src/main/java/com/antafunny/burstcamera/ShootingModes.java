package com.antafunny.burstcamera;

public class ShootingModes {
    /** How one press of the shutter takes its pictures. */
    public enum ShootingMode {
        Standard,
        FastBurst,
        ExpoBracketing,
        HDR,
        X_Night,
        X_Bokeh,
        X_Beauty
    }
}
