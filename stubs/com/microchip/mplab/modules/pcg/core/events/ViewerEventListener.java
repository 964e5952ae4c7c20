// Stand-in for the host's core API: receives the changes made on a settings page.
package com.microchip.mplab.modules.pcg.core.events;

public interface ViewerEventListener {
    void viewerChanged(ViewerEvent event);
}
