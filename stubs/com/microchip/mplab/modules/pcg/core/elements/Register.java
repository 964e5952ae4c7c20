// Stand-in for the host's core API: a register and its fields.
package com.microchip.mplab.modules.pcg.core.elements;

import java.util.ArrayList;
import java.util.List;

public class Register {
    private final String name;
    private final List<Setting> settings = new ArrayList<>();

    public Register(String name, Setting... settings) {
        this.name = name;
        this.settings.addAll(List.of(settings));
    }

    /** A fresh copy with every setting at its default: each initializer holds its own. */
    public Register getRegisterInterface() {
        Register copy = new Register(name);
        for (Setting setting : settings) {
            copy.settings.add(setting.copy());
        }
        return copy;
    }

    public String getName() {
        return name;
    }

    public List<Setting> getSettings() {
        return settings;
    }

    public int getValue() {
        int value = 0;
        for (Setting setting : settings) {
            value |= setting.getRegisterBits();
        }
        return value;
    }

    /** The first setting of that name, or of that alias, in the registers; null where none has it. */
    static Setting findSetting(Iterable<Register> registers, String key, boolean byAlias) {
        for (Register register : registers) {
            for (Setting setting : register.settings) {
                if (key.equals(byAlias ? setting.getAlias() : setting.getName())) {
                    return setting;
                }
            }
        }
        return null;
    }

    /** The value as the templates write it, e.g. 0x8000. */
    public String getHexValue() {
        return String.format("0x%04X", getValue());
    }
}
