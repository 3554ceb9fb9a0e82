package net.ixletor.CadiSense;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app in its host, Robolectric, as the README's start command: launches SplashScreen,
 * brings up each activity that the app starts, and prints the screen that shows. Then reads
 * commands from standard input, one a line, and prints the screen after each:
 *   tap ID | double ID | type ID TEXT | check ID on|off | item LIST POS | long LIST POS
 *   rowtap LIST POS ID | choose TEXT
 *   date YEAR MONTH(0-11) DAY | time HOUR MINUTE | back | tab N | alarm
 *   result REQUEST RESULT [URI] | shot FILE | wait | show | quit
 * double on a layout taps the view in it at its top left (the chart's plot in scroll_layout).
 * With -Dapp.input=FILE the commands come from that file instead.
 * Draws in Robolectric's native graphics mode, so that shot saves the screen as a person sees it.
 * Not a test: surefire does not pick it up (its name does not end in Test).
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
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
				case "shot": shot(app, w[1]); System.out.println("> saved " + w[1]); break;
				case "wait": Thread.sleep(3000); app.settle(); break;
				case "show": break;
				case "quit": return;
				default: System.out.println("unknown command: " + w[0]); continue;
				}
			} catch (RuntimeException | IOException e) {
				System.out.println("! " + e);
			}
			print(app);
		}
	}

	/** Saves the screen that shows, with a dialog over it where one shows, as a PNG. */
	private static void shot(AppDriver app, String file) throws IOException {
		View screen = app.stack.get(app.stack.size() - 1).get().getWindow().getDecorView();
		Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(picture);
		screen.draw(canvas);
		Dialog d = app.dialog();
		if (d != null) {
			View top = d.getWindow().getDecorView();
			canvas.drawColor(0x99000000);
			canvas.translate((screen.getWidth() - top.getWidth()) / 2f, (screen.getHeight() - top.getHeight()) / 2f);
			top.draw(canvas);
		}
		try (FileOutputStream out = new FileOutputStream(file)) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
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
