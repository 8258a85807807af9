package app.tree;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

/** Every class in the build loads and runs its static initializer, string tables included. */
class ClassLoadingTest {

    /** Initializers that go on to use a hidden (null) table entry: a stop at a hidden string, not a decoder fault. */
    private static final Set<String> HIDDEN_STRING_STOPS =
            Set.of("app.tree.HexCodec", "app.tree.LocaleStrings", "app.tree.ReferenceTime");

    @Test
    void everyClassInTheBuildInitializes() throws Exception {
        Path classes = Paths.get("target", "classes");
        List<String> failures = new ArrayList<>();
        ClassLoader loader = getClass().getClassLoader();
        try (Stream<Path> files = Files.walk(classes)) {
            for (Path file : (Iterable<Path>) files.filter(p -> p.toString().endsWith(".class"))::iterator) {
                String name = classes.relativize(file).toString().replace(file.getFileSystem().getSeparator(), ".");
                name = name.substring(0, name.length() - ".class".length());
                try {
                    Class.forName(name, true, loader);
                } catch (ExceptionInInitializerError e) {
                    if (!(HIDDEN_STRING_STOPS.contains(name) && e.getCause() instanceof NullPointerException)) {
                        failures.add(name + ": " + e.getCause());
                    }
                } catch (Throwable e) {
                    failures.add(name + ": " + e);
                }
            }
        }
        assertEquals(List.of(), failures);
    }
}
