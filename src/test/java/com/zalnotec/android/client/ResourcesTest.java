/*
 * Collects every R.type.name reference from the Java sources under src/main/java and checks each
 * one against the resources Robolectric loads. For each reference, the id stored in the generated
 * R field must map back to the same type and entry name. The source path is relative, so the test
 * has to run from the module's folder.
 */
package com.zalnotec.android.client;

import static org.junit.Assert.assertEquals;

import android.content.res.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

    @Test
    public void everyResourceTheCodeUsesResolvesToItsName() throws Exception {
        TreeSet<String> used = new TreeSet<String>();
        // The lookbehind skips an R that follows a word character or a dot, so android.R.string.ok
        // is not collected. For example, R.string.app_name gives group 1 "string" and group 2
        // "app_name".
        Pattern reference = Pattern.compile("(?<![\\w.])R\\.(\\w+)\\.(\\w+)");
        try (Stream<Path> files = Files.walk(Paths.get("src/main/java"))) {
            for (Path file : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".java")
                    && !f.getFileName().toString().equals("R.java"))::iterator) {
                Matcher matcher = reference.matcher(new String(Files.readAllBytes(file), "UTF-8"));
                while (matcher.find()) used.add(matcher.group(1) + "." + matcher.group(2));
            }
        }

        Resources resources = Seed.context().getResources();
        for (String entry : used) {
            String[] parts = entry.split("\\.");
            // Reads the static field of the nested class, for example R$string.app_name. A field
            // missing from R throws and fails the test.
            int id = Class.forName(R.class.getName() + "$" + parts[0]).getField(parts[1]).getInt(null);
            // The entry is the failure message, so a failing assertion shows which reference did
            // not resolve.
            assertEquals(entry, parts[0] + "." + parts[1],
                    resources.getResourceTypeName(id) + "." + resources.getResourceEntryName(id));
        }
    }
}
