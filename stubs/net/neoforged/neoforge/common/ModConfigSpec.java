// Stand-in for NeoForge: the host cannot be had here.
package net.neoforged.neoforge.common;

import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import com.electronwill.nightconfig.toml.TomlFormat;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** A config's options, read from its TOML file when the host loads it. */
public class ModConfigSpec {

    private final List<BooleanValue> values;
    private final Map<String, String> comments;

    private ModConfigSpec(List<BooleanValue> values, Map<String, String> comments) {
        this.values = values;
        this.comments = comments;
    }

    /** Reads the file; writes it with the defaults and their comments where it lacks an option. */
    public void load(Path file) throws IOException {
        Files.createDirectories(file.getParent());
        try (CommentedFileConfig config = CommentedFileConfig.builder(file, TomlFormat.instance()).sync().build()) {
            config.load();
            boolean changed = false;
            for (BooleanValue value : values) {
                if (!(config.get(value.path) instanceof Boolean)) {
                    config.set(value.path, value.defaultValue);
                    changed = true;
                }
                value.value = config.get(value.path);
            }
            if (changed) {
                comments.forEach(config::setComment);
                config.save();
            }
        }
    }

    /** Collects options and the comments above them, under the sections pushed so far. */
    public static class Builder {

        private final List<String> path = new ArrayList<>();
        private final List<BooleanValue> values = new ArrayList<>();
        private final Map<String, String> comments = new LinkedHashMap<>();
        private String comment;

        public Builder comment(String... lines) {
            comment = String.join("\n", lines);
            return this;
        }

        public Builder push(String section) {
            path.add(section);
            takeComment(String.join(".", path));
            return this;
        }

        public Builder pop() {
            path.remove(path.size() - 1);
            return this;
        }

        /**
         * Only true/false options can be defined in this stub, unlike NeoForge, whose builder also
         * defines numbers checked against a range, enums, strings and lists.
         */
        public BooleanValue define(String name, boolean defaultValue) {
            String key = path.isEmpty() ? name : String.join(".", path) + "." + name;
            takeComment(key);
            BooleanValue value = new BooleanValue(key, defaultValue);
            values.add(value);
            return value;
        }

        public ModConfigSpec build() {
            return new ModConfigSpec(values, comments);
        }

        private void takeComment(String key) {
            if (comment != null) comments.put(key, comment);
            comment = null;
        }
    }

    /** A true/false option; readable once its config has loaded. */
    public static class BooleanValue {

        private final String path;
        private final boolean defaultValue;
        private Boolean value;

        private BooleanValue(String path, boolean defaultValue) {
            this.path = path;
            this.defaultValue = defaultValue;
        }

        public Boolean get() {
            if (value == null) throw new IllegalStateException("Cannot get config value before config is loaded");
            return value;
        }
    }
}
