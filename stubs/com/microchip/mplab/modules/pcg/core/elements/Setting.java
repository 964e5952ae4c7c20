// Stand-in for the host's core API: one register field. An option's value is its index; the first
// option is the default.
package com.microchip.mplab.modules.pcg.core.elements;

import java.util.List;

public class Setting {
    private final String name;
    private final String alias;
    private final int bitPosition;
    private final List<String> options;
    private int value;

    public Setting(String name, String alias, int bitPosition, String... options) {
        this.name = name;
        this.alias = alias;
        this.bitPosition = bitPosition;
        this.options = List.of(options);
    }

    /** A copy of this field at its default option. */
    public Setting copy() {
        return new Setting(name, alias, bitPosition, options.toArray(new String[0]));
    }

    public String getName() {
        return name;
    }

    public String getAlias() {
        return alias;
    }

    public List<String> getOptions() {
        return options;
    }

    public String getOption() {
        return options.get(value);
    }

    public void setOption(String option) {
        int index = options.indexOf(option);
        if (index < 0) {
            throw new IllegalArgumentException(name + " has no option " + option);
        }
        value = index;
    }

    /** The chosen option's index at this field's place in its register. */
    public int getRegisterBits() {
        return value << bitPosition;
    }
}
