/*
 * Plays the Unity side against MainActivity. Each line of the calls file that is not blank and not
 * a comment is split into words by ARG. The first word picks a public instance method by name and
 * argument count, and the rest are converted to that method's parameter types. After each call the
 * main looper is idled and new log lines tagged Unity or SDKAgent are printed, using the printed
 * cursor. An optional wait at the end keeps the looper going so delayed posts still run.
 */
package com.brimemex.lhrg;

import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The Unity game's part, and no more: launches MainActivity, then makes each call of the calls file
 * (-Dcalls=FILE, default examples/calls.txt) by name, as AndroidJavaObject.Call does. One call a
 * line: the method's name, then its arguments ("quoted" when they hold spaces); # starts a comment.
 * What each call returns and every message sent to the game (tag Unity) and to the channel SDK
 * (tag SDKAgent) is printed. -Dgame.wait=MS keeps the main looper running that long at the end.
 *
 * Run: mvn -B test -Dtest=GameHost [-Dcalls=FILE] [-Dgame.wait=MS]
 */
@RunWith(RobolectricTestRunner.class)
public class GameHost {
    /**
     * Group 1 is a double-quoted run without its quotes and group 2 is a run of non-space
     * characters: `buy "gold pack" 3` gives the words buy, gold pack and 3. A quote cannot be
     * escaped, so no argument can contain one.
     */
    private static final Pattern ARG = Pattern.compile("\"([^\"]*)\"|(\\S+)");

    private int printed = 0;

    @Test
    public void play() throws Exception {
        // A device has a system brightness setting; Robolectric starts without one.
        Settings.System.putInt(RuntimeEnvironment.getApplication().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 204);
        // setup() takes the activity through create, start and resume before the first call.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        printMessages();
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls", "examples/calls.txt")), StandardCharsets.UTF_8)) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            List<String> words = new ArrayList<>();
            Matcher m = ARG.matcher(line);
            while (m.find()) words.add(m.group(1) != null ? m.group(1) : m.group(2));
            // words always has a first element here, since the trimmed line holds at least one
            // non-space character.
            call(activity, words.get(0), words.subList(1, words.size()));
            ShadowLooper.idleMainLooper();
            printMessages();
        }
        // Long.getLong returns the default 0 when game.wait is absent or not a number, and the
        // loop below is then skipped.
        long end = System.currentTimeMillis() + Long.getLong("game.wait", 0);
        while (System.currentTimeMillis() < end) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
            printMessages();
        }
    }

    private void call(MainActivity activity, String name, List<String> args) throws Exception {
        System.out.println("> " + name + args);
        // getMethods also lists inherited public methods and has no fixed order, so among
        // overloads with the same argument count the one chosen is not fixed.
        for (Method method : MainActivity.class.getMethods()) {
            if (!method.getName().equals(name) || method.getParameterCount() != args.size()
                    || Modifier.isStatic(method.getModifiers())) continue;
            Class<?>[] types = method.getParameterTypes();
            Object[] values = new Object[types.length];
            // A malformed number throws NumberFormatException out of call and ends the test,
            // unlike exceptions thrown by the method itself.
            for (int i = 0; i < types.length; i++) values[i] = convert(args.get(i), types[i]);
            try {
                Object result = method.invoke(activity, values);
                if (method.getReturnType() != void.class) System.out.println("  returns " + result);
            } catch (java.lang.reflect.InvocationTargetException e) {
                // An exception thrown by the called method is only printed, and the run goes on
                // with the next line.
                System.out.println("  throws " + e.getCause());
            }
            return;
        }
        System.out.println("  no public method " + name + " with " + args.size() + " arguments");
    }

    /**
     * Only primitive int, long, float, double and boolean are parsed; every other type gets the
     * raw String, so invoke rejects a parameter such as Integer. parseBoolean gives false for
     * anything but "true" in any case.
     */
    private static Object convert(String value, Class<?> type) {
        if (type == int.class) return Integer.parseInt(value);
        if (type == long.class) return Long.parseLong(value);
        if (type == float.class) return Float.parseFloat(value);
        if (type == double.class) return Double.parseDouble(value);
        if (type == boolean.class) return Boolean.parseBoolean(value);
        return value;
    }

    private void printMessages() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        // The same cursor idea as in CrashSdkExample: each log entry is looked at once across
        // calls.
        for (; printed < logs.size(); printed++) {
            ShadowLog.LogItem item = logs.get(printed);
            if (item.tag.equals("Unity") || item.tag.equals("SDKAgent")) System.out.println("  " + item.tag + ": " + item.msg);
        }
    }
}
