package javax.microedition.lcdui;

/**
 * A displayable that the MIDlet paints itself, shown in the activity's view.
 */
public abstract class Canvas extends Displayable
{
	protected Canvas()
	{
	}

	public int getWidth()
	{
		return midlet.getToolkit().getScreenWidth();
	}

	public int getHeight()
	{
		return midlet.getToolkit().getScreenHeight();
	}

	public final void repaint(int x, int y, int width, int height)
	{
		midlet.getToolkit().getDefaultView().postInvalidate(x, y, x + width, y + height);
	}

	/**
	 * MIDP game actions: the raw codes -1..-5 give UP 1, DOWN 6, LEFT 2, RIGHT 5 and FIRE 8, the
	 * keys '0'..'3' give GAME_A..GAME_D (9..12). Other codes give -1.
	 */
	public int getGameAction(int keyCode)
	{
		switch (keyCode) {
		case -1:
			return 1;
		case -2:
			return 6;
		case -3:
			return 2;
		case -4:
			return 5;
		case -5:
			return 8;
		case '0':
		case '1':
		case '2':
		case '3':
			return 9 + keyCode - '0';
		default:
			return -1;
		}
	}

	protected void keyPressed(int keyCode)
	{
	}

	protected void keyReleased(int keyCode)
	{
	}

	protected abstract void paint(Graphics g);
}
