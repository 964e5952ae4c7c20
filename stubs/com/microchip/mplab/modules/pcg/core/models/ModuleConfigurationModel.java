// Stand-in for the host's core API: what the host reads of a mode's configuration, for its
// interrupts and to render the mode's templates.
package com.microchip.mplab.modules.pcg.core.models;

import com.microchip.mplab.modules.pcg.core.elements.Initializer;

import java.util.List;

public interface ModuleConfigurationModel {
    List<Initializer> getInitializers();

    /** True while any interrupt is used. */
    boolean getUseInterrupt();

    List<String> getUsedInterrupts();

    /** Marks the interrupt used, once. */
    void addUsedInterrupt(String interrupt);

    void removeUsedInterrupt(String interrupt);
}
