// Stand-in for the host's core API: receives module changes.
package com.microchip.mplab.modules.pcg.core.events;

public interface ModuleEventListener {
    void moduleChanged(ModuleEvent event);
}
