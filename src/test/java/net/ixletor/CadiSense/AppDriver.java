/*
 * Acts as the Android system for tests under Robolectric: it builds and runs each activity the app
 * starts, optionally its services, and tears down what finishes, keeping the activities in stack
 * with the foreground one last. Each action finds a view by its id name in the showing dialog or
 * screen, acts on it, then calls settle, which repeats step until the main looper, the started
 * queues and the app's HTTP thread stay quiet. screen descends into tab and group activities to
 * reach the one that shows; show and describe turn it and its dialogs into text.
 */
package net.ixletor.CadiSense;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlarmManager;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.Service;
import android.app.TabActivity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.TimePicker;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Plays the host (the Android system) for the app under Robolectric: launches the activities and
 * services that the app starts, finishes them, and lets a person or a test act on the screen that
 * shows by view id names ("txtUserId"), the way a user taps and types.
 */
public class AppDriver {
	/**
	 * Activity controllers, bottom first; the last is the top, and step removes finished ones.
	 */
	public final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
	/**
	 * Started intents that are not for this app's package or have no component; they never run,
	 * and result reads the last one to answer it.
	 */
	public final List<Intent> external = new ArrayList<>();
	/**
	 * One entry per host event, in order: start, external, service, stop, finish.
	 */
	public final List<String> log = new ArrayList<>();
	/**
	 * False by default: started services are then only logged, not created.
	 */
	public boolean startServices;
	/**
	 * One controller per service class name, reused when the service is started again and removed
	 * when it is stopped.
	 */
	public final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
	private int startId;
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * The dialog that choose or back last dealt with; dialog hides it even while ShadowDialog
	 * still reports it as the latest showing one.
	 */
	private Dialog handledDialog;

	public AppDriver() {
		// Registers MediaStoreStandIn for the MediaStore authority so the media content URIs that
		// result produces resolve for the app.
		Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
	}

	public AppDriver launch(Class<? extends Activity> cls) {
		return launch(new Intent(app, cls));
	}

	public AppDriver launch(Intent intent) {
		try {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			// setup takes the activity through create, start and resume before settle runs what it
			// triggered; an intent without a component throws NullPointerException here.
			stack.add(Robolectric.buildActivity(cls, intent).setup());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
		return settle();
	}

	/** Runs the main looper and background threads until nothing changes for a while. */
	public AppDriver settle() {
		// Caps the run at 20 s and stops once 600 ms pass with no change; with nothing to do,
		// about fifteen 40 ms passes run before the break.
		long end = System.currentTimeMillis() + 20000;
		long quietStart = System.currentTimeMillis();
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			// A live CSHttpClient thread counts as activity, so an answer that arrives later is
			// still handled before the action returns.
			if (step() || requestRunning()) {
				quietStart = System.currentTimeMillis();
			} else if (System.currentTimeMillis() - quietStart > 600) {
				break;
			}
			try {
				Thread.sleep(40);
			} catch (InterruptedException e) {
				break;
			}
		}
		return this;
	}

	/** True while the app's HTTP client (net.ixletor.HttpClient.CSHttpClient) has a request on its way. */
	private static boolean requestRunning() {
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t.getName().equals("CSHttpClient") && t.isAlive()) {
				return true;
			}
		}
		return false;
	}

	/** One host step: launch what was started, drop what finished. True when something changed. */
	private boolean step() {
		boolean changed = false;
		Intent next;
		// Drains the recorded activity starts: this package's are built and set up on top of
		// stack, all others only kept in external.
		while ((next = shadowOf(app).getNextStartedActivity()) != null) {
			ComponentName c = next.getComponent();
			if (c != null && c.getPackageName().equals(app.getPackageName())) {
				log.add("start " + c.getShortClassName());
				try {
					@SuppressWarnings("unchecked")
					Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(c.getClassName());
					stack.add(Robolectric.buildActivity(cls, next).setup());
				} catch (ClassNotFoundException e) {
					throw new IllegalStateException(e);
				}
			} else {
				log.add("external " + next);
				external.add(next);
			}
			changed = true;
		}
		while ((next = shadowOf(app).getNextStartedService()) != null) {
			log.add("service " + next.getComponent().getShortClassName());
			// With startServices, the first start creates the service, and every start, the first
			// included, runs startCommand with the next start id, 1 for the first.
			if (startServices) {
				String name = next.getComponent().getClassName();
				ServiceController<? extends Service> running = services.get(name);
				try {
					if (running == null) {
						@SuppressWarnings("unchecked")
						Class<? extends Service> cls = (Class<? extends Service>) Class.forName(name);
						running = Robolectric.buildService(cls, next).create();
						services.put(name, running);
					}
					running.withIntent(next).startCommand(0, ++startId);
				} catch (ClassNotFoundException e) {
					throw new IllegalStateException(e);
				}
			}
			changed = true;
		}
		while ((next = shadowOf(app).getNextStoppedService()) != null) {
			// Destroys the service only if this driver created it; a stop for one never run still
			// counts as a change.
			ServiceController<? extends Service> running = services.remove(next.getComponent().getClassName());
			if (running != null) {
				log.add("stop " + next.getComponent().getShortClassName());
				running.destroy();
			}
			changed = true;
		}
		// Walks from the top down so removing an entry leaves the unvisited indices valid.
		for (int i = stack.size() - 1; i >= 0; i--) {
			ActivityController<? extends Activity> c = stack.get(i);
			if (c.get().isFinishing()) {
				stack.remove(i);
				log.add("finish " + c.get().getClass().getSimpleName());
				c.pause().stop().destroy();
				// After removal, i equals the size only when the finished activity was the top;
				// the one now on top is restarted and resumed, as on returning to it.
				if (i == stack.size() && i > 0) {
					stack.get(i - 1).restart().resume();
				}
				changed = true;
			}
		}
		return changed;
	}

	/** The activity that shows: the top one, or the screen inside its tab and group. */
	public Activity screen() {
		// Descends while the activity is a group with a current child, so a TabActivity yields its
		// tab's activity and a NavigationGroupActivity the screen on its history top. An empty
		// stack throws.
		Activity a = stack.get(stack.size() - 1).get();
		while ((a instanceof ActivityGroup) && ((ActivityGroup) a).getLocalActivityManager().getCurrentActivity() != null) {
			a = ((ActivityGroup) a).getLocalActivityManager().getCurrentActivity();
		}
		return a;
	}

	public Dialog dialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		// A dialog counts only while it shows and is not already handled; otherwise the result is
		// null.
		return d != null && d.isShowing() && d != handledDialog ? d : null;
	}

	public View view(String idName) {
		Dialog d = dialog();
		// Resolves the id name in this package; 0 means no such name, and the dialog is then
		// skipped.
		int id = app.getResources().getIdentifier(idName, "id", app.getPackageName());
		View v = null;
		if (d != null && id != 0) {
			v = d.findViewById(id);
		}
		// Falls back from the screen to each parent, so views of the group and tab host are found
		// too.
		for (Activity a = screen(); v == null && a != null; a = a.getParent()) {
			v = a.findViewById(id);
		}
		if (v == null) {
			throw new IllegalArgumentException("no view " + idName + " on " + screen().getClass().getSimpleName());
		}
		return v;
	}

	public AppDriver tap(String idName) {
		view(idName).performClick();
		return settle();
	}

	/** Two quick taps on the view, as a finger gives them. */
	public AppDriver doubleTap(String idName) {
		View v = view(idName);
		long t = SystemClock.uptimeMillis();
		// Down/up pairs at 0/50 and 150/200 ms; each event's down time is times[i - i % 2], so the
		// second pair's down time is t + 150. Both pairs land at (10, 10).
		long[] times = {t, t + 50, t + 150, t + 200};
		for (int i = 0; i < times.length; i++) {
			MotionEvent e = MotionEvent.obtain(times[i - i % 2], times[i], i % 2 == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_UP, 10, 10, 0);
			v.dispatchTouchEvent(e);
			e.recycle();
		}
		return settle();
	}

	public AppDriver type(String idName, String text) {
		((TextView) view(idName)).setText(text);
		return settle();
	}

	public AppDriver check(String idName, boolean on) {
		CheckBox box = (CheckBox) view(idName);
		// Clicks only when the state differs, so the check listener runs as for a real toggle and
		// a box already in the wanted state is left alone.
		if (box.isChecked() != on) {
			box.performClick();
		}
		return settle();
	}

	public AppDriver item(String listId, int position, boolean longPress) {
		AdapterView<?> list = (AdapterView<?>) view(listId);
		// A fresh row from the adapter, not the one on screen; listeners that getView attaches
		// still work on it.
		View row = list.getAdapter().getView(position, null, list);
		if (longPress) {
			// Calls the long-click listener directly, so the list must have one; its return value
			// is ignored.
			list.getOnItemLongClickListener().onItemLongClick(list, row, position, list.getItemIdAtPosition(position));
		} else {
			list.performItemClick(row, position, list.getItemIdAtPosition(position));
		}
		return settle();
	}

	/** Row POS of the list LIST as its adapter shows it. */
	public View row(String listId, int position) {
		AdapterView<?> list = (AdapterView<?>) view(listId);
		return list.getAdapter().getView(position, null, list);
	}

	/**
	 * Taps the view ID inside row POS of the list LIST (a row's edit or delete icon). A row view
	 * that its adapter gave the row position as id (HomeListAdapter's imgInfo) is found by that.
	 */
	public AppDriver tapInRow(String listId, int position, String idName) {
		View row = row(listId, position);
		View v = row.findViewById(app.getResources().getIdentifier(idName, "id", app.getPackageName()));
		(v != null ? v : row.findViewById(position)).performClick();
		return settle();
	}

	/** Presses the button of the dialog that shows, or picks a menu item, by its text. */
	public AppDriver choose(String text) {
		Dialog d = dialog();
		if (d == null) {
			throw new IllegalStateException("no dialog on " + screen().getClass().getSimpleName());
		}
		// Item lists come first: an item matches only if String.valueOf gives exactly the text,
		// and the dialog is then marked handled.
		if (d instanceof android.app.AlertDialog && ((android.app.AlertDialog) d).getListView() != null) {
			ListView list = ((android.app.AlertDialog) d).getListView();
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				if (String.valueOf(list.getAdapter().getItem(i)).equals(text)) {
					shadowOf((android.app.AlertDialog) d).clickOnItem(i);
					handledDialog = d;
					return settle();
				}
			}
		}
		// Otherwise a clickable text such as a button matches, ignoring case; the dialog is marked
		// handled only if the click closed it, so one that stays open remains current.
		for (TextView t : texts(d.getWindow().getDecorView())) {
			if (t.getText().toString().equalsIgnoreCase(text) && t.isClickable()) {
				t.performClick();
				if (!d.isShowing()) {
					handledDialog = d;
				}
				return settle();
			}
		}
		throw new IllegalArgumentException("no choice " + text + " in " + describe(d));
	}

	/** A menu's dialog lists menu items, which ShadowAlertDialog.getItems cannot read. */
	/** Sets the date (and time) picker of the dialog that shows. */
	public AppDriver pickDate(int year, int month, int day) {
		Dialog d = dialog();
		// A DatePickerDialog is set directly; any other dialog must hold a DatePicker with id
		// date. Month is zero-based, and nothing settles until a button is chosen.
		if (d instanceof DatePickerDialog) {
			((DatePickerDialog) d).updateDate(year, month, day);
		} else {
			((DatePicker) d.findViewById(app.getResources().getIdentifier("date", "id", app.getPackageName()))).updateDate(year, month, day);
		}
		return this;
	}

	public AppDriver pickTime(int hour, int minute) {
		// Same split as pickDate for a TimePicker with id time; setHour and setMinute need API
		// level 23 or higher.
		if (dialog() instanceof android.app.TimePickerDialog) {
			((android.app.TimePickerDialog) dialog()).updateTime(hour, minute);
			return this;
		}
		TimePicker t = (TimePicker) dialog().findViewById(app.getResources().getIdentifier("time", "id", app.getPackageName()));
		t.setHour(hour);
		t.setMinute(minute);
		return this;
	}

	public AppDriver back() {
		// Back goes to the dialog first and marks the latest dialog handled; otherwise it goes to
		// the showing screen, not the host activity.
		if (dialog() != null) {
			dialog().onBackPressed();
			handledDialog = ShadowDialog.getLatestDialog();
		} else {
			screen().onBackPressed();
		}
		return settle();
	}

	public AppDriver tab(int index) {
		((TabActivity) stack.get(stack.size() - 1).get()).getTabHost().setCurrentTab(index);
		return settle();
	}

	/** Fires the next alarm that the app set, as the system does when its time comes. */
	public boolean fireAlarm() {
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		// Returns false, firing nothing, when no alarm is scheduled; otherwise one alarm fires per
		// call.
		ShadowAlarmManager.ScheduledAlarm next = alarms.peekNextScheduledAlarm();
		if (next == null) {
			return false;
		}
		alarms.fireAlarm(next);
		settle();
		return true;
	}

	/**
	 * Hands a result to the screen that started an outside activity (camera, gallery). As they do,
	 * the camera writes its picture where the screen asked (EXTRA_OUTPUT), and the gallery answers
	 * a picture given by path or file: URI with a MediaStore content: URI (see MediaStoreStandIn).
	 */
	public AppDriver result(int requestCode, int resultCode, Intent data) {
		// Only the latest external intent is looked at; on an OK result, a camera intent with
		// EXTRA_OUTPUT gets a picture written to that file.
		Intent asked = external.isEmpty() ? null : external.get(external.size() - 1);
		if (resultCode == Activity.RESULT_OK && asked != null && MediaStore.ACTION_IMAGE_CAPTURE.equals(asked.getAction())
				&& asked.getParcelableExtra(MediaStore.EXTRA_OUTPUT) != null) {
			MediaStoreStandIn.writePicture(new File(((Uri) asked.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		}
		Uri picked = data == null ? null : data.getData();
		// A bare or file: path is added to MediaStoreStandIn.paths and replaced by a media URI of
		// its 1-based index, so the first such path becomes .../media/1; content: URIs pass
		// unchanged.
		if (picked != null && (picked.getScheme() == null || picked.getScheme().equals("file"))) {
			MediaStoreStandIn.paths.add(picked.getPath());
			data = new Intent().setData(Uri.parse("content://media/external/images/media/" + MediaStoreStandIn.paths.size()));
		}
		Activity a = screen();
		try {
			// onActivityResult is protected, so it is called by reflection on the showing screen
			// itself, not through any group.
			java.lang.reflect.Method m = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
			m.setAccessible(true);
			m.invoke(a, requestCode, resultCode, data);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		return settle();
	}

	/** The screen as a person sees it: its activity, its visible texts, a dialog or toast over it. */
	public String show() {
		StringBuilder sb = new StringBuilder("== " + screen().getClass().getSimpleName() + "\n");
		List<View> views = new ArrayList<>();
		collect(screen().getWindow().getDecorView(), views);
		for (View v : views) {
			sb.append(line(v)).append('\n');
		}
		if (stack.get(stack.size() - 1).get() instanceof TabActivity) {
			TabHost host = ((TabActivity) stack.get(stack.size() - 1).get()).getTabHost();
			sb.append("-- tabs:");
			for (int i = 0; i < host.getTabWidget().getTabCount(); i++) {
				// A tab's label is its first visible text; the current tab is wrapped in brackets.
				String label = texts(host.getTabWidget().getChildTabViewAt(i)).get(0).getText().toString();
				sb.append(i == host.getCurrentTab() ? " [" + label + "]" : " " + label);
			}
			sb.append('\n');
		}
		Dialog d = dialog();
		if (d != null) {
			sb.append("-- dialog: ").append(describe(d)).append('\n');
		}
		CharSequence toast = ShadowToast.getTextOfLatestToast();
		if (toast != null) {
			sb.append("-- toast: ").append(toast).append('\n');
		}
		return sb.toString();
	}

	public String text(String idName) {
		return ((TextView) view(idName)).getText().toString();
	}

	private String line(View v) {
		String name = v.getId() > 0 ? idName(v) + ": " : "";
		// collect adds only TextViews and clickable images, so anything else reaching here is such
		// an image.
		if (!(v instanceof TextView)) {
			return "  " + name + "(image)";
		}
		String mark = v instanceof CheckBox ? (((CheckBox) v).isChecked() ? "[x] " : "[ ] ") : "";
		return "  " + name + mark + ((TextView) v).getText();
	}

	private String idName(View v) {
		try {
			return app.getResources().getResourceEntryName(v.getId());
		} catch (RuntimeException e) {
			return String.valueOf(v.getId());
		}
	}

	public String describe(Dialog d) {
		StringBuilder sb = new StringBuilder();
		if (d instanceof android.app.AlertDialog) {
			CharSequence title = shadowOf((android.app.AlertDialog) d).getTitle();
			CharSequence msg = shadowOf((android.app.AlertDialog) d).getMessage();
			// The message follows the title after " | ", so with no title the text starts with
			// that separator; list items follow in brackets.
			sb.append(title == null ? "" : title).append(msg == null ? "" : " | " + msg);
			ListView list = ((android.app.AlertDialog) d).getListView();
			for (int i = 0; list != null && i < list.getAdapter().getCount(); i++) {
				sb.append(" [").append(list.getAdapter().getItem(i)).append(']');
			}
		}
		for (TextView t : texts(d.getWindow().getDecorView())) {
			// Adds the other visible texts not already in the string, so the message is not
			// repeated; clickable ones, such as buttons, go in brackets.
			if (t.getText().length() > 0 && !sb.toString().contains(t.getText())) {
				sb.append(t.isClickable() ? " [" + t.getText() + "]" : " " + t.getText());
			}
		}
		return sb.toString();
	}

	private static List<TextView> texts(View root) {
		List<View> views = new ArrayList<>();
		collect(root, views);
		List<TextView> out = new ArrayList<>();
		for (View v : views) {
			if (v instanceof TextView) {
				out.add((TextView) v);
			}
		}
		return out;
	}

	/** The visible texts, and the images a person can press. */
	private static void collect(View v, List<View> out) {
		// Skips invisible and gone views along with their whole subtree.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		// TextView subclasses such as buttons and check boxes are kept; images are kept only when
		// clickable and with an id.
		if (v instanceof TextView || (v instanceof ImageView && v.getId() > 0 && v.isClickable())) {
			out.add(v);
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collect(g.getChildAt(i), out);
			}
		}
	}
}
