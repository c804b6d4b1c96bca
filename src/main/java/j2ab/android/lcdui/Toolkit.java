package j2ab.android.lcdui;

import android.os.Handler;
import android.view.View;

/**
 * What the MIDP bridge needs from the hosting activity: its view, its UI-thread handler and the
 * view's size in device pixels.
 */
public interface Toolkit
{
	View getDefaultView();

	Handler getHandler();

	int getScreenWidth();

	int getScreenHeight();
}
