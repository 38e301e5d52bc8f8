package com.example.dell.goodmeet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * Starts the app under Robolectric (README: "Start the app") and takes commands from standard
 * input: show | tap KEY | type KEY TEXT | check KEY true/false | item LIST POS | back | wait MS | quit.
 * KEY is a view's id name or its text. Not part of the test run (no "Test" in its name).
 */
@RunWith(RobolectricTestRunner.class)
public class AppLaunch {

    @Test
    public void run() throws Exception {
        AppDriver app = new AppDriver().launch(System.getProperty("server", "127.0.0.1"));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        System.out.print(app.waitFor(300).show());
        String line;
        while ((line = in.readLine()) != null && !line.trim().equals("quit")) {
            String[] w = line.trim().split(" ", 3);
            try {
                switch (w[0]) {
                    case "tap": app.tap(w[1]); break;
                    case "type": app.type(w[1], w.length > 2 ? w[2] : ""); break;
                    case "check": app.check(w[1], Boolean.parseBoolean(w[2])); break;
                    case "item": app.item(w[1], Integer.parseInt(w[2])); break;
                    case "back": app.back(); break;
                    case "wait": app.waitFor(Long.parseLong(w[1])); break;
                    case "show": break;
                    default: System.out.println("? " + line); continue;
                }
                System.out.print(app.waitFor(200).show());
            } catch (Exception e) {
                System.out.println("! " + e);
            }
        }
    }
}
