/*
 * Checks each of ue, uf, ug and uk against its own source file. A zzbz is filled with seeded
 * random longs, and the assignment lines of the class's file are replayed in file order on a map
 * of those values. The class's a method is then run once on the same state. The test passes only
 * if every field equals the replayed result.
 */
package com.google.android.gms.internal.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.Test;

/** One round of each of ue, uf, ug and uk on a zzbz state, against the steps written in its file. */
public class StepRoundTest {
    /**
     * Matches a field reference with an optional this. prefix and an a. or st. qualifier, and
     * captures the field name.
     */
    private static final String WORD = "(?:this\\.)?(?:a|st)\\.(\\w+)";
    /**
     * Groups are 1 target, 2 left operand, 3 operator, 4 optional ~, 5 right operand. For example,
     * st.x = st.y & (~st.z); replays as x = y & ~z.
     */
    private static final Pattern STEP =
            Pattern.compile(WORD + " = " + WORD + " ([&|^]) \\(?(~?)" + WORD + "\\)?;");

    @Test
    public void eachRoundDoesTheStepsOfItsFile() throws Exception {
        check("ue", ue::new);
        check("uf", uf::new);
        check("ug", ug::new);
        check("uk", uk::new);
    }

    private static void check(String name, Function<zzbz, tz> make) throws Exception {
        zzbz state = new zzbz();
        // Seeding from the name's hash gives each class its own starting values, the same on every
        // run.
        Random random = new Random(name.hashCode());
        for (Field field : zzbz.class.getDeclaredFields()) {
            // setLong here and getLong in words together require each declared field to be a long.
            field.setLong(state, random.nextLong());
        }
        Map<String, Long> expected = words(state);
        int steps = 0;
        for (String line : Files.readAllLines(Paths.get("src/main/java/com/google/android/gms/internal/ads/" + name + ".java"))) {
            Matcher m = STEP.matcher(line.trim());
            if (!m.matches()) {
                continue;
            }
            long left = expected.get(m.group(2));
            long right = m.group(4).isEmpty() ? expected.get(m.group(5)) : ~expected.get(m.group(5));
            char op = m.group(3).charAt(0);
            // Writing back into the map lets later lines read values from earlier steps, as the
            // real round does.
            expected.put(m.group(1), op == '&' ? left & right : op == '|' ? left | right : left ^ right);
            steps++;
        }
        // More than 900 matched lines guards against a pattern that matches nothing and lets the
        // comparison pass trivially.
        assertTrue(name + " has its steps", steps > 900);

        // Empty input and output arrays, so only the change to the state is compared.
        make.apply(state).a(new byte[0], new byte[0]);

        assertEquals(name, expected, words(state));
    }

    private static Map<String, Long> words(zzbz state) throws IllegalAccessException {
        Map<String, Long> words = new TreeMap<>();
        for (Field field : zzbz.class.getDeclaredFields()) {
            words.put(field.getName(), field.getLong(state));
        }
        return words;
    }
}
