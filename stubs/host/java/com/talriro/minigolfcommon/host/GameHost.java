package com.talriro.minigolfcommon.host;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.talriro.minigolfcommon.MiniGolfBaseActivity;
import com.talriro.minigolfcommon.game.DCMinigolf3D;
import com.talriro.minigolfcommon.game.Toolkit;
import com.talriro.minigolffull.MiniGolfFullActivity;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Host side shared by the start runner and the job tests: launches the game's activity under
 * Robolectric, runs the main looper while the game's loop thread and the GL stand-in's thread run,
 * and touches the GL view at positions of the 480x320 layout. Tests that launch the game run with
 * GameHost.Runner.
 */
public class GameHost
{
	private static final int STEP_MS = 10;

	/**
	 * Robolectric's runner, except that the game's own javax.microedition classes (MIDlet, lcdui,
	 * rms) are loaded into the sandbox with the Android classes they use; Robolectric leaves every
	 * javax package to the outer class loader, whose Android classes are not the sandbox's.
	 */
	public static class Runner extends RobolectricTestRunner
	{
		private static final String J2ME = "javax.microedition.";

		public Runner(Class<?> testClass) throws InitializationError
		{
			super(testClass);
		}

		@Override
		@SuppressWarnings("unchecked")
		protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method)
		{
			InstrumentationConfiguration config = super.createClassLoaderConfig(method);
			List<String> packages = new ArrayList<String>((List<String>)get(config, "instrumentedPackages"));
			packages.add(J2ME);
			return new InstrumentationConfiguration((Map<String, String>)get(config, "classNameTranslations"), (Set)get(config, "interceptedMethods"),
					packages, (Set<String>)get(config, "instrumentedClasses"), (Set<String>)get(config, "classesToNotAcquire"),
					(Set<String>)get(config, "packagesToNotAcquire"), (Set<String>)get(config, "classesToNotInstrument"),
					(Set<String>)get(config, "packagesToNotInstrument"), (String)get(config, "classesToNotInstrumentRegex"))
			{
				@Override
				public boolean shouldAcquire(String name)
				{
					return name.startsWith(J2ME) || super.shouldAcquire(name);
				}
			};
		}

		private static Object get(InstrumentationConfiguration config, String name)
		{
			try
			{
				Field field = InstrumentationConfiguration.class.getDeclaredField(name);
				field.setAccessible(true);
				return field.get(config);
			}
			catch (ReflectiveOperationException e)
			{
				throw new IllegalStateException(e);
			}
		}
	}

	public static ActivityController<MiniGolfFullActivity> launch()
	{
		// The game's music is known to Robolectric's media player as an hour-long track: a short one, looping,
		// floods the main looper with its completion messages.
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(3600000, 0));
		return Robolectric.buildActivity(MiniGolfFullActivity.class).setup();
	}

	/**
	 * Idles the main looper in real-time steps until done is true or timeoutMs has passed; returns
	 * the game states seen on the way, in order, each change once.
	 */
	public static List<Integer> runUntil(BooleanSupplier done, long timeoutMs)
	{
		List<Integer> states = new ArrayList<Integer>();
		for (long t = 0; t <= timeoutMs; t += STEP_MS)
		{
			int state = DCMinigolf3D.getGameState();
			if (states.isEmpty() || states.get(states.size() - 1) != state)
			{
				states.add(state);
			}
			if (done.getAsBoolean())
			{
				break;
			}
			step();
		}
		return states;
	}

	public static void tap(MiniGolfBaseActivity activity, int x, int y)
	{
		View view = activity.getDefaultView();
		long down = SystemClock.uptimeMillis();
		touch(view, down, MotionEvent.ACTION_DOWN, x, y);
		touch(view, down, MotionEvent.ACTION_UP, x, y);
	}

	/** Presses at (x0, y0), moves in a few steps to (x1, y1) and releases there. */
	public static void drag(MiniGolfBaseActivity activity, int x0, int y0, int x1, int y1)
	{
		View view = activity.getDefaultView();
		long down = SystemClock.uptimeMillis();
		touch(view, down, MotionEvent.ACTION_DOWN, x0, y0);
		for (int i = 1; i <= 5; i++)
		{
			touch(view, down, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 5, y0 + (y1 - y0) * i / 5);
		}
		touch(view, down, MotionEvent.ACTION_UP, x1, y1);
	}

	private static void touch(View view, long down, int action, int x, int y)
	{
		MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action,
				x * view.getWidth() / (float)Toolkit.getScreenWidth(), y * view.getHeight() / (float)Toolkit.getScreenHeight(), 0);
		view.dispatchTouchEvent(event);
		event.recycle();
		// A few frames pass between a finger's events, so the game's loop sees each one.
		for (int i = 0; i < 5; i++)
		{
			step();
		}
	}

	private static void step()
	{
		try
		{
			Thread.sleep(STEP_MS);
		}
		catch (InterruptedException e)
		{
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STEP_MS));
	}
}
