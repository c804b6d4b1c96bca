package com.talriro.minigolfcommon.game;

import android.app.Activity;

import com.talriro.minigolfcommon.engine3D.DC3DTexture;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * The game's link to the platform: the current activity, texts and languages, resources read from
 * the assets, records, the 480x320 layout size, and touch input. Its instance is the view's touch
 * listener and passes pointer events to the MIDlet in layout coordinates.
 */
public class Toolkit implements MGTouchListener
{
	/**
	 * Sounds are the assets named by the id followed by this extension.
	 */
	public static final String[] SOUND_FILE_EXTENSIONS = { ".wav" };

	private static final int SCREEN_WIDTH = 480;
	private static final int SCREEN_HEIGHT = 320;

	/**
	 * Pointer event sent when a pinch changes the zoom factor.
	 */
	private static final int POINTER_EVENT_ZOOM = 6;

	/**
	 * Property id of the language in use; its value is that language's code.
	 */
	private static final int PROPERTY_LANGUAGE = 7;

	private static Activity smCurrentActivity;
	private static boolean smIsTrialVersion;
	private static Toolkit smInstance;

	/**
	 * All texts by language, then text id; null until first needed.
	 */
	private static volatile String[][] smTexts;
	private static volatile int smSelectedLanguage = 0;

	private static volatile int smPointersPressed;
	private static volatile float smZoomFactor;

	private static final ArrayList<Object[]> smSoftKeys = new ArrayList<Object[]>();
	private static ImageFont smSoftKeyFont;

	/**
	 * One texture per image id, made on first use. A new MIDlet gets a new Toolkit, so the
	 * textures are made and registered for reload again after a reset.
	 */
	private final DC3DTexture[] mImages = new DC3DTexture[ResourceIDs.NUMBER_OF_RESOURCES];

	/**
	 * Last pointer position in layout coordinates; zoom events are sent there.
	 */
	private int mLastX, mLastY;

	public static void SetCurrentActivity(Activity activity)
	{
		smCurrentActivity = activity;
	}

	public static Activity GetCurrentActivity()
	{
		return smCurrentActivity;
	}

	public static void SetIsTrialVersion(boolean isTrialVersion)
	{
		smIsTrialVersion = isTrialVersion;
	}

	public static boolean GetIsTrialVersion()
	{
		return smIsTrialVersion;
	}

	public static void create(DChocMIDlet midlet)
	{
		smInstance = new Toolkit();
	}

	public static Toolkit getInstance()
	{
		return smInstance;
	}

	/**
	 * Texts are loaded when first needed, so there is nothing to prepare here.
	 */
	public static void initialize()
	{
	}

	/**
	 * The GL view is already the content view.
	 */
	public static void setVisible(boolean visible)
	{
	}

	/**
	 * The GL view renders continuously.
	 */
	public static void doRepaint()
	{
	}

	public static void toolkitEventOccurred(int event)
	{
	}

	public static int getScreenWidth()
	{
		return SCREEN_WIDTH;
	}

	public static int getScreenHeight()
	{
		return SCREEN_HEIGHT;
	}

	// Touch input, on the UI thread. Positions arrive in view pixels and go on in layout pixels.

	public void pointerPressedMG(int x, int y)
	{
		mLastX = GLRenderer.scaleFromCurrentWidth(x);
		mLastY = GLRenderer.scaleFromCurrentHeight(y);
		iWrapper.pointerPressed(mLastX, mLastY, null);
		DChocMIDlet.getInstance().pointerEventOccurred(mLastX, mLastY, DChocMIDlet.TOUCH_EVENT_PRESSED);
	}

	public void pointerDraggedMG(int x, int y)
	{
		mLastX = GLRenderer.scaleFromCurrentWidth(x);
		mLastY = GLRenderer.scaleFromCurrentHeight(y);
		iWrapper.pointerDragged(mLastX, mLastY, null);
		DChocMIDlet.getInstance().pointerEventOccurred(mLastX, mLastY, DChocMIDlet.TOUCH_EVENT_DRAGGED);
	}

	public void pointerReleasedMG(int x, int y)
	{
		mLastX = GLRenderer.scaleFromCurrentWidth(x);
		mLastY = GLRenderer.scaleFromCurrentHeight(y);
		iWrapper.pointerReleased(mLastX, mLastY, null);
		DChocMIDlet.getInstance().pointerEventOccurred(mLastX, mLastY, DChocMIDlet.TOUCH_EVENT_RELEASED);
	}

	public void setPointersPressedCount(int count)
	{
		smPointersPressed = count;
	}

	/**
	 * scale is the finger span now over the span at the previous scale step. The zoom factor is
	 * the relative shrink of the span, 1 - scale: positive when the fingers close, which moves the
	 * camera away, and negative when they spread, which brings it closer.
	 */
	public void onScale(float scale)
	{
		smZoomFactor = 1.0f - scale;
		DChocMIDlet.getInstance().pointerEventOccurred(mLastX, mLastY, POINTER_EVENT_ZOOM);
	}

	public static int getNumPointersPressed()
	{
		return smPointersPressed;
	}

	public static float getZoomFactor()
	{
		return smZoomFactor;
	}

	// Texts and languages

	public static String getText(int id)
	{
		return getTexts()[smSelectedLanguage][id];
	}

	/**
	 * Replaces each "{i}" in text with params[i].
	 */
	public static String replaceParameters(String text, String[] params)
	{
		for (int i = 0; i < params.length; i++)
		{
			text = text.replace("{" + i + "}", params[i]);
		}
		return text;
	}

	/**
	 * One row per language in language index order: its name, then its code.
	 */
	public static String[][] getLanguageDescriptions()
	{
		String[][] texts = getTexts();
		String[][] descriptions = new String[texts.length][];
		for (int i = 0; i < texts.length; i++)
		{
			descriptions[i] = new String[] { texts[i][TextIDs.TID_LANGUAGE_NAME], texts[i][TextIDs.TID_LANGUAGE_CODE] };
		}
		return descriptions;
	}

	public static int getSelectedLanguageIndex()
	{
		return smSelectedLanguage;
	}

	public static void setSelectedLanguage(int index)
	{
		smSelectedLanguage = index;
	}

	/**
	 * Only the language property is known: the code of the language in use. Others are null.
	 */
	public static String getToolkitProperty(int id)
	{
		if (id == PROPERTY_LANGUAGE)
		{
			return getText(TextIDs.TID_LANGUAGE_CODE);
		}
		return null;
	}

	/**
	 * Reads the text asset: language count, texts per language, then every text of each language
	 * in turn.
	 */
	private static synchronized String[][] getTexts()
	{
		if (smTexts == null)
		{
			try
			{
				DataInputStream dis = new DataInputStream(smCurrentActivity.getAssets().open(TextIDs.LANGUAGE_BINARY_FILE));
				String[][] texts = new String[dis.readInt()][dis.readInt()];
				for (int i = 0; i < texts.length; i++)
				{
					for (int j = 0; j < texts[i].length; j++)
					{
						texts[i][j] = dis.readUTF();
					}
				}
				dis.close();
				smTexts = texts;
			}
			catch (IOException e)
			{
				throw new RuntimeException("error loading texts", e);
			}
		}
		return smTexts;
	}

	// Resources

	/**
	 * The whole asset named by the id.
	 */
	public static byte[] getResourceBytes(int rid)
	{
		try
		{
			InputStream is = smCurrentActivity.getAssets().open(Integer.toString(rid));
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = is.read(buffer)) > 0)
			{
				bytes.write(buffer, 0, n);
			}
			is.close();
			return bytes.toByteArray();
		}
		catch (IOException e)
		{
			throw new RuntimeException("error loading resource " + rid, e);
		}
	}

	public static DataInputStream getResourceStream(int rid)
	{
		return new DataInputStream(new ByteArrayInputStream(getResourceBytes(rid)));
	}

	/**
	 * Locks the table, not the class: a new texture waits for the GL thread, which reads texts.
	 */
	public static DC3DTexture getImage(int rid)
	{
		DC3DTexture[] images = smInstance.mImages;
		synchronized (images)
		{
			if (images[rid] == null)
			{
				images[rid] = new DC3DTexture(rid);
			}
			return images[rid];
		}
	}

	public static int getSoundFormat(int rid)
	{
		return 0;
	}

	public static void stopCurrentMusic()
	{
		SoundManager.getInstance().stopMusic();
	}

	// Records: each name is a record store holding one record.

	/**
	 * The record stored under name, or null when there is none.
	 */
	public static byte[] readRecord(String name)
	{
		try
		{
			RecordStore rs = RecordStore.openRecordStore(name, true);
			byte[] data = rs.getNumRecords() > 0 ? rs.getRecord(1) : null;
			rs.closeRecordStore();
			return data;
		}
		catch (RecordStoreException e)
		{
			return null;
		}
	}

	/**
	 * Replaces the record stored under name.
	 */
	public static void writeRecord(String name, byte[] data)
	{
		try
		{
			RecordStore rs = RecordStore.openRecordStore(name, true);
			if (rs.getNumRecords() > 0)
			{
				rs.setRecord(1, data, 0, data.length);
			}
			else
			{
				rs.addRecord(data, 0, data.length);
			}
			rs.closeRecordStore();
		}
		catch (RecordStoreException e)
		{
			e.printStackTrace();
		}
	}

	// Keys and soft keys

	/**
	 * Maps a key code to the number key the game reads: 50 up, 52 left, 53 select, 54 right,
	 * 56 down. The arrow and fire keys map to these; any other key gives 0.
	 */
	public static int getToolkitGameAction(int keyCode)
	{
		switch (keyCode)
		{
			case MinigolfKeyListener.RAW_KEY_UP:
			case MinigolfKeyListener.KEY_NUM2:
				return MinigolfKeyListener.KEY_NUM2;
			case MinigolfKeyListener.RAW_KEY_LEFT:
			case MinigolfKeyListener.KEY_NUM4:
				return MinigolfKeyListener.KEY_NUM4;
			case MinigolfKeyListener.RAW_KEY_FIRE:
			case MinigolfKeyListener.KEY_NUM5:
				return MinigolfKeyListener.KEY_NUM5;
			case MinigolfKeyListener.RAW_KEY_RIGHT:
			case MinigolfKeyListener.KEY_NUM6:
				return MinigolfKeyListener.KEY_NUM6;
			case MinigolfKeyListener.RAW_KEY_DOWN:
			case MinigolfKeyListener.KEY_NUM8:
				return MinigolfKeyListener.KEY_NUM8;
			default:
				return 0;
		}
	}

	/**
	 * Soft keys are kept but never shown; nothing in this port draws them.
	 */
	public static void createSoftKey(int id, int value, DC3DTexture icon, int type)
	{
		smSoftKeys.add(new Object[] { id, value, icon, type });
	}

	public static void removeAllSoftKeys()
	{
		smSoftKeys.clear();
	}

	public static void setSoftkeyImageFont(ImageFont font)
	{
		smSoftKeyFont = font;
	}
}
