// Stand-in for the host's core API: a change to a module. The stand-in host fires none.
package com.microchip.mplab.modules.pcg.core.events;

import java.util.EventObject;

public class ModuleEvent extends EventObject {
    public ModuleEvent(Object source) {
        super(source);
    }
}
