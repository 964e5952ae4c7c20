// Stand-in for the host's core API: one module instance of the device, e.g. CMP1, and the mode that
// is active on it.
package com.microchip.mplab.modules.pcg.core;

import com.microchip.mplab.modules.pcg.core.elements.ModuleData;

public class Module {
    private final String name;
    private final ModuleData moduleData;
    private ModuleMode mode;

    public Module(String name, ModuleData moduleData) {
        this.name = name;
        this.moduleData = moduleData;
    }

    public String getName() {
        return name;
    }

    public ModuleData getModuleData() {
        return moduleData;
    }

    public ModuleMode getMode() {
        return mode;
    }

    public void setMode(ModuleMode mode) {
        this.mode = mode;
    }
}
