/*
 * Drives the app from the command line as a single JUnit test. It launches a Device, then splits
 * the "steps" property into a verb and its argument text and hands each one to the matching Device
 * method. Every step, including the first launch, is followed by a report that saves a screenshot
 * and prints the screen. Reports are numbered 0 for the launch, then 1, 2, … in step order.
 */
package com.amazon.myhabit.host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The start command (see README): starts the app as Android does and then takes the steps of the
 * system property "steps", separated by ";":
 * link URI | start CLASS [KEY=VALUE | KEY:CLASS=VALUE...] | tap TEXT | type FIELD=TEXT | launch | scroll | back |
 * wait MINUTES | notification [TEXT] | push MESSAGE [LINK] | broadcast ACTION [KEY=VALUE...] | reboot | web [FIELD=VALUE&...].
 * After the launch and after each step it prints the screen and writes target/screens/NN.png.
 */
@RunWith(HostRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void run() throws Exception {
        Device device = new Device().launch();
        report(device, 0, "launch");
        String steps = System.getProperty("steps", "").trim();
        int n = 0;
        // An empty property runs no steps, so only the launch is reported. split drops trailing
        // empty pieces, but an empty step in the middle, as in "tap A;;back", gives the verb ""
        // and ends in the unknown-step error.
        for (String step : steps.isEmpty() ? new String[0] : steps.split(";")) {
            step = step.trim();
            // The verb is the first whitespace-separated word and rest is everything after it,
            // trimmed; "type email=a b" gives verb "type" and rest "email=a b".
            String verb = step.split("\\s+", 2)[0];
            String rest = step.substring(verb.length()).trim();
            if ("link".equals(verb)) {
                device.link(rest);
            } else if ("start".equals(verb)) {
                String[] words = rest.split("\\s+");
                Map<String, Serializable> extras = new LinkedHashMap<String, Serializable>();
                // words[0] is the class to start, and every later word must hold '=': without one,
                // indexOf returns -1 and substring throws. Since words are split on whitespace,
                // values cannot contain spaces. For example, "count:java.lang.Integer=3" puts key
                // "count" with an Integer built from "3".
                for (int i = 1; i < words.length; i++) {
                    String key = words[i].substring(0, words[i].indexOf('=')), value = words[i].substring(words[i].indexOf('=') + 1);
                    // KEY:CLASS=VALUE: an extra of that class, made from the text.
                    extras.put(key.split(":")[0], key.contains(":")
                            ? (Serializable) Class.forName(key.split(":")[1]).getConstructor(String.class).newInstance(value) : value);
                }
                device.start(words[0], extras);
            } else if ("tap".equals(verb)) {
                device.tap(rest);
            } else if ("scroll".equals(verb)) {
                device.scroll();
            } else if ("back".equals(verb)) {
                device.back();
            } else if ("wait".equals(verb)) {
                device.waitMinutes(Long.parseLong(rest));
            } else if ("web".equals(verb)) {
                device.web(rest.isEmpty() ? null : rest);
            } else if ("type".equals(verb)) {
                // The split is at the first '=', so the typed text may itself hold '='; "q=a=b"
                // types "a=b" into field "q".
                device.type(rest.substring(0, rest.indexOf('=')), rest.substring(rest.indexOf('=') + 1));
            } else if ("launch".equals(verb)) {
                device.launch();
            } else if ("notification".equals(verb)) {
                device.notification(rest.isEmpty() ? null : rest);
            } else if ("push".equals(verb)) {
                String link = rest.substring(rest.lastIndexOf(' ') + 1);
                boolean hasLink = link.contains("://");
                device.push(hasLink ? rest.substring(0, rest.length() - link.length()).trim() : rest, hasLink ? link : null);
            } else if ("reboot".equals(verb)) {
                device.reboot();
            } else if ("broadcast".equals(verb)) {
                String[] words = rest.split("\\s+");
                Map<String, String> extras = new LinkedHashMap<String, String>();
                for (int i = 1; i < words.length; i++) {
                    extras.put(words[i].substring(0, words[i].indexOf('=')), words[i].substring(words[i].indexOf('=') + 1));
                }
                device.broadcast(words[0], extras);
            } else {
                throw new IllegalArgumentException("Unknown step: " + step);
            }
            // The pre-increment makes the first step's report 01, so the launch alone keeps 00.
            report(device, ++n, step);
        }
    }

    private static void report(Device device, int n, String step) throws Exception {
        // %02d pads to two digits, so step 3 writes 03.png; from step 100 on, names have three
        // digits. The path is relative to the working directory.
        File png = new File("target/screens", String.format("%02d.png", n));
        device.screenshot(png);
        System.out.println("=== " + step + " (" + png + ")\n" + device.describe());
    }
}
