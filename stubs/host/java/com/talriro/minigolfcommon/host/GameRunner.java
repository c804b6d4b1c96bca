package com.talriro.minigolfcommon.host;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.Map;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric's runner, except that the game's own J2ME bridge (javax.microedition.*, less the GL
 * interfaces Android has) is loaded inside the sandbox with the game: Robolectric never loads a
 * javax.* class there, and a MIDlet outside it would see another Activity class than the game.
 */
public class GameRunner extends RobolectricTestRunner
{
	public GameRunner(Class<?> testClass) throws InitializationError
	{
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method)
	{
		InstrumentationConfiguration config = super.createClassLoaderConfig(method);
		try {
			return new BridgeConfiguration(config);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	private static class BridgeConfiguration extends InstrumentationConfiguration
	{
		@SuppressWarnings("unchecked")
		BridgeConfiguration(InstrumentationConfiguration c) throws ReflectiveOperationException
		{
			super((Map<String, String>) get(c, "classNameTranslations"), (Collection) get(c, "interceptedMethods"),
					(Collection<String>) get(c, "instrumentedPackages"), (Collection<String>) get(c, "instrumentedClasses"),
					(Collection<String>) get(c, "classesToNotAcquire"), (Collection<String>) get(c, "packagesToNotAcquire"),
					(Collection<String>) get(c, "classesToNotInstrument"), (Collection<String>) get(c, "packagesToNotInstrument"),
					(String) get(c, "classesToNotInstrumentRegex"));
		}

		private static Object get(InstrumentationConfiguration c, String name) throws ReflectiveOperationException
		{
			Field f = InstrumentationConfiguration.class.getDeclaredField(name);
			f.setAccessible(true);
			return f.get(c);
		}

		@Override
		public boolean shouldAcquire(String name)
		{
			return (name.startsWith("javax.microedition.") && !name.startsWith("javax.microedition.khronos."))
					|| super.shouldAcquire(name);
		}
	}
}
