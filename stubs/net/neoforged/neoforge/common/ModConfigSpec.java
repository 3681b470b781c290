// Stand-in for NeoForge's ModConfigSpec: typed values with defaults and ranges, kept in memory, loaded from and saved to a simple TOML file.
package net.neoforged.neoforge.common;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;

import org.apache.commons.lang3.tuple.Pair;

public class ModConfigSpec {
    private final List<ConfigValue<?>> values;
    private final Map<List<String>, List<String>> sectionComments;
    private Path file;

    private ModConfigSpec(List<ConfigValue<?>> values, Map<List<String>, List<String>> sectionComments) {
        this.values = values;
        this.sectionComments = sectionComments;
    }

    /** Writes the current values to the file this spec was loaded from. */
    public void save() {
        if (file == null) {
            throw new IllegalStateException("Cannot save config value without assigned Config object present");
        }
        write();
    }

    /** Called by ConfigTracker: reads the file (missing, malformed or out-of-range entries take their defaults) and writes it back when it had to be corrected. */
    public void acceptConfig(Path file) {
        this.file = file;
        Map<String, Object> read = new HashMap<>();
        boolean exists = Files.exists(file);
        if (exists) {
            try {
                read = parse(Files.readAllLines(file, StandardCharsets.UTF_8));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        boolean corrected = !exists;
        for (ConfigValue<?> value : values) {
            corrected |= !value.load(read.get(String.join(".", value.path)));
        }
        if (corrected) {
            write();
        }
    }

    private void write() {
        StringBuilder out = new StringBuilder();
        List<String> section = List.of();
        for (ConfigValue<?> value : values) {
            List<String> parent = value.path.subList(0, value.path.size() - 1);
            if (!parent.equals(section)) {
                section = parent;
                out.append(out.length() > 0 ? "\n" : "");
                for (String line : sectionComments.getOrDefault(parent, List.of())) {
                    out.append('#').append(line).append('\n');
                }
                out.append('[').append(String.join(".", parent)).append("]\n");
            }
            String indent = parent.isEmpty() ? "" : "\t";
            for (String line : value.comment) {
                out.append(indent).append('#').append(line).append('\n');
            }
            if (value.min != null) {
                out.append(indent).append("#Range: ").append(value.min).append(" ~ ").append(value.max).append('\n');
            }
            out.append(indent).append(value.path.get(value.path.size() - 1)).append(" = ")
                    .append(format(value.value)).append('\n');
        }
        try {
            if (file.getParent() != null) {
                Files.createDirectories(file.getParent());
            }
            Files.writeString(file, out.toString(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static String format(Object v) {
        if (v instanceof String s) {
            return '"' + s.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
        }
        return String.valueOf(v);
    }

    /** Reads "[a.b]" tables and "key = value" lines (booleans, numbers, quoted strings) into dotted keys. */
    private static Map<String, Object> parse(List<String> lines) {
        Map<String, Object> result = new HashMap<>();
        String table = "";
        for (String raw : lines) {
            String line = raw.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            if (line.startsWith("[") && line.endsWith("]")) {
                table = line.substring(1, line.length() - 1).trim();
                continue;
            }
            int eq = line.indexOf('=');
            // A line without '=' is skipped here rather than rejected as invalid TOML.
            if (eq < 0) continue;
            String key = line.substring(0, eq).trim();
            Object value = parseValue(line.substring(eq + 1).trim());
            if (value != null) {
                // A key given twice keeps its last value here, though TOML does not allow a key to
                // be defined twice.
                result.put(table.isEmpty() ? key : table + "." + key, value);
            }
        }
        return result;
    }

    /**
     * Only basic double-quoted strings, booleans and decimal numbers are read here; TOML's
     * single-quoted literal strings, arrays, inline tables, 0x/0o/0b integers, inf and nan all
     * come back null, so their keys take their defaults.
     */
    private static Object parseValue(String text) {
        if (text.startsWith("\"")) {
            StringBuilder s = new StringBuilder();
            for (int i = 1; i < text.length(); i++) {
                char c = text.charAt(i);
                if (c == '\\' && i + 1 < text.length()) {
                    s.append(text.charAt(++i));
                } else if (c == '"') {
                    return s.toString();
                } else {
                    s.append(c);
                }
            }
            return null;
        }
        int hash = text.indexOf('#');
        if (hash >= 0) text = text.substring(0, hash).trim();
        if (text.equals("true") || text.equals("false")) return Boolean.parseBoolean(text);
        String number = text.replace("_", "");
        try {
            if (number.matches("[+-]?\\d+")) return Long.parseLong(number);
            return Double.parseDouble(number);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public static class Builder {
        private final List<String> currentPath = new ArrayList<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private final Map<List<String>, List<String>> sectionComments = new LinkedHashMap<>();
        private final List<String> comment = new ArrayList<>();

        public Builder comment(String... lines) {
            comment.addAll(List.of(lines));
            return this;
        }

        public Builder push(String path) {
            currentPath.addAll(List.of(path.split("\\.")));
            if (!comment.isEmpty()) {
                sectionComments.put(List.copyOf(currentPath), List.copyOf(comment));
                comment.clear();
            }
            return this;
        }

        public Builder pop() {
            if (currentPath.isEmpty()) {
                throw new IllegalArgumentException("Attempted to pop too many paths");
            }
            currentPath.remove(currentPath.size() - 1);
            return this;
        }

        public BooleanValue define(String path, boolean defaultValue) {
            return add(new BooleanValue(), path, defaultValue, null, null);
        }

        public <T> ConfigValue<T> define(String path, T defaultValue) {
            return add(new ConfigValue<>(), path, defaultValue, null, null);
        }

        public IntValue defineInRange(String path, int defaultValue, int min, int max) {
            return add(new IntValue(), path, defaultValue, min, max);
        }

        public DoubleValue defineInRange(String path, double defaultValue, double min, double max) {
            return add(new DoubleValue(), path, defaultValue, min, max);
        }

        private <T, V extends ConfigValue<T>> V add(V value, String path, T defaultValue, T min, T max) {
            List<String> full = new ArrayList<>(currentPath);
            full.addAll(List.of(path.split("\\.")));
            value.path = List.copyOf(full);
            value.defaultValue = defaultValue;
            value.value = defaultValue;
            value.min = min;
            value.max = max;
            value.comment = List.copyOf(comment);
            comment.clear();
            values.add(value);
            return value;
        }

        public <T> Pair<T, ModConfigSpec> configure(Function<Builder, T> consumer) {
            T o = consumer.apply(this);
            return Pair.of(o, build());
        }

        public ModConfigSpec build() {
            ModConfigSpec spec = new ModConfigSpec(List.copyOf(values), sectionComments);
            for (ConfigValue<?> value : values) {
                value.spec = spec;
            }
            return spec;
        }
    }

    public static class ConfigValue<T> implements Supplier<T> {
        ModConfigSpec spec;
        List<String> path;
        List<String> comment;
        T defaultValue;
        T min;
        T max;
        T value;

        ConfigValue() {
        }

        @Override
        public T get() {
            if (spec == null || spec.file == null) {
                throw new IllegalStateException("Cannot get config value before config is loaded.");
            }
            return value;
        }

        /** Stores the value in memory (save() writes it); numbers outside the defined range are clamped to it. */
        @SuppressWarnings({"unchecked", "rawtypes"})
        public void set(T value) {
            if (spec == null || spec.file == null) {
                throw new IllegalStateException("Cannot set config value before config is loaded.");
            }
            if (min != null && ((Comparable) value).compareTo(min) < 0) value = min;
            if (max != null && ((Comparable) value).compareTo(max) > 0) value = max;
            this.value = value;
        }

        /** Takes a value read from the file; false (and the default) when it is missing, of another type or out of range. */
        @SuppressWarnings({"unchecked", "rawtypes"})
        boolean load(Object read) {
            Object converted = null;
            if (defaultValue instanceof Integer && read instanceof Long l
                    && l >= Integer.MIN_VALUE && l <= Integer.MAX_VALUE) {
                converted = l.intValue();
            } else if (defaultValue instanceof Double && read instanceof Number n) {
                converted = n.doubleValue();
            } else if (read != null && defaultValue.getClass().isInstance(read)) {
                converted = read;
            }
            boolean valid = converted != null
                    && (min == null || ((Comparable) converted).compareTo(min) >= 0)
                    && (max == null || ((Comparable) converted).compareTo(max) <= 0);
            value = valid ? (T) converted : defaultValue;
            return valid;
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
    }

    public static class IntValue extends ConfigValue<Integer> {
    }

    public static class DoubleValue extends ConfigValue<Double> {
    }
}
