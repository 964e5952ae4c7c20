// Stand-in for the host's core API: the registers and interrupts of one module instance.
package com.microchip.mplab.modules.pcg.core.elements;

import java.util.Iterator;
import java.util.List;

public class ModuleData {
    private final List<Register> registers;
    private final List<String> interrupts;

    public ModuleData(List<Register> registers, List<String> interrupts) {
        this.registers = registers;
        this.interrupts = interrupts;
    }

    public Iterator<Register> getRegistersIterator() {
        return registers.iterator();
    }

    /** The setting with that alias in any of the registers, or null. */
    public Setting getSettingByAlias(String alias) {
        return Register.findSetting(registers, alias, true);
    }

    /** The module's interrupt of that name, or null where it has none. */
    public String getInterrupt(String name) {
        return interrupts.contains(name) ? name : null;
    }
}
