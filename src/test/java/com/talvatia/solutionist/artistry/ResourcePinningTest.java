package com.talvatia.solutionist.artistry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** aapt's ids (target/aapt/R.txt) must be those of the app's own R class for every written resource. */
public class ResourcePinningTest {

    @Test
    public void everyWrittenResourceHasTheIdOfRJava() throws IOException, ReflectiveOperationException {
        List<String> wrong = new ArrayList<>();
        int checked = 0;
        for (String line : Files.readAllLines(Paths.get("target/aapt/R.txt"), StandardCharsets.UTF_8)) {
            String[] f = line.trim().split(" ");
            if (!f[0].equals("int") || f[1].equals("styleable")) {
                continue;
            }
            Class<?> type = Class.forName(R.class.getName() + "$" + f[1]);
            int aapt = Integer.decode(f[3]);
            try {
                int java = type.getField(f[2]).getInt(null);
                checked++;
                if (java != aapt) {
                    wrong.add(line);
                }
            } catch (NoSuchFieldException e) {
                // Reached only by name at run time: its id must not be one that R.java gives away.
                for (java.lang.reflect.Field other : type.getFields()) {
                    if (other.getInt(null) == aapt) {
                        wrong.add(line + " collides with " + other.getName());
                    }
                }
            }
        }
        assertTrue(checked > 0);
        assertEquals(new ArrayList<String>(), wrong);
    }
}
