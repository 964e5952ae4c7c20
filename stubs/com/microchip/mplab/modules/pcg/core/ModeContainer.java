// Stand-in for the host's core API: the page around a mode's own panel getIt(), with a header for the
// mode's initializers, and the viewer events the page sends to its listeners.
package com.microchip.mplab.modules.pcg.core;

import com.microchip.mplab.modules.pcg.core.elements.Initializer;
import com.microchip.mplab.modules.pcg.core.events.ViewerEvent;
import com.microchip.mplab.modules.pcg.core.events.ViewerEventListener;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class ModeContainer extends JPanel {
    private final JPanel it = new JPanel();
    private final JPanel header = new JPanel(new GridLayout(2, 1));
    private final JComboBox<String> initializerNames = new JComboBox<>();
    private final JTextField nameField = new JTextField(12);
    private final JTextField commentField = new JTextField(20);
    private final List<ViewerEventListener> listeners = new CopyOnWriteArrayList<>();
    private List<Initializer> initializers = new ArrayList<>();
    private boolean loading;

    public ModeContainer() {
        JButton add = new JButton("Add");
        JButton remove = new JButton("Remove");
        header.add(row(labelFor("Initializer", initializerNames), initializerNames, add, remove));
        header.add(row(labelFor("Name", nameField), nameField, labelFor("Comment", commentField), commentField));
        add.addActionListener(e -> fireViewerEvent("action", "addInitializer", null));
        remove.addActionListener(e -> fireViewerEvent("action", "removeInit", null));
        initializerNames.addActionListener(e -> {
            if (!loading && initializerNames.getSelectedIndex() >= 0) {
                fireViewerEvent("action", "initializerChanged", initializerNames.getSelectedIndex());
            }
        });
        nameField.addActionListener(e -> {
            fireViewerEvent("action", "initializerNameChanged", nameField.getText());
            setSelectedInitializer(initializerNames.getSelectedIndex());
        });
        commentField.addActionListener(e -> fireViewerEvent("action", "initializerComment", commentField.getText()));
    }

    private static JLabel labelFor(String text, JComponent component) {
        JLabel label = new JLabel(text);
        label.setLabelFor(component);
        return label;
    }

    private static JPanel row(JComponent... components) {
        JPanel row = new JPanel(new FlowLayout(FlowLayout.LEFT));
        for (JComponent component : components) {
            row.add(component);
        }
        return row;
    }

    /** The mode's own panel. */
    public JPanel getIt() {
        return it;
    }

    /** Places the initializer header above the mode's own panel. */
    public void relayout() {
        removeAll();
        setLayout(new BorderLayout());
        add(header, BorderLayout.NORTH);
        add(it, BorderLayout.CENTER);
        revalidate();
    }

    /** Keeps the model's list of initializers, which the header shows. */
    public void setInitializers(List<Initializer> initializers) {
        this.initializers = initializers;
    }

    /** Reloads the header from the initializers and selects one, firing no event. */
    public void setSelectedInitializer(int index) {
        loading = true;
        initializerNames.removeAllItems();
        for (Initializer initializer : initializers) {
            initializerNames.addItem(initializer.getName());
        }
        initializerNames.setSelectedIndex(index);
        nameField.setText(initializers.get(index).getName());
        commentField.setText(initializers.get(index).getComment());
        loading = false;
    }

    public void addViewerListener(ViewerEventListener listener) {
        listeners.add(listener);
    }

    public void removeViewerListener(ViewerEventListener listener) {
        listeners.remove(listener);
    }

    public void fireViewerEvent(String type, String property, Object value) {
        ViewerEvent event = new ViewerEvent(this, type, property, value);
        for (ViewerEventListener listener : listeners) {
            listener.viewerChanged(event);
        }
    }

    protected void cleanUp() {
        listeners.clear();
    }
}
