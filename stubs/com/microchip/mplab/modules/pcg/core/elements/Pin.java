// Stand-in for the host's core API: a pin function of the device, e.g. C1INA, and how it is set up.
package com.microchip.mplab.modules.pcg.core.elements;

public class Pin {
    public static final int INPUT = 1;
    public static final int OUTPUT = 0;

    private final String functionName;
    private final boolean wpu;
    private String customName;
    private int direction = INPUT;
    private boolean digital;
    private boolean startingValue;
    private boolean wpuEnabled;

    public Pin(String functionName, boolean hasWpu) {
        this.functionName = functionName;
        this.wpu = hasWpu;
    }

    public String getFunctionName() {
        return functionName;
    }

    public boolean hasWpu() {
        return wpu;
    }

    public void setCustomName(String customName) {
        this.customName = customName;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    public int getDirection() {
        return direction;
    }

    public void setDigital(boolean digital) {
        this.digital = digital;
    }

    public boolean isDigital() {
        return digital;
    }

    public void setStartingValue(boolean startingValue) {
        this.startingValue = startingValue;
    }

    public void enableWpu(boolean enable) {
        this.wpuEnabled = enable;
    }

    @Override
    public String toString() {
        return functionName + " (" + customName + "): " + (direction == OUTPUT ? "output" : "input")
                + (digital ? ", digital" : ", analog") + ", starts " + (startingValue ? "high" : "low")
                + (wpuEnabled ? ", weak pull-up on" : "");
    }
}
