package net.ixletor.CadiSense;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.InputStreamReader;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * Starts the app in its host, Robolectric, as the README's start command: launches SplashScreen,
 * brings up each activity that the app starts, and prints the screen that shows. Then reads
 * commands from standard input, one a line, and prints the screen after each:
 *   tap ID | double ID | type ID TEXT | check ID on|off | item LIST POS | long LIST POS
 *   rowtap LIST POS ID | choose TEXT
 *   date YEAR MONTH(0-11) DAY | time HOUR MINUTE | back | tab N | alarm
 *   result REQUEST RESULT [URI] | wait | show | quit
 * With -Dapp.input=FILE the commands come from that file instead.
 * Not a test: surefire does not pick it up (its name does not end in Test).
 */
@RunWith(AppTestRunner.class)
public class AppHost {
	@Test
	public void run() throws Exception {
		AppDriver app = new AppDriver();
		app.startServices = true;
		app.launch(SplashScreen.class);
		print(app);
		String input = System.getProperty("app.input", "");
		BufferedReader in = new BufferedReader(input.isEmpty() ? new InputStreamReader(System.in) : new FileReader(input));
		String line;
		while ((line = in.readLine()) != null) {
			System.out.println("$ " + line);
			String[] w = line.trim().split("\\s+", 3);
			if (w[0].isEmpty() || w[0].startsWith("#")) {
				continue;
			}
			try {
				switch (w[0]) {
				case "tap": app.tap(w[1]); break;
				case "double": app.doubleTap(w[1]); break;
				case "type": app.type(w[1], w.length > 2 ? w[2] : ""); break;
				case "check": app.check(w[1], w[2].equals("on")); break;
				case "item": app.item(w[1], Integer.parseInt(w[2]), false); break;
				case "long": app.item(w[1], Integer.parseInt(w[2]), true); break;
				case "rowtap": {
					String[] r = line.trim().split("\\s+");
					app.tapInRow(r[1], Integer.parseInt(r[2]), r[3]);
					break;
				}
				case "choose": app.choose(line.trim().substring(7)); break;
				case "date": {
					String[] d = line.trim().split("\\s+");
					app.pickDate(Integer.parseInt(d[1]), Integer.parseInt(d[2]), Integer.parseInt(d[3]));
					break;
				}
				case "time": app.pickTime(Integer.parseInt(w[1]), Integer.parseInt(w[2])); break;
				case "back": app.back(); break;
				case "tab": app.tab(Integer.parseInt(w[1])); break;
				case "alarm": System.out.println(app.fireAlarm() ? "alarm fired" : "no alarm set"); break;
				case "result": {
					String[] r = line.trim().split("\\s+");
					app.result(Integer.parseInt(r[1]), Integer.parseInt(r[2]),
							r.length > 3 ? new Intent().setData(Uri.parse(r[3])) : null);
					break;
				}
				case "wait": Thread.sleep(3000); app.settle(); break;
				case "show": break;
				case "quit": return;
				default: System.out.println("unknown command: " + w[0]); continue;
				}
			} catch (RuntimeException e) {
				System.out.println("! " + e);
			}
			print(app);
		}
	}

	private static void print(AppDriver app) {
		for (String s : app.log) {
			System.out.println("> " + s);
		}
		app.log.clear();
		if (app.stack.isEmpty()) {
			System.out.println("== (no screen: the app has closed)");
			return;
		}
		Activity a = app.screen();
		System.out.print(a == null ? "" : app.show());
		System.out.flush();
	}
}
