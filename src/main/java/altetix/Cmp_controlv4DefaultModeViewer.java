/*
 * Swing panel that edits one comparator's default-mode settings inside a ModeContainer. The
 * constructor builds the widgets and binds the three combo boxes to their Setting objects.
 * displayCurrentInitializerSettings copies stored string values into the widgets for the chosen
 * initializer. Each widget's listener then reports user edits back through
 * fireViewerEvent("setting", key, value), with the check boxes using the strings "enabled" and
 * "disabled".
 */
package altetix;

import com.microchip.mplab.modules.pcg.core.ModeContainer;
import com.microchip.mplab.modules.pcg.core.elements.Initializer;
import com.microchip.mplab.modules.pcg.core.elements.Setting;
import com.microchip.mplab.modules.pcg.core.models.SettingComboBoxModel;
import com.microchip.mplab.modules.pcg.core.ui.WideComboBox;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.UIManager;

public class Cmp_controlv4DefaultModeViewer extends ModeContainer {
	/**
	 * Setting key sent when the interrupt check box changes; unlike the other keys, it is defined
	 * here rather than in Cmp_controlv4DefaultMode.
	 */
	public static final String INTERRUPT_CHANGED = "interrupt";
	private JCheckBox cmpEnable;
	/**
	 * Lives outside the bordered settings panel and is laid out below it by the outer layout in
	 * initComponents.
	 */
	private JCheckBox cmpInterrupt;
	private JCheckBox cmpOutputEnable;
	private WideComboBox eventPolarity;
	private JRadioButton invertedPolarity;
	private JLabel outputPolarityLabel;
	private JLabel eventPolarityLabel;
	private JLabel posInputLabel;
	private JLabel negInputLabel;
	private WideComboBox negInput;
	private JRadioButton noninvertedPolarity;
	/**
	 * Holds both polarity radio buttons, so selecting one deselects the other.
	 */
	private ButtonGroup outputPolarityButtonGroup;
	private WideComboBox posInput;
	private JPanel settings;

	/**
	 * initComponents must run first, because the combo box fields stay null until it creates them
	 * and the setModel calls below would fail without them.
	 */
	public Cmp_controlv4DefaultModeViewer(List<Initializer> initializers, Setting eventPol, Setting posIp, Setting negIp) {
		initComponents();
		super.relayout();
		super.setInitializers(initializers);		
		// The same looked-up color is applied to both this container and the inner panel so the
		// panel does not stand out from its surroundings.
		Color color = UIManager.getDefaults().getColor("PCG.backgroundColor");
		this.setBackground(color);		
		settings.setBackground(color);
		
		eventPolarity.setModel(new SettingComboBoxModel(eventPol));
		posInput.setModel(new SettingComboBoxModel(posIp));
		negInput.setModel(new SettingComboBoxModel(negIp));
	}
	
	/**
	 * Each string argument is compared by calling equals on it, so a null argument throws
	 * NullPointerException. Any value other than "enabled" clears the matching check box.
	 */
	public void displayCurrentInitializerSettings(int selectedInitializer, String enable, String opEnable, String opPolarity, String evtPolarity, String posIP, String negIP)	{
		super.setSelectedInitializer(selectedInitializer);

		if (enable.equals("enabled")) {
			cmpEnable.setSelected(true);
		} else {
			cmpEnable.setSelected(false);
		}

		if (opEnable.equals("enabled")) {
			cmpOutputEnable.setSelected(true);
		} else {	
			cmpOutputEnable.setSelected(false);
		}
		
		// Only the exact CMP_CPOL_INV value selects Inverted, and every other string falls through
		// to Non Inverted. Because the radio buttons share a group, one of them is always left
		// selected after this call.
		if(opPolarity.equals(Cmp_controlv4DefaultMode.CMP_CPOL_INV)) {
			invertedPolarity.setSelected(true);
		} else {
			noninvertedPolarity.setSelected(true);
		}
		
		// JComboBox.setSelectedItem fires an ActionEvent, so these three calls run the combo box
		// listeners and send the displayed values back out through fireViewerEvent.
		eventPolarity.setSelectedItem(evtPolarity);		
		posInput.setSelectedItem(posIP);
		negInput.setSelectedItem(negIP);
	}
	
	/**
	 * Controls only whether the user can click the interrupt box, while setUseInterrupt sets its
	 * checked state.
	 */
	public void enableUseInterrupt(boolean state) {
		cmpInterrupt.setEnabled(state);
	}

	/**
	 * A programmatic setSelected does not fire an ActionEvent, so no setting event is sent for
	 * this change.
	 */
	public void setUseInterrupt(boolean use) {
		cmpInterrupt.setSelected(use);
	}
	
	/**
	 * Has the same effect as cmpOutputEnable.setSelected(enable), and like setUseInterrupt it
	 * sends no setting event.
	 */
	public void setOutput(boolean enable) {
		if(enable) {
			cmpOutputEnable.setSelected(true);
		} else {
			cmpOutputEnable.setSelected(false);
		}
	}

	/**
	 * Runs the base cleanup before detaching every child component from this container.
	 */
	protected void cleanUp() {
		super.cleanUp();
		this.removeAll();
	}
	
	/**
	 * Creates every widget, wires each one to its private handler below, and builds two
	 * GroupLayouts: one for the bordered settings panel and one for the outer container.
	 */
	private void initComponents() {

		outputPolarityButtonGroup = new javax.swing.ButtonGroup();
		settings = new javax.swing.JPanel();
		cmpEnable = new javax.swing.JCheckBox();
		cmpOutputEnable = new javax.swing.JCheckBox();
		outputPolarityLabel = new javax.swing.JLabel();
		invertedPolarity = new javax.swing.JRadioButton();
		noninvertedPolarity = new javax.swing.JRadioButton();
		eventPolarityLabel = new javax.swing.JLabel();
		posInputLabel = new javax.swing.JLabel();
		negInputLabel = new javax.swing.JLabel();
		eventPolarity = new WideComboBox();
		posInput = new WideComboBox();
		negInput = new WideComboBox();
		cmpInterrupt = new javax.swing.JCheckBox();

		// Matte insets are top 0, left 1, bottom 1, right 1, giving a black line on every edge
		// except the top.
		settings.setBorder(BorderFactory.createMatteBorder(0, 1, 1, 1, new java.awt.Color(0, 0, 0)));
		// Caps the panel at 370 by 376 pixels even though its horizontal layout lets the trailing
		// gap stretch without limit.
		settings.setMaximumSize(new java.awt.Dimension(370, 376));

		cmpEnable.setText("Enable Comparator");
		cmpEnable.setBorder(null);
		cmpEnable.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				cmpEnableActionPerformed(evt);
			}
		});

		cmpOutputEnable.setText("Enable Comparator Output");
		cmpOutputEnable.setBorder(null);
		cmpOutputEnable.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				cmpOutputEnableActionPerformed(evt);
			}
		});

		outputPolarityLabel.setText("Output Polarity");

		outputPolarityButtonGroup.add(invertedPolarity);
		invertedPolarity.setText("Inverted");
		invertedPolarity.setBorder(null);
		invertedPolarity.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				invertedPolarityActionPerformed(evt);
			}
		});

		outputPolarityButtonGroup.add(noninvertedPolarity);
		noninvertedPolarity.setText("Non Inverted");
		noninvertedPolarity.setBorder(null);
		noninvertedPolarity.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				noninvertedPolarityActionPerformed(evt);
			}
		});

		eventPolarityLabel.setText("Event Polarity");

		posInputLabel.setText("Non-Inverting Input");

		negInputLabel.setText("Inverting Input");

		eventPolarity.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				eventPolarityActionPerformed(evt);
			}
		});

		posInput.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				posInputActionPerformed(evt);
			}
		});

		negInput.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				negInputActionPerformed(evt);
			}
		});

		javax.swing.GroupLayout settingsLayout = new javax.swing.GroupLayout(settings);
		settings.setLayout(settingsLayout);
		// Places a label column and a control column 10 pixels apart, with the two check boxes
		// below spanning the left edge. The combo boxes sit in a non-resizable parallel group with
		// maximum size Short.MAX_VALUE, which stretches all three to the width of the widest one.
		// The inverting input prefers 80 pixels.
		settingsLayout.setHorizontalGroup(
			settingsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
			.addGroup(settingsLayout.createSequentialGroup()
				.addContainerGap()
				.addGroup(settingsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
					.addGroup(settingsLayout.createSequentialGroup()
						.addGroup(settingsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
							.addComponent(outputPolarityLabel)
							.addComponent(eventPolarityLabel)
							.addComponent(posInputLabel)
							.addComponent(negInputLabel))
						.addGap(10, 10, 10)
						.addGroup(settingsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
							.addGroup(settingsLayout.createSequentialGroup()
								.addComponent(invertedPolarity)
								.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
								.addComponent(noninvertedPolarity))
							.addGroup(settingsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING, false)
								.addComponent(negInput, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.DEFAULT_SIZE, 80, Short.MAX_VALUE)
								.addComponent(posInput, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
								.addComponent(eventPolarity, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))))
					.addComponent(cmpEnable)
					.addComponent(cmpOutputEnable))
				.addContainerGap(286, Short.MAX_VALUE))
		);
		// Rows run top to bottom: enable, output enable, polarity, event polarity, then the two
		// inputs. BASELINE groups line up each label's text with its control's text.
		settingsLayout.setVerticalGroup(
			settingsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
			.addGroup(settingsLayout.createSequentialGroup()
				.addGap(10, 10, 10)
				.addComponent(cmpEnable)
				.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
				.addComponent(cmpOutputEnable)
				.addGap(6, 6, 6)
				.addGroup(settingsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
					.addComponent(outputPolarityLabel)
					.addComponent(invertedPolarity)
					.addComponent(noninvertedPolarity))
				.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
				.addGroup(settingsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
					.addComponent(eventPolarityLabel)
					.addComponent(eventPolarity, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
				.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
				.addGroup(settingsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
					.addComponent(posInput, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
					.addComponent(posInputLabel))
				.addGap(6, 6, 6)
				.addGroup(settingsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
					.addComponent(negInputLabel)
					.addComponent(negInput, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
				.addGap(10, 10, 10))
		);

		cmpInterrupt.setText("Enable Comparator Interrupt");
		cmpInterrupt.setBorder(null);
		cmpInterrupt.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				cmpInterruptActionPerformed(evt);
			}
		});

		// The outer layout stretches the settings panel to the full width and puts the interrupt
		// check box under it, with 10-pixel gaps above and below.
		javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getIt());
		getIt().setLayout(layout);
		layout.setHorizontalGroup(
			layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
			.addComponent(settings, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
			.addGroup(layout.createSequentialGroup()
				.addContainerGap()
				.addComponent(cmpInterrupt)
				.addContainerGap())
		);
		layout.setVerticalGroup(
			layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
			.addGroup(layout.createSequentialGroup()
				.addComponent(settings, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
				.addGap(10, 10, 10)
				.addComponent(cmpInterrupt)
				.addGap(10, 10, 10))
		);

	}

	/**
	 * Sends a fixed value rather than reading the button state. Clicking an already-selected radio
	 * button still fires ActionEvent, so the same value can be sent again.
	 */
	private void invertedPolarityActionPerformed(ActionEvent evt) {
		fireViewerEvent("setting", Cmp_controlv4DefaultMode.OUTPUT_POLARITY, Cmp_controlv4DefaultMode.CMP_CPOL_INV);
	}

	/**
	 * Maps the checked state to the same "enabled" and "disabled" strings that
	 * displayCurrentInitializerSettings accepts, so values round-trip between the view and the
	 * stored setting.
	 */
	private void cmpEnableActionPerformed(ActionEvent evt) {
		fireViewerEvent("setting", Cmp_controlv4DefaultMode.CMP_ENABLE,cmpEnable.isSelected() ? "enabled" : "disabled" );
	}

	private void cmpOutputEnableActionPerformed(ActionEvent evt) {
		fireViewerEvent("setting", Cmp_controlv4DefaultMode.CMP_OUTPUT_ENABLE,cmpOutputEnable.isSelected() ? "enabled" : "disabled" );
	}

	private void noninvertedPolarityActionPerformed(ActionEvent evt) {

		fireViewerEvent("setting", Cmp_controlv4DefaultMode.OUTPUT_POLARITY, Cmp_controlv4DefaultMode.CMP_CPOL_NINV);
	}

	private void cmpInterruptActionPerformed(ActionEvent evt) {

		// Uses this class's own INTERRUPT_CHANGED key, so whatever listens for viewer events must
		// recognize it separately from the Cmp_controlv4DefaultMode keys.
		fireViewerEvent("setting", INTERRUPT_CHANGED, cmpInterrupt.isSelected() ? "enabled" : "disabled");
	}

	private void eventPolarityActionPerformed(ActionEvent evt) {

		// Passes the selected item object unchanged, which is null when the model has no
		// selection. The same applies to the two input handlers.
		fireViewerEvent("setting", Cmp_controlv4DefaultMode.EVENT_POLARITY, eventPolarity.getSelectedItem());
	}

	private void posInputActionPerformed(ActionEvent evt) {

		fireViewerEvent("setting", Cmp_controlv4DefaultMode.POS_INPUT, posInput.getSelectedItem());
	}

	private void negInputActionPerformed(ActionEvent evt) {

		fireViewerEvent("setting", Cmp_controlv4DefaultMode.NEG_INPUT, negInput.getSelectedItem());
	}
}
