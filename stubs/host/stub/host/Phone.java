// Stands in for the phone that hosts the app under Robolectric: it grants what installing the manifest grants, has an
// IMEI and its SD card mounted, launches the launcher intent, starts each activity the app asks for and keeps the back stack, opens the current
// tab's content (Robolectric's TabHost starts none), creates the bound service (and ends its poll loops at the end), runs
// the main looper until the app settles, and reads the screen.
package stub.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.app.TabActivity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import so.talktalk.android.softclient.talktalk.service.UpdateService;

public class Phone {

	public final Application app = RuntimeEnvironment.getApplication();
	/** The phone's IMEI. */
	public static final String IMEI = "860000000000001";
	/** The activity on top (the last one when all have finished), and the content of its current tab when it is a TabActivity. */
	public Activity top, tab;
	/** Intents the app started that no activity of its own answers (the installer, the camera, ...). */
	public final List<Intent> external = new ArrayList<Intent>();
	/** Every activity the phone has started, oldest first. */
	public final List<Activity> opened = new ArrayList<Activity>();
	/** When true, a bind to a service creates it, as Android does. */
	public boolean services;
	public ServiceController<? extends Service> service;
	/** The process the polling service runs in. */
	public static final int SERVICE_PID = 4242;
	private boolean serviceKilled;
	/** The back stack: the activities still open, the top one last. */
	private final List<Screen> stack = new ArrayList<Screen>();

	/** An open activity, with the tab contents it has shown and whether it is resumed. */
	private class Screen {
		final ActivityController<? extends Activity> c;
		final Map<String, ActivityController<? extends Activity>> tabs = new LinkedHashMap<String, ActivityController<? extends Activity>>();
		String tabTag;
		boolean resumed = true;

		Screen(Intent intent) {
			c = build(intent).setup();
			opened.add(c.get());
		}

		void pause() {
			if (resumed) {
				c.pause();
				if (tabTag != null)
					tabs.get(tabTag).pause();
			}
			resumed = false;
		}

		void resume() {
			if (!resumed) {
				c.resume();
				if (tabTag != null)
					tabs.get(tabTag).resume();
			}
			resumed = true;
		}

		void close() {
			pause();
			for (ActivityController<? extends Activity> t : tabs.values())
				t.destroy();
			c.destroy();
		}
	}

	public Phone() throws PackageManager.NameNotFoundException {
		PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
		shadowOf(app).grantPermissions(info.requestedPermissions);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId(IMEI);
	}

	/** Taps the app's icon. */
	public Activity launch() {
		return start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
	}

	/** Starts the app's process afresh on this intent. */
	public Activity start(Intent intent) {
		stack.clear();
		push(intent);
		return settle();
	}

	/** Opens an activity over the current one, which pauses, as Android does. */
	private void push(Intent intent) {
		if (!stack.isEmpty())
			stack.get(stack.size() - 1).pause();
		stack.add(new Screen(intent));
		show();
	}

	private void show() {
		Screen s = stack.get(stack.size() - 1);
		top = s.c.get();
		tab = s.tabTag == null ? null : s.tabs.get(s.tabTag).get();
	}

	/** Runs the main looper and follows the app until nothing changes for a while; returns the top activity. */
	public Activity settle() {
		long quietSince = System.currentTimeMillis(), end = quietSince + 15000;
		while (System.currentTimeMillis() < end && System.currentTimeMillis() - quietSince < 400) {
			if (step())
				quietSince = System.currentTimeMillis();
			else
				sleep(25);
		}
		return top;
	}

	/** Runs the app until the condition holds (or fails after 15 s). */
	public void until(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting for " + what + "; screen: " + screen());
			if (!step())
				sleep(25);
		}
		settle();
	}

	private boolean step() {
		boolean changed = false;
		shadowOf(Looper.getMainLooper()).idle();
		Intent next;
		while ((next = shadowOf(app).getNextStartedActivity()) != null) {
			changed = true;
			// Intents for other apps are only recorded here. Nothing opens for them and no result
			// ever comes back, unlike on a phone, where another app answers them or startActivity
			// throws when none can.
			if (next.getComponent() != null && app.getPackageName().equals(next.getComponent().getPackageName()))
				push(next);
			else
				external.add(next);
		}
		// A finished activity leaves the back stack; the one below it comes back.
		for (int i = stack.size() - 1; i >= 0; i--)
			if (stack.get(i).c.get().isFinishing()) {
				stack.remove(i).close();
				changed = true;
			}
		if (!stack.isEmpty() && !stack.get(stack.size() - 1).resumed) {
			stack.get(stack.size() - 1).resume();
			show();
		}
		if (services && service == null && !shadowOf(app).getBoundServiceConnections().isEmpty()) {
			// the manifest runs the service in a process of its own
			ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
			running.service = new ComponentName(app, UpdateService.class);
			running.pid = SERVICE_PID;
			shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(List.of(running));
			// Only the service's onCreate runs here, whereas a bind on Android also calls onBind.
			service = Robolectric.buildService(UpdateService.class).create();
			changed = true;
		}
		if (service != null && !serviceKilled && ShadowProcess.wasKilled(SERVICE_PID)) {
			off();
			serviceKilled = true;
		}
		Screen s = stack.isEmpty() ? null : stack.get(stack.size() - 1);
		if (s != null && s.c.get() instanceof TabActivity && !s.c.get().isFinishing()) {
			TabHost host = ((TabActivity) s.c.get()).getTabHost();
			String tag = host.getCurrentTabTag();
			if (tag != null && !tag.equals(s.tabTag)) {
				if (s.tabTag != null)
					s.tabs.get(s.tabTag).pause();
				s.tabTag = tag;
				ActivityController<? extends Activity> c = s.tabs.get(tag);
				if (c == null) {
					// The tab content is built as an activity of its own, so its getParent() is
					// null here; on Android it is the TabActivity.
					c = build(shadowOf(shadowOf(host).getCurrentTabSpec()).getContentAsIntent()).setup();
					s.tabs.put(tag, c);
				} else
					c.resume();
				show();
				changed = true;
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
		return changed;
	}

	@SuppressWarnings("unchecked")
	private ActivityController<? extends Activity> build(Intent intent) {
		try {
			Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(c, intent);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Switches the phone off: ends the app's poll loops (UpdateService's Timer threads loop forever and outlive the
	 * test under Robolectric), as the end of the app's process does on a phone.
	 */
	@SuppressWarnings({ "deprecation", "removal" })
	public void off() {
		for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet())
			for (StackTraceElement e : t.getValue())
				if (t.getKey() != Thread.currentThread() && e.getClassName().endsWith(".service.UpdateService")) {
					t.getKey().stop();
					break;
				}
	}

	/** The activity the user sees (the tab content when there is one). */
	public Activity visible() {
		return tab != null ? tab : top;
	}

	/** What is on the screen: the activities, their visible texts, a showing dialog and the latest toast. */
	public String screen() {
		StringBuilder b = new StringBuilder(top == null ? "(nothing)" : top.getClass().getName());
		if (top != null)
			texts(top.getWindow().getDecorView(), b);
		if (tab != null) {
			b.append("\n  tab ").append(tab.getClass().getName());
			texts(tab.getWindow().getDecorView(), b);
		}
		Dialog d = ShadowDialog.getLatestDialog();
		if (d != null && d.isShowing()) {
			b.append("\n  dialog");
			if (d instanceof AlertDialog)
				b.append(" ").append(shadowOf((AlertDialog) d).getTitle()).append(": ").append(shadowOf((AlertDialog) d).getMessage());
			texts(d.getWindow().getDecorView(), b);
		}
		if (ShadowToast.getTextOfLatestToast() != null)
			b.append("\n  toast: ").append(ShadowToast.getTextOfLatestToast());
		return b.toString();
	}

	private static void texts(View v, StringBuilder b) {
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			b.append("\n  | ").append(((TextView) v).getText());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				texts(((ViewGroup) v).getChildAt(i), b);
	}

	static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
