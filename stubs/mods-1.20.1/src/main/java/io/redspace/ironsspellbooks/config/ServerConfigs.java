// Stand-in for Iron's Spells 'n Spellbooks 1.20.1 ServerConfigs: the server settings the callers read, with Iron's defaults.
package io.redspace.ironsspellbooks.config;

public class ServerConfigs {
    public static final ConfigValue<Integer> MAX_UPGRADES = new ConfigValue<>(3);

    public static final class ConfigValue<T> {
        private T value;

        ConfigValue(T value) {
            this.value = value;
        }

        public T get() {
            return value;
        }

        public void set(T value) {
            this.value = value;
        }
    }
}
