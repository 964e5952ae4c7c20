// Stand-in for the host's core API: the combo box of the settings pages.
package com.microchip.mplab.modules.pcg.core.ui;

import javax.swing.JComboBox;

public class WideComboBox extends JComboBox<String> {
}
