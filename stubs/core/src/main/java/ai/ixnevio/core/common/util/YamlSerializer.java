// Stand-in for the vendor engine ai.ixnevio.core (not available here): only what the plugin calls.
package ai.ixnevio.core.common.util;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.Constructor;
import org.yaml.snakeyaml.error.YAMLException;
import org.yaml.snakeyaml.introspector.BeanAccess;
import org.yaml.snakeyaml.representer.Representer;

/** Writes engine objects to YAML field by field and reads them back (only engine classes may be named by tags). */
public class YamlSerializer {
    private Yaml yaml(Class<?> root) {
        LoaderOptions loaderOptions = new LoaderOptions();
        loaderOptions.setTagInspector(tag -> tag.getClassName().startsWith("ai.ixnevio.core.") || tag.getClassName().equals("java.util.TreeMap"));
        DumperOptions dumperOptions = new DumperOptions();
        dumperOptions.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        Representer representer = new Representer(dumperOptions);
        representer.getPropertyUtils().setSkipMissingProperties(true);
        Constructor constructor = new Constructor(root, loaderOptions);
        constructor.getPropertyUtils().setSkipMissingProperties(true);
        Yaml yaml = new Yaml(constructor, representer, dumperOptions, loaderOptions);
        yaml.setBeanAccess(BeanAccess.FIELD);
        return yaml;
    }

    public void serializeToFile(Object object, File file) throws IOException {
        try (Writer out = Files.newBufferedWriter(file.toPath(), StandardCharsets.UTF_8)) {
            yaml(object.getClass()).dump(object, out);
        }
    }

    /** The object in the file; null for an empty file, and for an unreadable one unless strict. */
    public <T> T deserializeFromFile(File file, Class<T> type, boolean strict) throws IOException {
        if (file == null || !file.isFile()) return null;
        try (Reader in = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
            return yaml(type).loadAs(in, type);
        } catch (YAMLException | ClassCastException e) {
            if (strict) throw new IOException("Could not read " + file, e);
            return null;
        }
    }
}
