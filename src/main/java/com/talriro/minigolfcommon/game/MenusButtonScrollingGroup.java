/*
 * Runs a group of buttons through opening, opened, closing and inactive states, driven by the
 * delta passed to update, while fading a screen overlay between alpha 0 and 0.5. enter starts
 * opening and exit starts closing. exit also stores an event that update returns once when closing
 * ends, and reset makes the group inactive. Children receive pointer events only once the group is
 * fully opened.
 */
package com.talriro.minigolfcommon.game;

public class MenusButtonScrollingGroup extends MenusGroup
{
	protected static final int STATE_OPENING = 0;
	protected static final int STATE_OPENED = 1;
	protected static final int STATE_CLOSING = 2;
	protected static final int STATE_INACTIVE = 3;

	/**
	 * Capacity of mButtonInfo; addButton fills the first empty slot.
	 */
	protected static final int MAX_BUTTONS = 6;

	protected int mInAnimationTime = 250;
	protected int mOutAnimationTime = 250;
	protected int mEventAfterClose = MenusButton.NO_EVENT;

	/**
	 * Starts at 0, which is STATE_OPENING, until reset, enter or exit sets it.
	 */
	protected int mState;
	protected int mTimer;

	private MenusScrollingButtonInfo[] mButtonInfo = new MenusScrollingButtonInfo[MAX_BUTTONS];

	protected boolean mUseBackgroundOverlay = false;
	protected float mBackgroundOverlayAlpha = 0.0f;

	/** Get the MenusScrollingButtonInfo associated with a component. */
	private MenusScrollingButtonInfo getScrollingButtonInfo(MenusComponent thisComponent)
	{
		for (int i = 0; i < MAX_BUTTONS; i++)
		{
			if (mButtonInfo[i] != null && thisComponent == mButtonInfo[i].mButton)
			{
				return mButtonInfo[i];
			}
		}

		return null;
	}

	public void addButton(MenusButton button, int offsetX, int offsetY)
	{
		int i = 0;

		// Finds the first free slot, so fewer than six entries must already be stored.
		while (mButtonInfo[i] != null)
		{
			i++;
		}

		mButtonInfo[i] = new MenusScrollingButtonInfo(button, offsetX, offsetY);

		addComponent(button);
	}

	@Override
	public void draw(GraphicsGL g, boolean selected)
	{
		if (mState != STATE_INACTIVE)
		{
			if (mUseBackgroundOverlay)
			{
				// The overlay covers the whole screen and is drawn before the children so they
				// appear on top of it.
				g.fillRect(0, 0, Toolkit.getScreenWidth(), Toolkit.getScreenHeight(), 0.0f, 0.0f, 0.0f, mBackgroundOverlayAlpha);
				super.draw(g, selected);
			}
			else
			{
				super.draw(g, selected);
			}
		}
	}

	public void enter()
	{
		mTimer = 0;
		mState = STATE_OPENING;

		// update(1) moves the timer to 1 at once and also runs the children's update.
		update(1);
	}

	public void exit(int event)
	{
		// Closing counts down from the full out time, even when exit is called partway through
		// opening.
		mTimer = mOutAnimationTime;
		mState = STATE_CLOSING;
		mEventAfterClose = event;
	}

	@Override
	public void pointerEvent(int x, int y, int event)
	{
		// Don't process pointer events unless the menu is fully opened.
		if (mState == STATE_OPENED)
		{
			super.pointerEvent(x, y, event);
		}
	}

	@Override
	public void reset()
	{
		mTimer = 0;
		mState = STATE_INACTIVE;

		super.reset();
	}

	public void setUseBackgroundOverlay(boolean use)
	{
		mUseBackgroundOverlay = use;
	}

	@Override
	public int update(int delta)
	{
		int returnEvent = MenusButton.NO_EVENT;

		switch (mState)
		{
			case STATE_OPENING:
				mTimer = Math.min(mTimer + delta, mInAnimationTime);
				// Alpha rises linearly to 0.5; with an in time of 250, a timer of 100 gives 0.2.
				mBackgroundOverlayAlpha = ((float)mTimer / mInAnimationTime) * 0.5f;

				if (mTimer == mInAnimationTime)
				{
					mState = STATE_OPENED;
				}
				break;

			case STATE_OPENED:
				mBackgroundOverlayAlpha = 0.5f;
				break;

			case STATE_CLOSING:
				// Clamped at 0 so a large delta can finish closing in a single call.
				mTimer = Math.max(mTimer - delta, 0);
				mBackgroundOverlayAlpha = ((float)mTimer / mOutAnimationTime) * 0.5f;

				if (mTimer == 0)
				{
					mState = STATE_INACTIVE;
					returnEvent = mEventAfterClose;
					mEventAfterClose = MenusButton.NO_EVENT;

					// Returns before the children's update, so the stored event rather than a
					// child's is reported on the closing frame.
					return returnEvent;
				}
				break;

			case STATE_INACTIVE:
				// An inactive group neither animates nor updates its children.
				return MenusButton.NO_EVENT;

			default:
				break;
		}

		for (int i = 0; i < mComponents.size(); i++)
		{
			MenusComponent component = (MenusComponent)mComponents.elementAt(i);
			MenusScrollingButtonInfo buttonInfo = getScrollingButtonInfo(component);

			if (buttonInfo != null)
			{
				int buttonState = mState;
			}
		}

		// Children update in every other state, so clicks they stored are returned here; when
		// several report, the last non-empty event wins.
		returnEvent = super.update(delta);

		return returnEvent;
	}
}
