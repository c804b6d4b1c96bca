/*
 * Builds every menu screen as a group of buttons and textboxes, then runs a small state machine
 * over them. initMenus fills the static mGroups and mTextboxes arrays, so it must run before any
 * method that reads them. mRootComponent names the one group that is drawn, receives pointer input
 * and is polled. Each frame, update takes an event from the upsale screen, from sendExternalEvent
 * or from the root group, and lets the back key override it. It then either switches
 * mRootComponent to another group or returns a FLOW_STATE value to the caller. The upsale screen
 * exists only in the free version; it is drawn on top and takes all input while it is showing.
 */
package com.talriro.minigolfcommon.game;

/**
 * Builds the menu windows and drives the flow between them.
 */
public class MenusWindowsManager {

	//GMG 2.0 SDK features switch
	private static final boolean USE_GMG_2_0 = false;

	//Text ids of the info and about menus:
	private static int[] INFO_TEXTS;
	/**
	 * Together with INFO_TEXTS, holds the text ids shown by the info and about screens; initMenus
	 * fills both once and keeps them across rebuilds.
	 */
	private static int[] ABOUT_TEXTS;

	//Language index:
	public static final int LANG_EN = 0;
	public static final int LANG_FR = 1;
	public static final int LANG_IT = 2;
	public static final int LANG_DE = 3;
	public static final int LANG_ES = 4;

	//Group indices:
	private static final int GROUP_MAIN_MENU = 0;
	private static final int GROUP_INGAME_MENU = 1;
	private static final int GROUP_OPTIONS_MENU = 2;
	private static final int GROUP_INFO_MENU = 3;
	private static final int GROUP_SETTINGS_MENU = 4;
	private static final int GROUP_ABOUT_MENU = 5;
	private static final int GROUP_LANGUAGE_SELECTION = 6;
	private static final int GROUP_RESET_CONFIRMATION = 7;
	private static final int GROUP_RESTART_CONFIRMATION = 8;
	private static final int GROUP_GO_TO_MENU_CONFIRMATION = 9;

	//Textbox indices:
	private static final int TEXTBOX_SETTINGS = 1;
	/**
	 * These index mTextboxes together with TEXTBOX_SETTINGS above; no index is 0, so slot 0 of the
	 * array is never filled.
	 */
	private static final int TEXTBOX_RESET_CONFIRMATION = 2;
	private static final int TEXTBOX_PAUSE = 3;
	private static final int TEXTBOX_LANGUAGES = 4;
	private static final int TEXTBOX_EXIT_TO_MENU_CONFIRM = 5;
	private static final int TEXTBOX_RESTART_CONFIRM = 6;
	private static final int TEXTBOX_OPTIONS = 7;

	//Counter
	private static final int NUMBER_OF_GROUPS = 10;
	/**
	 * Array sizes for mGroups and mTextboxes. They must stay above the largest GROUP_ index (9)
	 * and TEXTBOX_ index (7), or the make methods throw ArrayIndexOutOfBoundsException.
	 */
	private static final int NUMBER_OF_TEXTBOXES = 8;

	//Settings Menu selected options:
	private static MenusButton mMusicSelectedOption;
	/**
	 * The settings-menu and pause-menu copies of the music and sound toggles. updateSettingOptions
	 * relabels all four, so makeSettingsMenu and makePauseTextBox must both have run before it is
	 * called.
	 */
	private static MenusButton mMusicSelectedOptionPause;
	private static MenusButton mSFXSelectedOption;
	private static MenusButton mSFXSelectedOptionPause;

	//Constants:
	private static final int MENU_BUTTONS_Y_OFFSET = 2;

	//Root component:
	private static MenusComponent mRootComponent;

	//Group container:
	public static MenusButtonScrollingGroup[] mGroups;

	//Inner buttons for ingame menu:
	public static MenusGroup mInGameMenus = new MenusGroup();

	/**
	 * Indexed by the TEXTBOX_ constants; update opens and closes these in step with its changes of
	 * root group.
	 */
	public static MenusTextbox[] mTextboxes;

	//Text colours:
	public static final int TEXTBOX_COLOR = 0x3dffffff;
	/**
	 * Colour given to every confirmation box built by makeNotificationTextBox.
	 */
	public static final int TUTORIAL_TEXTBOX_COLOR = 0xfffffffe;

	/**
	* Is this a free (lite or trial) version?
	*/
	private static final boolean IS_FREE_VERSION = 		  Statics.IPHONE_LITE_VERSION || Toolkit.GetIsTrialVersion();

	/**
	 * Returned by update when the caller has nothing to do. It also serves as the "nothing
	 * pending" value for mExternalEvent and for the upsale screen's result.
	 */
	public static final int FLOW_STATE_NO_EVENT = -1;

	/**
	 * The FLOW_STATE values below are what update hands back to its caller when control should
	 * leave the menus or the game should react.
	 */
	public static final int FLOW_STATE_GO_TO_MAIN_MENU = 0;
	public static final int FLOW_STATE_RESUME_FROM_PAUSE = 1;
	public static final int FLOW_STATE_RESTART_LEVEL = 2;
	public static final int FLOW_STATE_TUTORIAL_OK = 3;
	public static final int FLOW_STATE_GO_TO_HIGH_SCORES_SCREEN = 4;
	public static final int FLOW_STATE_GO_TO_GAME = 5;
	public static final int FLOW_STATE_GO_TO_TROPHY_SCREEN = 6;

	//MENU STATES
	public static final int STATE_MENU_MAIN_MENU = 0;
	/**
	 * The only two states resetState acts on; any other value is ignored.
	 */
	public static final int STATE_MENU_INGAME_MENU = 1;

	//External events:
	private static int mExternalEvent = FLOW_STATE_NO_EVENT;

	//Upsale screen:
	public static UpsaleScreen smUpsaleScreen;
	/**
	 * The restart confirmation box's text field and No button, captured by makeNotificationTextBox
	 * so updateRestartBoxText can change them. Both stay null until makePauseTextBox has run.
	 */
	private static MenusTextField smRestartText;
	private static MenusButton smRestartNo;

	//Events:
	private static final int WINDOW_EVENT_GO_TO_GAME = 1000;
	/**
	 * Button event ids in the 1000 range. Each is matched by a case in update that either switches
	 * the root group or sets a FLOW_STATE result.
	 */
	private static final int WINDOW_EVENT_GO_TO_OPTIONS_MENU = 1001;
	private static final int WINDOW_EVENT_GO_TO_SETTINGS_MENU = 1002;
	private static final int WINDOW_EVENT_GO_TO_INFO_MENU = 1003;
	private static final int WINDOW_EVENT_GO_TO_HIGH_SCORES_MENU = 1004;
	private static final int WINDOW_EVENT_RETURN_TO_MAIN_MENU = 1005;
	private static final int WINDOW_EVENT_RETURN_TO_OPTIONS_MENU = 1006;
	private static final int WINDOW_EVENT_CHANGE_MUSIC_SETTING = 1007;
	private static final int WINDOW_EVENT_CHANGE_SOUND_SETTING = 1008;
	private static final int WINDOW_EVENT_OPEN_RESET_CONFIRMATION = 1009;
	private static final int WINDOW_EVENT_OPEN_LANGUAGE = 1010;

	private static final int WINDOW_EVENT_CLOSE_SETTINGS = 1011;

	private static final int WINDOW_EVENT_RESET_CONFIRMATION_YES = 1012;
	private static final int WINDOW_EVENT_RESET_CONFIRMATION_NO = 1013;
	private static final int WINDOW_EVENT_MAP_BACK_TO_MAIN_MENU = 1014;

	private static final int WINDOW_EVENT_PAUSE_CONTINUE = 1017;
	private static final int WINDOW_EVENT_PAUSE_EXIT_TO_MENU = 1018;
	private static final int WINDOW_EVENT_EXIT_TO_MENU_YES = 1019;
	private static final int WINDOW_EVENT_EXIT_TO_MENU_NO = 1020;
	private static final int WINDOW_EVENT_RACE_CRASH_RESTART_YES = 1023;
	private static final int WINDOW_EVENT_RACE_CRASH_RESTART_NO = 1024;
	private static final int WINDOW_EVENT_TUTORIAL_MESSAGE_OK = 1025;
	private static final int WINDOW_EVENT_PAUSE_RESTART = 1029;
	private static final int WINDOW_EVENT_GET_MORE_GAMES = 1030;
	private static final int WINDOW_EVENT_GET_PREMIUM = 1031;
	private static final int WINDOW_EVENT_OPEN_UPSALE = 1032;
	private static final int WINDOW_EVENT_CLOSE_UPSALE = 1033;
	private static final int WINDOW_EVENT_SIGN_IN = 1034;
	private static final int WINDOW_EVENT_REPLAY_BONUS_NO = 1036;
	/**
	 * Base for language buttons: language i sends 2000 + i. Every other event id here is below
	 * 2000, which lets update's default branch treat any event at or above this base as a language
	 * choice.
	 */
	public static final int WINDOW_EVENT_CHANGE_LANGUAGE = 2000;
	public static final int WINDOW_EVENT_CLOSE_LANGUAGE_BOX = 1041;

	private static final int WINDOW_EVENT_GO_TO_ABOUT_MENU= 1042;

	private static final int WINDOW_EVENT_OPEN_MUSIC_PLAYER = 1045;

	private static final int WINDOW_EVENT_GO_TO_TROPHY_SCREEN = 1050;

	//restart confirmation:
	private static final int WINDOW_EVENT_RESTART_CONFIRM_YES = 1046;
	private static final int WINDOW_EVENT_RESTART_CONFIRM_NO = 1047;

	public static final int WINDOW_EVENT_FORCE_START_BONUS = 1040;
	
	public static boolean smFlurryMenuSent = false;

	/**
	 * Closes the confirmation dialogs
	 */
	public static void closeDialogs() {
		// Only closes the three confirmation textboxes; mRootComponent keeps whichever group it
		// held.
		mTextboxes[ TEXTBOX_EXIT_TO_MENU_CONFIRM ].close(WINDOW_EVENT_EXIT_TO_MENU_NO);
		mTextboxes[ TEXTBOX_RESET_CONFIRMATION ].close(-1);
		mTextboxes[ TEXTBOX_RESTART_CONFIRM ].close(-1);
	}

	/**
	 * Closes the pause menu
	 */
	public static void closePauseMenu() {
		// Like closeDialogs, this leaves mRootComponent unchanged.
		mTextboxes[ TEXTBOX_PAUSE ].close(-1);
	}

	/**
	 * Draws the current screen.
	 *
	 * @param g the GraphicsGL
	 */
	public static void draw (GraphicsGL g) {

		//If we have root:
		if (mRootComponent != null) {

			mRootComponent.draw(g,true);

		}

		// The upsale screen is drawn after the root group, so it appears on top of whatever menu
		// is showing.
		if(IS_FREE_VERSION &&
				smUpsaleScreen != null) {
			smUpsaleScreen.draw(g);
		}

	}

	/**
	 * Clears the root component
	 */
	public static void forceRootToNull() {
		// With a null root, draw paints no menu and update returns FLOW_STATE_NO_EVENT unless the
		// upsale screen reports an event.
		mRootComponent = null;
	}

	/**
	 * Return mRootComponent
	 * @return the current mRootComponent
	 */
	public static MenusComponent getRootComponent() {
		return mRootComponent;
	}

	/**
	 * Return smUpsaleScreen
	 * @return the upsale screen
	 */
	public static UpsaleScreen getUpsaleScreen() {
		return smUpsaleScreen;
	}

	/**
	 * Init menus main function
	 */
	public static void initMenus() {

		//Create the buttons group:
		mGroups = new MenusButtonScrollingGroup[NUMBER_OF_GROUPS];
		// Both arrays are replaced on every call, so a rebuild through updateTexts discards all
		// earlier groups. mRootComponent is not touched here; it still refers to an old group
		// until resetState or a flow step in update assigns a new one.
		mTextboxes = new MenusTextbox[NUMBER_OF_TEXTBOXES];

		//Build the menus:
		makeMainMenu();
		makeOptionsMenu();
		makeSettingsMenu();
		makeInGameMenu();

		//Info menu texts:
		if(INFO_TEXTS==null) {

			// The lite flag is checked before the trial flag, so a build that is both gets the
			// lite list. Because the result is kept in a static field, later rebuilds reuse it
			// without checking again.
			if(Statics.IPHONE_LITE_VERSION) {
				INFO_TEXTS = new int[]{19, 20, 21, 22, 24, 25, 31, 32, 35, 33, 34, 36, 37, 38};
			}else{
				if(Toolkit.GetIsTrialVersion()){
					INFO_TEXTS = new int[]{19, 20, 21, 24, 25, 26, 31, 32, 35, 33, 34, 36, 37, 38};
				}else{
					INFO_TEXTS = new int[]{19, 20, 21, 23, 24, 25, 26, 27, 29, 30, 28, 31, 32, 35, 33, 34, 36, 37, 38};
				}
			}
		}

		// The info and about screens come from the same builder, and both back buttons return to
		// the options menu.
		makeInfoMenu(INFO_TEXTS,GROUP_INFO_MENU);

		//About texts
		if(ABOUT_TEXTS==null){
			if(Statics.IPHONE_LITE_VERSION) {
				ABOUT_TEXTS = new int[]{150, 149};
			}else{
				ABOUT_TEXTS = new int[]{148, 149};
			}
		}

		makeInfoMenu(ABOUT_TEXTS,GROUP_ABOUT_MENU);

		//Upsale:
		if (IS_FREE_VERSION) {
			// A fresh upsale screen is made on every call in the free version, replacing any
			// earlier instance together with its state.
			smUpsaleScreen = new UpsaleScreen();
			smUpsaleScreen.init(WINDOW_EVENT_GET_PREMIUM,WINDOW_EVENT_CLOSE_UPSALE);
		}

	}

	/**
	 * Return if the platform can poll the CBAR
	 */
	public static boolean isCBAREnabled() {

		// True only while the main menu is the root. When an upsale screen exists it must also
		// report isUpsaleDisabled. Any other root, including null, gives false.
		if(smUpsaleScreen!=null) {
			if(mRootComponent==mGroups[GROUP_MAIN_MENU] && smUpsaleScreen.isUpsaleDisabled()) {
				return true;
			}
		}else{
			if(mRootComponent==mGroups[GROUP_MAIN_MENU]) {
				return true;
			}
		}

		return false;

	}

	/**
	 * Is dialog showing
	 */
	public static boolean isDialogShowing() {

		// The non-short-circuit | evaluates all three comparisons; the result is true when the
		// root is any of the three confirmation groups. mGroups must already exist.
		return (mRootComponent == mGroups[GROUP_RESET_CONFIRMATION] |
				mRootComponent == mGroups[GROUP_RESTART_CONFIRMATION] |
				mRootComponent == mGroups[GROUP_GO_TO_MENU_CONFIRMATION]);

	}

	/**
	 * Return if current group is main menu
	 * @return true if current group is main menu
	 */
	public static boolean isMainMenu() {
		// Compares by reference, so after a rebuild this stays false until the root is set to the
		// new main menu group.
		return mRootComponent==mGroups[GROUP_MAIN_MENU];
	}

	/**
	 * Textbox visibility isn't tracked, so this always returns false
	 */
	public static boolean isTextBoxShown() {
		return false;
	}

	/**
	 * Launch browser GMG
	 */
	public static void launchBrowserGMG() {

		//Launch in application market:
		iWrapper.launchAndroidMarketWithDCSearch();

	}

	/**
	 * Launch browser get premium
	 */
	public static void launchBrowserGetPremium() {

		iWrapper.launchAndroidMarketWithAppSearch();

	}

	/**
	 * Make in game menu
	 */
	private static void makeInGameMenu() {

		//In game menu group:
		mGroups[GROUP_INGAME_MENU] = new MenusButtonScrollingGroup();
		// makePauseTextBox fills this group and also builds the restart and exit-to-menu
		// confirmation groups.
		makePauseTextBox();

	}

	/**
	 * Make info menu
	 */
	private static void makeInfoMenu(int[] textsList, int group) {

		//Create default group:
		mGroups[group] = new MenusButtonScrollingGroup();

		//The scrollable Textbox:
		MenusScrollingTextbox textbox = new MenusScrollingTextbox();

		//Init textbox:
		textbox.setScrollingOffsetX(25);
		textbox.setScrollingOffsetY(0);
		// The 380 by 237 box is centred. On a 480 by 320 screen, x = 240 - 190 = 50 and the box
		// top is 160 - 118 = 42, while the textbox y sits 10 higher at 32.
		textbox.setX((Toolkit.getScreenWidth() >> 1) - 190);
		textbox.setY((Toolkit.getScreenHeight() >> 1) - 118 - 10);
		textbox.setBoxY((Toolkit.getScreenHeight() >> 1) - 118);
		textbox.setWidth(380);
		textbox.setHeight(237);
		textbox.setColor(0xffffffff);
		textbox.setSprite(ResourceManager.getAnimation(73));
		textbox.setAreaOffset(20,20);

		// currentY stacks the fields top to bottom inside the scrolling area; lineSpacing is the
		// gap added after each field.
		int currentY = 0;
		int lineSpacing = 10;

		//Make text fields:
		for(int i=0; i<textsList.length; i++) {

			//Create field
			MenusTextField field = new MenusTextField();
			field.setFont(DCMinigolf3D.smLightTextFont);

			//Get text value:
			String text = Toolkit.getText(textsList[i]);

			//Fix support email address if needed:
			int pos = text.indexOf("support-old@company.example");
			// indexOf gives -1 when the support address is absent, which leaves the text as is;
			// otherwise only its first occurrence is swapped for the other address.
			if(pos!=-1) {
				String before = text.substring(0,pos);
				String after = text.substring(pos+"support-old@company.example".length());
				text = before + "support@company.example" +  after;
			}

			//Fix game name for trial if needed:
			if(Toolkit.GetIsTrialVersion()) {
				// Trial builds append a suffix to the first occurrence of the game's name in each
				// text.
				pos = text.indexOf("3D Mini Golf Challenge");
				if(pos!=-1) {
					String before = text.substring(0,pos);
					String after = text.substring(pos+"3D Mini Golf Challenge".length());
					text = before + "3D Mini Golf Challenge FREE" +  after;
				}
			}

			//Fix version number if needed
			if(textsList[i]==148 || textsList[i]==150) {
				// Ids 148 and 150 are the first ABOUT_TEXTS entry in the full and lite builds.
				// Their parameter is filled with the version number reported by iWrapper.
				text = Toolkit.replaceParameters(text,new String[]{iWrapper.getVersionNumber()});
			}

			//Set text:
			field.setText(text);
			field.setX(-textbox.getCornerWidth() + 20);
			field.setY(currentY);
			field.setWidth(textbox.getScrollingAreaW());
			field.setAlignment(17);
			field.setLineSpacing(-4);

			// The height is read only after the text, width and line spacing are set. Example:
			// fields 40 and 60 high are placed at y 0 and 50, and the scrolling area height ends
			// at 50 + 60 + 10 = 120.
			int fieldH = field.getHeight();
			currentY += fieldH + lineSpacing;

			textbox.addComponent(field);

		}
		textbox.setScrollingAreaHeight(currentY);

		mGroups[group].addComponent(textbox);
		
		//Add the back button:
		SpriteObject spriteSheet = ResourceManager.getAnimation(92);
		// The back button is sized 30 pixels wider than its label. The options, settings, language
		// and pause screens repeat this layout, each with its own event.
		int width = DCMinigolf3D.smChallengeFontHeavy.stringWidth(Toolkit.getText(161));

		MenusButton mapBackButton = new MenusButton();
		mapBackButton.setGraphics(spriteSheet);
		mapBackButton.setFont(DCMinigolf3D.smChallengeFontHeavy);
		mapBackButton.setText(Toolkit.getText(161));
		mapBackButton.setEvent(WINDOW_EVENT_RETURN_TO_OPTIONS_MENU);

		mapBackButton.setWidth(width + 30);
		mapBackButton.setHeight(42);
		mapBackButton.setTextAlignment(33);
		mapBackButton.setButtonAlignment(20);
		mapBackButton.setTextYBorder(19);
		mapBackButton.setX(10);
		mapBackButton.setY(Toolkit.getScreenHeight() - 30);

		mGroups[group].addComponent(mapBackButton);


	}

	/**
	 * Make languages textbox
	 */
	private static void makeLanguagesTextBox() {

		//Sprite for the language buttons:
		SpriteObject spriteSheet = ResourceManager.getAnimation(90);

		//Add a textbox:
		mGroups[GROUP_LANGUAGE_SELECTION] = new MenusButtonScrollingGroup();
		MenusTextbox textbox = null;
		int currentY = 0;
		int buttonHeight = 0;
		int languageShown = 0;

		int width = Toolkit.getScreenWidth();
		int height = Toolkit.getScreenHeight();

		textbox = new MenusTextbox();
		textbox.setX(0);
		textbox.setY(0);
		textbox.setWidth(width);
		textbox.setHeight(height);
		textbox.setColor(0xffffffff);
		textbox.setSprite(null);

		// Every language button takes the height of animation 90's sprite.
		buttonHeight = spriteSheet.getHeight();

		//Title:
		currentY = 20 + 50;

		MenusTextField albumField = new MenusTextField();
		albumField.setX(0);
		albumField.setY(20);
		albumField.setWidth(Toolkit.getScreenWidth());
		albumField.setAlignment(17);
		albumField.setFont(DCMinigolf3D.smFontScorecardHeadline);
		albumField.setText(Toolkit.getText(8));

		textbox.addComponent(albumField);

		//Add a button for each language:
		String[][] infos = Toolkit.getLanguageDescriptions();
		// One button per entry of getLanguageDescriptions, labelled with entry [0]. Buttons start
		// at y 70 and step 40, so five languages sit at 70, 110, 150, 190 and 230.
		int itemH = buttonHeight;
		languageShown = 0;
		int languageCount = infos.length;

		for(int i=0; i<languageCount; i++) {

			String text = infos[i][0];
			MenusButton item = new MenusButton();
			item.setText(text);
			item.setWidth(200);
			item.setHeight(itemH);
			item.setTextAlignment(17);
			item.setButtonAlignment(17);
			item.setTextYBorder(2);
			item.setFont(DCMinigolf3D.smChallengeFontHeavy);
			item.setX(Toolkit.getScreenWidth() >> 1);
			item.setY(currentY);
			currentY += 40;

			item.setGraphics(spriteSheet);

			// The offset i is how update's default branch recovers the language index.
			item.setEvent(WINDOW_EVENT_CHANGE_LANGUAGE + i);

			textbox.addComponent(item);
			languageShown ++;

		}
		
		//Add back button:
		SpriteObject spriteSheet1 = ResourceManager.getAnimation(92);
		int width1 = DCMinigolf3D.smChallengeFontHeavy.stringWidth(Toolkit.getText(161));

		MenusButton mapBackButton = new MenusButton();
		mapBackButton.setGraphics(spriteSheet1);
		mapBackButton.setFont(DCMinigolf3D.smChallengeFontHeavy);
		mapBackButton.setText(Toolkit.getText(161));
		// Back closes the language box and, through update, reopens the settings menu.
		mapBackButton.setEvent(WINDOW_EVENT_CLOSE_LANGUAGE_BOX);

		mapBackButton.setWidth(width1 + 30);
		mapBackButton.setHeight(42);
		mapBackButton.setTextAlignment(33);
		mapBackButton.setButtonAlignment(20);
		mapBackButton.setTextYBorder(19);
		mapBackButton.setX(10);
		mapBackButton.setY(Toolkit.getScreenHeight() - 30);

		textbox.addComponent(mapBackButton);

		// Stored so update can open and close it alongside the language group.
		mTextboxes[ TEXTBOX_LANGUAGES ] = textbox;
		mGroups[GROUP_LANGUAGE_SELECTION].addComponent(textbox);

	}

	/**
	 * Make main menu
	 */
	private static void makeMainMenu() {

		//Create default group:
		mGroups[GROUP_MAIN_MENU] = new MenusButtonScrollingGroup();

		//Sprite sheets:
		SpriteObject menuButtons = ResourceManager.getAnimation(91);
		SpriteObject spriteSheet = ResourceManager.getAnimation(69);
		// Full-size buttons use the sprite height minus MENU_BUTTONS_Y_OFFSET, the same value that
		// serves as their text y border.
		int height = spriteSheet.getHeight() - MENU_BUTTONS_Y_OFFSET;

		CollisionBox box;
		MenusButton button;

		//Play
		box = menuButtons.getCollisionBox(1);
		button = new MenusButton();
		button.setGraphics(ResourceManager.getAnimation(70));
		button.setText(Toolkit.getText(4));
		button.setEvent(WINDOW_EVENT_GO_TO_GAME);
		button.setWidth(200);
		button.setHeight(height);
		button.setTextAlignment(17);
		button.setButtonAlignment(17);
		button.setTextYBorder(MENU_BUTTONS_Y_OFFSET);
		button.setTextXBorder(0);
		// Buttons are placed from the collision boxes of animation 91. x is the box's horizontal
		// centre (a box at x 140 with width 200 gives 240), and y is the box top.
		button.setX(box.getX() + box.getWidth() / 2);
		button.setY(box.getY());

		mGroups[GROUP_MAIN_MENU].addButton(button,0,0);

		//Trophies
		if(!Statics.IPHONE_LITE_VERSION) {
			// The lite build gets no trophies button.
			box = menuButtons.getCollisionBox(2);
			button = new MenusButton();
			button.setGraphics(spriteSheet);
			button.setText(Toolkit.getText(5));
			button.setEvent(WINDOW_EVENT_GO_TO_TROPHY_SCREEN);
			button.setWidth(200);
			button.setHeight(height);
			button.setTextAlignment(17);
			button.setButtonAlignment(17);
			button.setTextYBorder(MENU_BUTTONS_Y_OFFSET);
			button.setTextXBorder(0);
			button.setX(box.getX() + box.getWidth() / 2);
			button.setY(box.getY());

			mGroups[GROUP_MAIN_MENU].addButton(button,0,0);
		}

		//Options (takes the trophies row in the lite version)
		int optionsY = Statics.IPHONE_LITE_VERSION?menuButtons.getCollisionBox(2).getY():menuButtons.getCollisionBox(3).getY();
		// In the lite build, the options button takes the y of collision box 2, the row left free
		// by the missing trophies button; its x still comes from box 3.
		box = menuButtons.getCollisionBox(3);
		button = new MenusButton();
		button.setGraphics(spriteSheet);
		button.setText(Toolkit.getText(6));
		button.setEvent(WINDOW_EVENT_GO_TO_OPTIONS_MENU);
		button.setWidth(200);
		button.setHeight(height);
		button.setTextAlignment(17);
		button.setButtonAlignment(17);
		button.setTextYBorder(MENU_BUTTONS_Y_OFFSET);
		button.setTextXBorder(0);
		button.setX(box.getX() + box.getWidth() / 2);
		button.setY(optionsY);

		mGroups[GROUP_MAIN_MENU].addButton(button,0,0);

		//Buy more games, and unlock full version:
		SpriteObject halfButtons = ResourceManager.getAnimation(90);
		int halfButtonH = halfButtons.getHeight();

		// Trial builds move both half buttons down by 12 + (-3 * 2) = 6 pixels; every other build
		// adds 0.
		int shiftDown = (Toolkit.GetIsTrialVersion()) ? 12 : 0;
		int offset = (Toolkit.GetIsTrialVersion()) ? -3 : 0;

		//Unlock Full Version:
		if (Statics.IPHONE_LITE_VERSION || Toolkit.GetIsTrialVersion()) {

			// Shown only in lite or trial builds, this button opens the upsale screen through
			// update.
			box = menuButtons.getCollisionBox(4);
			button = new MenusButton();
			button.setGraphics(halfButtons);
			button.setText(Toolkit.getText(153));
			button.setEvent(WINDOW_EVENT_OPEN_UPSALE);
			button.setWidth(200);
			button.setHeight(halfButtonH);
			button.setTextAlignment(17);
			button.setButtonAlignment(24);
			button.setTextYBorder(MENU_BUTTONS_Y_OFFSET);
			button.setTextXBorder(0);
			// Half buttons are anchored at the right edge of their box rather than at its centre.
			button.setX(box.getX() + box.getWidth());
			int colDif = menuButtons.getCollisionBox(5).getY() - (menuButtons.getCollisionBox(4).getY() + halfButtonH);
			button.setY(box.getY() + shiftDown + offset*2);
			button.setFont(DCMinigolf3D.smChallengeFontHeavy);

			mGroups[GROUP_MAIN_MENU].addButton(button,0,0);

		}

		//Buy more games:
		box = menuButtons.getCollisionBox(5);
		// Shown in every build; it tracks the click and opens the store search.
		button = new MenusButton();
		button.setGraphics(halfButtons);
		button.setText(Toolkit.getText(164));
		button.setEvent(WINDOW_EVENT_GET_MORE_GAMES);
		button.setWidth(200);
		button.setHeight(halfButtonH);
		button.setTextAlignment(17);
		button.setButtonAlignment(24);
		button.setTextYBorder(MENU_BUTTONS_Y_OFFSET);
		button.setTextXBorder(0);
		button.setX(box.getX() + box.getWidth());
		button.setY(box.getY() + shiftDown + offset*2);
		button.setFont(DCMinigolf3D.smChallengeFontHeavy);

		mGroups[GROUP_MAIN_MENU].addButton(button,0,0);

	}

	/**
	 * Make notification text box
	 */
	private static void makeNotificationTextBox(String text, int textboxIndex, int groupIndex, int yesEvent, int noEvent) {


		//Create default group:
		mGroups[groupIndex] = new MenusButtonScrollingGroup();

		//Size:
		int borderW = Toolkit.getScreenWidth();
		int borderH = Toolkit.getScreenHeight();

		//Create the error or notification textbox:
		//The sprite used for the textbox:
		SpriteObject spriteSheet = ResourceManager.getAnimation(77);
		spriteSheet.setAnimationFrame(0);
		// addTopBox is the height of collision box 0 of animation 77 at frame 0; addBottomBox is
		// animation 78's height plus 5.
		int addTopBox = spriteSheet.getCollisionBox(0).getHeight();
		int addBottomBox = ResourceManager.getAnimation(78).getHeight() + 5;

		//Details of textbox:
		MenusTextbox textbox = new MenusNotificationTextbox();
		textbox.setColor(TUTORIAL_TEXTBOX_COLOR);
		textbox.setSprite(spriteSheet);

		MenusTextField field = new MenusTextField();
		field.setAlignment(17);
		field.setX(-20);
		field.setY(addBottomBox - addTopBox);
		field.setWidth(300);
		field.setFont(DCMinigolf3D.smLightTextFont);
		field.setText(text);
		textbox.addComponent(field);

		//Update height:
		int maxHeight = addBottomBox + field.getHeight() - 20;

		// Example: with addBottomBox 35 and a 60-pixel field, maxHeight = 35 + 60 - 20 = 75. On a
		// 320-high screen this gives y = 160 - 37 = 123, and the 260-wide box is centred
		// horizontally.
		textbox.setX((borderW >> 1) - 130);
		textbox.setY((borderH >> 1) - (maxHeight >> 1) );
		textbox.setWidth(260);
		textbox.setHeight(maxHeight);

		// Options buttons:
		// YES
		SpriteObject yesSprite = ResourceManager.getAnimation(92);

		MenusButton yesButton = new MenusButton();
		yesButton.setGraphics(yesSprite);
		yesButton.setText(Toolkit.getText(160));

		// Put yesButton below the left edge of the textbox
		yesButton.setX(-30);
		// Both buttons sit below the box at its height plus addTopBox, Yes at x -30 and No at 260
		// + 30 = 290.
		yesButton.setY(textbox.getHeight() + addTopBox);
		yesButton.setWidth(100);
		yesButton.setHeight(37);
		yesButton.setTextYBorder(13);
		yesButton.setFont(DCMinigolf3D.smChallengeFontHeavy);
		yesButton.setButtonAlignment(36);
		yesButton.setTextAlignment(33);
		yesButton.setEvent(yesEvent);
		textbox.addComponent(yesButton);

		// NO
		SpriteObject noSprite = ResourceManager.getAnimation(92);

		MenusButton noButton = new MenusButton();
		noButton.setGraphics(noSprite);
		noButton.setText(Toolkit.getText(162));

		// Put noButton below the right edge of the textbox
		noButton.setX(textbox.getWidth() - -30);
		noButton.setY(textbox.getHeight() + addTopBox);
		noButton.setWidth(100);
		noButton.setHeight(37);
		noButton.setTextYBorder(13);
		noButton.setButtonAlignment(40);
		noButton.setTextAlignment(33);
		noButton.setFont(DCMinigolf3D.smChallengeFontHeavy);
		noButton.setEvent(noEvent);
		textbox.addComponent(noButton);

		//The restart box's text and no button are what updateRestartBoxText changes:
		if(textboxIndex == TEXTBOX_RESTART_CONFIRM) {
			smRestartText = field;
			smRestartNo = noButton;
		}

		//Add final container:
		mTextboxes[textboxIndex] = textbox;
		// The textbox is both stored for open and close calls and added as the group's only
		// component.
		mGroups[groupIndex].addComponent(textbox);

	}

	/**
	 * Make options menu
	 */
	private static void makeOptionsMenu() {

		//Create default group:
		SpriteObject spriteSheet = ResourceManager.getAnimation(90);
		// Title at y 20 and three buttons from y 70 in steps of 40 (70, 110, 150), each centred on
		// the screen's middle.
		mGroups[GROUP_OPTIONS_MENU] = new MenusButtonScrollingGroup();
		int height = spriteSheet.getHeight();
		int currentY = 70;

		MenusTextbox textbox = new MenusTextbox();

		MenusTextField field = new MenusTextField(30);
		field.setX(0);
		field.setY(20);
		field.setWidth(Toolkit.getScreenWidth());
		field.setAlignment(17);
		field.setFont(DCMinigolf3D.smFontScorecardHeadline);
		field.setText(Toolkit.getText(6));
		textbox.addComponent(field);

		MenusButton button = new MenusButton();
		button.setGraphics(spriteSheet);
		button.setText(Toolkit.getText(158));
		button.setEvent(WINDOW_EVENT_GO_TO_SETTINGS_MENU);
		button.setWidth(200);
		button.setHeight(height);
		button.setTextAlignment(17);
		button.setButtonAlignment(17);
		button.setTextYBorder(2);
		button.setFont(DCMinigolf3D.smChallengeFontHeavy);
		button.setX(Toolkit.getScreenWidth() >> 1);
		button.setY(currentY);
		currentY += 40;

		textbox.addComponent(button);

		button = new MenusButton();
		button.setGraphics(spriteSheet);

		button.setText(Toolkit.getText(145));
		button.setEvent(WINDOW_EVENT_GO_TO_INFO_MENU);
		
		button.setWidth(200);
		button.setHeight(height);
		button.setTextAlignment(17);
		button.setButtonAlignment(17);
		button.setTextYBorder(2);
		button.setFont(DCMinigolf3D.smChallengeFontHeavy);
		button.setX(Toolkit.getScreenWidth() >> 1);
		button.setY(currentY);
		currentY += 40;

		textbox.addComponent(button);
		
		button = new MenusButton();
		button.setGraphics(spriteSheet);

		button.setText(Toolkit.getText(146));
		button.setEvent(WINDOW_EVENT_GO_TO_ABOUT_MENU);
		button.setWidth(200);
		button.setHeight(height);
		button.setTextAlignment(17);
		button.setButtonAlignment(17);
		button.setTextYBorder(2);
		button.setFont(DCMinigolf3D.smChallengeFontHeavy);
		button.setX(Toolkit.getScreenWidth() >> 1);
		button.setY(currentY);
		currentY += 40;

		textbox.addComponent(button);

		//Add back button:
		SpriteObject spriteSheet1 = ResourceManager.getAnimation(92);
		int width = DCMinigolf3D.smChallengeFontHeavy.stringWidth(Toolkit.getText(161));

		MenusButton mapBackButton = new MenusButton();
		mapBackButton.setGraphics(spriteSheet1);
		mapBackButton.setFont(DCMinigolf3D.smChallengeFontHeavy);
		mapBackButton.setText(Toolkit.getText(161));
		mapBackButton.setEvent(WINDOW_EVENT_RETURN_TO_MAIN_MENU);

		mapBackButton.setWidth(width + 30);
		mapBackButton.setHeight(42);
		mapBackButton.setTextAlignment(33);
		mapBackButton.setButtonAlignment(20);
		mapBackButton.setTextYBorder(19);
		mapBackButton.setX(10);
		mapBackButton.setY(Toolkit.getScreenHeight() - 30);

		textbox.addComponent(mapBackButton);

		// Every route back to the options menu in update reopens this textbox.
		mTextboxes[ TEXTBOX_OPTIONS ] = textbox;
		mGroups[GROUP_OPTIONS_MENU].addComponent(textbox);

	}

	/**
	 * Make pause menu text box
	 */
	private static void makePauseTextBox() {

		//Sprites:
		SpriteObject spriteSheet = ResourceManager.getAnimation(90);
		// Read once at build time, so the pause and settings menus gain or lose the music player
		// button only when the menus are rebuilt.
		boolean showMusicPlayer = showMusicPlayerOption();

		//Size:
		int borderW = Toolkit.getScreenWidth();
		int borderH = Toolkit.getScreenHeight();

		//Container:
		MenusTextbox textbox = new MenusTextbox();
		textbox.setX(0);
		textbox.setY(0);
		textbox.setWidth(borderW);
		textbox.setHeight(borderH);
		textbox.setColor(0xffffffff);
		textbox.setSprite(null);

		int buttonHeight = spriteSheet.getHeight();
		// Buttons step down 40 from y 70: restart at 70, music at 110, sound at 150, then the
		// music player at 190 when shown. Exit to menu therefore lands at 190 or 230.
		int currentY = 70;
		MenusTextField field = new MenusTextField(30);

		//Title:
		field.setX(0);
		field.setY(20);
		field.setWidth(Toolkit.getScreenWidth());
		field.setAlignment(17);
		field.setFont(DCMinigolf3D.smFontScorecardHeadline);
		field.setText(Toolkit.getText(10));
		textbox.addComponent(field);

		MenusButton button = new MenusButton();
		button.setText(Toolkit.getText(15));
		button.setWidth(200);
		button.setHeight(buttonHeight);
		button.setTextAlignment(17);
		button.setButtonAlignment(17);
		button.setTextYBorder(2);
		button.setFont(DCMinigolf3D.smChallengeFontHeavy);
		button.setX(Toolkit.getScreenWidth() >> 1);
		button.setY(currentY);
		currentY += 40;

		button.setGraphics(spriteSheet);
		button.setEvent(WINDOW_EVENT_PAUSE_RESTART);
		textbox.addComponent(button);

		button = new MenusButton();
		button.setText(Toolkit.getText(159));
		button.setWidth(200);
		button.setHeight(buttonHeight);
		button.setTextAlignment(17);
		button.setButtonAlignment(17);
		button.setTextYBorder(2);
		button.setFont(DCMinigolf3D.smChallengeFontHeavy);
		button.setX(Toolkit.getScreenWidth() >> 1);
		button.setY(currentY);
		currentY += 40;

		button.setGraphics(spriteSheet);
		button.setEvent(WINDOW_EVENT_CHANGE_MUSIC_SETTING);
		// The music and sound toggles get ResourceIDs.RID_INVALID as their activation sound, as do
		// the matching toggles in settings. Their starting labels are replaced by
		// updateSettingOptions when openPauseMenu runs.
		button.setActivateSound(ResourceIDs.RID_INVALID);
		textbox.addComponent(button);
		mMusicSelectedOptionPause = button;

		button = new MenusButton();
		button.setText(Toolkit.getText(155));
		button.setWidth(200);
		button.setHeight(buttonHeight);
		button.setTextAlignment(17);
		button.setButtonAlignment(17);
		button.setTextYBorder(2);
		button.setFont(DCMinigolf3D.smChallengeFontHeavy);
		button.setX(Toolkit.getScreenWidth() >> 1);
		button.setY(currentY);
		currentY += 40;

		button.setGraphics(spriteSheet);
		button.setEvent(WINDOW_EVENT_CHANGE_SOUND_SETTING);
		button.setActivateSound(ResourceIDs.RID_INVALID);
		textbox.addComponent(button);
		mSFXSelectedOptionPause = button;

		if(showMusicPlayer) {

			button = new MenusButton();
			button.setText(Toolkit.getText(3));
			button.setWidth(200);
			button.setHeight(buttonHeight);
			button.setTextAlignment(17);
			button.setButtonAlignment(17);
			button.setTextYBorder(2);
			button.setFont(DCMinigolf3D.smChallengeFontHeavy);
			button.setX(Toolkit.getScreenWidth() >> 1);
			button.setY(currentY);
			currentY += 40;

			button.setGraphics(spriteSheet);
			button.setEvent(WINDOW_EVENT_OPEN_MUSIC_PLAYER);
			button.setActivateSound(ResourceIDs.RID_INVALID);
			textbox.addComponent(button);

		}

		button = new MenusButton();
		button.setText(Toolkit.getText(141));
		button.setWidth(200);
		button.setHeight(buttonHeight);
		button.setTextAlignment(17);
		button.setButtonAlignment(17);
		button.setTextYBorder(2);
		button.setFont(DCMinigolf3D.smChallengeFontHeavy);
		button.setX(Toolkit.getScreenWidth() >> 1);
		button.setY(currentY);
		currentY += 40;
		button.setGraphics(spriteSheet);
		button.setEvent(WINDOW_EVENT_PAUSE_EXIT_TO_MENU);
		textbox.addComponent(button);

		//Add back button:
		SpriteObject spriteSheet1 = ResourceManager.getAnimation(92);
		int width1 = DCMinigolf3D.smChallengeFontHeavy.stringWidth(Toolkit.getText(161));

		MenusButton mapBackButton = new MenusButton();
		mapBackButton.setGraphics(spriteSheet1);
		mapBackButton.setFont(DCMinigolf3D.smChallengeFontHeavy);
		mapBackButton.setText(Toolkit.getText(161));
		// On this screen, back resumes play rather than moving to another group.
		mapBackButton.setEvent(WINDOW_EVENT_PAUSE_CONTINUE);

		mapBackButton.setWidth(width1 + 30);
		mapBackButton.setHeight(42);
		mapBackButton.setTextAlignment(33);
		mapBackButton.setButtonAlignment(20);
		mapBackButton.setTextYBorder(19);
		mapBackButton.setX(10);
		mapBackButton.setY(Toolkit.getScreenHeight() - 30);

		textbox.addComponent(mapBackButton);

		mTextboxes[ TEXTBOX_PAUSE ] = textbox;
		// The restart box built next is the one whose text and No event updateRestartBoxText later
		// changes.
		mGroups[GROUP_INGAME_MENU].addComponent(textbox);

		//Restart confirmation box:
		makeNotificationTextBox( Toolkit.getText(14),
				TEXTBOX_RESTART_CONFIRM,
				GROUP_RESTART_CONFIRMATION,
				WINDOW_EVENT_RESTART_CONFIRM_YES,
				WINDOW_EVENT_RESTART_CONFIRM_NO);

		//Exit to menu confirmation
		makeNotificationTextBox( Toolkit.getText(147),
				TEXTBOX_EXIT_TO_MENU_CONFIRM,
				GROUP_GO_TO_MENU_CONFIRMATION,
				WINDOW_EVENT_EXIT_TO_MENU_YES,
				WINDOW_EVENT_EXIT_TO_MENU_NO);
	}

	/**
	 * Make settings menu
	 */
	private static void makeSettingsMenu() {

		//Create default group:
		SpriteObject spriteSheet = ResourceManager.getAnimation(90);
		mGroups[GROUP_SETTINGS_MENU] = new MenusButtonScrollingGroup();

		boolean showMusicPlayer = showMusicPlayerOption();

		//Textboxes
		int borderW = Toolkit.getScreenWidth();
		int borderH = Toolkit.getScreenHeight();

		MenusTextbox textbox;
		{
			textbox = new MenusTextbox();
			textbox.setX(0);
			textbox.setY(0);
			textbox.setWidth(borderW);
			textbox.setHeight(borderH);
			textbox.setColor(0xffffffff);
			textbox.setSprite(null);

			int buttonHeight = spriteSheet.getHeight();
			// Same layout as the pause menu: music at 70, sound at 110, reset at 150, language at
			// 190, and the music player at 230 when supported.
			int currentY = 70;

			MenusTextField field = new MenusTextField(30);

			//Title:
			field.setX(0);
			field.setY(20);
			field.setWidth(Toolkit.getScreenWidth());
			field.setAlignment(17);
			field.setFont(DCMinigolf3D.smFontScorecardHeadline);
			field.setText(Toolkit.getText(7));
			textbox.addComponent(field);

			MenusButton button = new MenusButton();
			button.setText(Toolkit.getText(159));
			button.setWidth(200);
			button.setHeight(buttonHeight);
			button.setTextAlignment(17);
			button.setButtonAlignment(17);
			button.setTextYBorder(2);
			button.setFont(DCMinigolf3D.smChallengeFontHeavy);
			button.setX(Toolkit.getScreenWidth() >> 1);
			button.setY(currentY);
			currentY += 40;
			button.setGraphics(spriteSheet);
			button.setEvent(WINDOW_EVENT_CHANGE_MUSIC_SETTING);
			button.setActivateSound(ResourceIDs.RID_INVALID);
			textbox.addComponent(button);
			mMusicSelectedOption = button;

			button = new MenusButton();
			button.setText(Toolkit.getText(155));
			button.setWidth(200);
			button.setHeight(buttonHeight);
			button.setTextAlignment(17);
			button.setButtonAlignment(17);
			button.setTextYBorder(2);
			button.setFont(DCMinigolf3D.smChallengeFontHeavy);
			button.setX(Toolkit.getScreenWidth() >> 1);
			button.setY(currentY);
			currentY += 40;
			button.setGraphics(spriteSheet);
			button.setEvent(WINDOW_EVENT_CHANGE_SOUND_SETTING);
			button.setActivateSound(ResourceIDs.RID_INVALID);
			textbox.addComponent(button);
			mSFXSelectedOption = button;

			button = new MenusButton();
			button.setText(Toolkit.getText(17));
			button.setWidth(200);
			button.setHeight(buttonHeight);
			button.setTextAlignment(17);
			button.setButtonAlignment(17);
			button.setTextYBorder(2);
			button.setFont(DCMinigolf3D.smChallengeFontHeavy);
			button.setX(Toolkit.getScreenWidth() >> 1);
			button.setY(currentY);
			currentY += 40;
			button.setGraphics(spriteSheet);
			// This only opens a confirmation; the game is reset in update on the Yes answer.
			button.setEvent(WINDOW_EVENT_OPEN_RESET_CONFIRMATION);
			textbox.addComponent(button);

			button = new MenusButton();
			button.setText(Toolkit.getText(144));
			button.setWidth(200);
			button.setHeight(buttonHeight);
			button.setTextAlignment(17);
			button.setButtonAlignment(17);
			button.setTextYBorder(2);
			button.setFont(DCMinigolf3D.smChallengeFontHeavy);
			button.setX(Toolkit.getScreenWidth() >> 1);
			button.setY(currentY);
			currentY += 40;
			button.setGraphics(spriteSheet);
			button.setEvent(WINDOW_EVENT_OPEN_LANGUAGE);
			textbox.addComponent(button);

			if (showMusicPlayer) {
				button = new MenusButton();
				button.setText(Toolkit.getText(3));
				button.setWidth(200);
				button.setHeight(buttonHeight);
				button.setTextAlignment(17);
				button.setButtonAlignment(17);
				button.setTextYBorder(2);
				button.setFont(DCMinigolf3D.smChallengeFontHeavy);
				button.setX(Toolkit.getScreenWidth() >> 1);
				button.setY(currentY);
				currentY += 40;
				button.setGraphics(spriteSheet);
				button.setEvent(WINDOW_EVENT_OPEN_MUSIC_PLAYER);
				button.setActivateSound(ResourceIDs.RID_INVALID);
				textbox.addComponent(button);
			}

			//Add back button:
			SpriteObject spriteSheet1 = ResourceManager.getAnimation(92);
			int width = DCMinigolf3D.smChallengeFontHeavy.stringWidth(Toolkit.getText(161));

			MenusButton mapBackButton = new MenusButton();
			mapBackButton.setGraphics(spriteSheet1);
			mapBackButton.setFont(DCMinigolf3D.smChallengeFontHeavy);
			mapBackButton.setText(Toolkit.getText(161));
			// Back leads to the options menu, the same target as the info and about screens.
			mapBackButton.setEvent(WINDOW_EVENT_RETURN_TO_OPTIONS_MENU);

			mapBackButton.setWidth(width + 30);
			mapBackButton.setHeight(42);
			mapBackButton.setTextAlignment(33);
			mapBackButton.setButtonAlignment(20);
			mapBackButton.setTextYBorder(19);
			mapBackButton.setX(10);
			mapBackButton.setY(Toolkit.getScreenHeight() - 30);

			textbox.addComponent(mapBackButton);

			mTextboxes[ TEXTBOX_SETTINGS ] = textbox;
			mGroups[GROUP_SETTINGS_MENU].addComponent(textbox);

		}

		//Add language selection group:
		makeLanguagesTextBox();

		//Add reset confirmation box:
		makeNotificationTextBox( Toolkit.getText(16),
									TEXTBOX_RESET_CONFIRMATION,
								    GROUP_RESET_CONFIRMATION,
								    WINDOW_EVENT_RESET_CONFIRMATION_YES,
								    WINDOW_EVENT_RESET_CONFIRMATION_NO);

	}

	/**
	 * Open pause menu
	 */
	public static void openPauseMenu() {

		// Relabels the toggles, which also saves via DCMinigolf3D.saveForIPhone, before the pause
		// textbox opens. The root becomes the in-game group without the reset and enter calls that
		// resetState makes.
		updateSettingOptions();

		//Open dialog
		mTextboxes[ TEXTBOX_PAUSE ].open();
		mRootComponent = mGroups[ GROUP_INGAME_MENU ];

	}

	/**
	 * Open upsale screen
	 */
	public static void openUpsaleScreen() {

		// Precondition: smUpsaleScreen exists, which initMenus ensures only in the free version.
		DCMinigolf3D.sendTrackingEvent("IMINIGOLF_EVENT_UPSALE_MENU", "INGAME", null, null);
		smUpsaleScreen.open();

	}

	/**
	 * Menu pointer event.
	 *
	 * @param type the type
	 * @param x the x
	 * @param y the y
	 */

	public static void pointerEvent(int type, int x, int y) {

		//First if the UpsaleScreen is ON, we will only pass it pointerevent, no where else!
		if (IS_FREE_VERSION
				&& smUpsaleScreen != null
				&& smUpsaleScreen.isUpsaleScreenOn()) {

			// Input goes to exactly one receiver: the upsale screen while it is on, otherwise the
			// root group. With neither, the event is dropped.
			smUpsaleScreen.pointerEvent(type, x, y);

		}else if(mRootComponent!=null){

			mRootComponent.pointerEvent(type, x, y);

		}

	}

	/**
	 * Reset the menuing system to one of the available states
	 */
	public static void resetState(int state) {

		// Unknown states match no case and change nothing.
		switch(state) {
			case STATE_MENU_MAIN_MENU:
				// Returning to the main menu also resets the upsale screen.
				if (IS_FREE_VERSION && smUpsaleScreen != null) {
					smUpsaleScreen.reset();
				}
				mRootComponent = mGroups[GROUP_MAIN_MENU];
				mRootComponent.reset();
				mGroups[GROUP_MAIN_MENU].enter();

				break;
			case STATE_MENU_INGAME_MENU:
				mRootComponent = mGroups[ GROUP_INGAME_MENU ];
				mRootComponent.reset();
				mGroups[GROUP_INGAME_MENU].enter();
				break;
		}

	}

	/**
	 * Send an external event
	 * @param event the event handled on the next update
	 */
	public static void sendExternalEvent(int event) {
		// Only one pending event is kept, so a second call before the next update overwrites the
		// first. update consumes it in place of the root group's own event, and only while the
		// upsale screen is not on.
		mExternalEvent = event;
	}

	/**
	 * Whether the music player option is shown
	 */
	private static boolean showMusicPlayerOption() {
		return DCMinigolf3D.supports30Features;
	}

	/**
	 * Update menu
	 *
	 */
	public static int update (int timeElapsed) {

		// Fixed order: take the upsale screen's event, choose an external or root event, let the
		// back key override it, then act on the event and return a FLOW_STATE value.
		int result = FLOW_STATE_NO_EVENT;
		int event = FLOW_STATE_NO_EVENT;

		//The upsale screen may produce an event of its own:
		if (IS_FREE_VERSION && smUpsaleScreen != null) {

			// In the free version the upsale screen is polled every frame, even while a level is
			// running.
			event = smUpsaleScreen.update(timeElapsed);

		}

		//If the root component is null and there is no event, we are at the game!
		if (mRootComponent == null && event == FLOW_STATE_NO_EVENT) {
			// With no menu root, only an upsale event keeps processing going; otherwise play is in
			// progress and update does nothing.
			return FLOW_STATE_NO_EVENT;

		}

		//While the upsale screen is shown, only its events are handled:
		if (!IS_FREE_VERSION || (smUpsaleScreen != null && !smUpsaleScreen.isUpsaleScreenOn())) {

			//Check external event:
			if(mExternalEvent!=FLOW_STATE_NO_EVENT) {

				// An external event wins and is cleared so it fires once; the root group's update
				// is not called on that frame. Reaching this block replaces any event the upsale
				// screen returned, so that event survives only while the screen is on.
				event = mExternalEvent;
				mExternalEvent = FLOW_STATE_NO_EVENT;

			}else{
				//Else find out the event:
				event = mRootComponent.update(timeElapsed);
			}

		}

		//Map the back button to an event:
		boolean isBackCommand = DCMinigolf3D.isBackButtonPressed();

		// The back key overrides whatever event was found, but only for the groups listed. On the
		// main menu, the in-game menu or with a null root it changes nothing. Example: back on the
		// about menu becomes WINDOW_EVENT_RETURN_TO_OPTIONS_MENU.
		if (isBackCommand) {

			if (mRootComponent == mGroups[GROUP_OPTIONS_MENU]) {

				event = WINDOW_EVENT_RETURN_TO_MAIN_MENU;

			} else if (mRootComponent == mGroups[GROUP_INFO_MENU]
				|| mRootComponent == mGroups[GROUP_SETTINGS_MENU]
				|| mRootComponent == mGroups[GROUP_ABOUT_MENU]
				) {

				event = WINDOW_EVENT_RETURN_TO_OPTIONS_MENU;

			} else if (mRootComponent == mGroups[GROUP_LANGUAGE_SELECTION]) {

				event = WINDOW_EVENT_CLOSE_LANGUAGE_BOX;

			} else if (mRootComponent == mGroups[GROUP_RESET_CONFIRMATION]) {

				event = WINDOW_EVENT_RESET_CONFIRMATION_NO;

			} else if (mRootComponent == mGroups[GROUP_RESTART_CONFIRMATION]) {

				event = WINDOW_EVENT_RESTART_CONFIRM_NO;

			} else if (mRootComponent == mGroups[GROUP_GO_TO_MENU_CONFIRMATION]) {

				event = WINDOW_EVENT_EXIT_TO_MENU_NO;

			}

		}

		//Handle the event:
		switch (event) {
		case WINDOW_EVENT_GO_TO_GAME:
			// Leaving for the game or the trophy screen clears the root, so update returns early
			// on later frames until a root is set again.
			mRootComponent = null;
			result = FLOW_STATE_GO_TO_GAME;
			break;

		case WINDOW_EVENT_GO_TO_TROPHY_SCREEN:
			mRootComponent = null;
			result = FLOW_STATE_GO_TO_TROPHY_SCREEN;
			break;

		case WINDOW_EVENT_GO_TO_HIGH_SCORES_MENU:
			// Only reports the flow state; the root group is kept.
			result = FLOW_STATE_GO_TO_HIGH_SCORES_SCREEN;
			break;

		case WINDOW_EVENT_GO_TO_OPTIONS_MENU:

			// Navigation cases share one pattern: assign the new root, reset it, call enter, then
			// open the group's textbox where it has one.
			mRootComponent = mGroups[GROUP_OPTIONS_MENU];
			mRootComponent.reset();
			mGroups[GROUP_OPTIONS_MENU].enter();
			mTextboxes[ TEXTBOX_OPTIONS ].open();

		break;

		case WINDOW_EVENT_GO_TO_SETTINGS_MENU:

			mRootComponent = mGroups[GROUP_SETTINGS_MENU];
			mRootComponent.reset();
			mGroups[GROUP_SETTINGS_MENU].enter();
			// Labels are refreshed before the settings textbox opens so they show the current
			// sound settings.
			updateSettingOptions();
			mTextboxes[ TEXTBOX_SETTINGS ].open();


		break;

		case WINDOW_EVENT_CHANGE_MUSIC_SETTING:

			// Flips game music and relabels both menus, saving in the process. When the music
			// player option is supported, the app music player is stopped as well.
			boolean isOn = SoundManager.getInstance().getMusicEnabled();
			SoundManager.getInstance().setMusicEnabled(!isOn);
			updateSettingOptions();

			if(showMusicPlayerOption()) {
				iWrapper.stopCurrentAppMusicPlayerMusic();
			}
			break;

		case WINDOW_EVENT_CHANGE_SOUND_SETTING:

			isOn = SoundManager.getInstance().getSoundsEnabled();
			SoundManager.getInstance().setSoundsEnabled(!isOn);
			updateSettingOptions();
			break;

		case WINDOW_EVENT_OPEN_RESET_CONFIRMATION:
			// The settings textbox closes before the confirmation group becomes the root.
			mTextboxes[ TEXTBOX_SETTINGS ].close(-1);
			mRootComponent = mGroups[GROUP_RESET_CONFIRMATION];
			mRootComponent.reset();
			mGroups[GROUP_RESET_CONFIRMATION].enter();
			mTextboxes[ TEXTBOX_RESET_CONFIRMATION ].open();

		break;

		case WINDOW_EVENT_OPEN_LANGUAGE:
			mTextboxes[ TEXTBOX_SETTINGS ].close(-1);
			mRootComponent = mGroups[GROUP_LANGUAGE_SELECTION];
			mRootComponent.reset();
			mGroups[GROUP_LANGUAGE_SELECTION].enter();
			mTextboxes[ TEXTBOX_LANGUAGES ].open();

		break;

		case WINDOW_EVENT_CLOSE_LANGUAGE_BOX:
			mTextboxes[ TEXTBOX_LANGUAGES ].close(-1);
			mRootComponent = mGroups[GROUP_SETTINGS_MENU];
			mRootComponent.reset();
			mGroups[GROUP_SETTINGS_MENU].enter();
			mTextboxes[ TEXTBOX_SETTINGS ].open();

		break;

		case WINDOW_EVENT_CLOSE_SETTINGS:
			mTextboxes[ TEXTBOX_SETTINGS ].close(-1);
			mRootComponent = mGroups[GROUP_OPTIONS_MENU];
			mRootComponent.reset();
			mGroups[GROUP_OPTIONS_MENU].enter();
			mTextboxes[ TEXTBOX_OPTIONS ].open();
			break;


		case WINDOW_EVENT_RESET_CONFIRMATION_YES:

			// After the reset, control falls through to the No case, so both answers return to the
			// settings menu.
			DCMinigolf3D.iPhoneResetGame();
			//Fall through to confirmation No:

		case WINDOW_EVENT_RESET_CONFIRMATION_NO:

			mTextboxes[ TEXTBOX_RESET_CONFIRMATION ].close(-1);

			mRootComponent = mGroups[GROUP_SETTINGS_MENU];
			mRootComponent.reset();
			mGroups[GROUP_SETTINGS_MENU].enter();
			mTextboxes[ TEXTBOX_SETTINGS ].open();

		break;

		case WINDOW_EVENT_GO_TO_INFO_MENU:

				mRootComponent = mGroups[GROUP_INFO_MENU];
				// Info and about have no entry in mTextboxes; their scrolling textbox lives inside
				// the group and is covered by reset and enter.
				mGroups[GROUP_INFO_MENU].reset();
				mGroups[GROUP_INFO_MENU].enter();

		break;
		
		case WINDOW_EVENT_GO_TO_ABOUT_MENU:

				mRootComponent = mGroups[GROUP_ABOUT_MENU];
				mGroups[GROUP_ABOUT_MENU].reset();
				mGroups[GROUP_ABOUT_MENU].enter();

		break;
		
		case WINDOW_EVENT_RETURN_TO_MAIN_MENU:

				mRootComponent = mGroups[GROUP_MAIN_MENU];
				mRootComponent.reset();
				mGroups[GROUP_MAIN_MENU].enter();

			break;


		case WINDOW_EVENT_RETURN_TO_OPTIONS_MENU:

			mRootComponent = mGroups[GROUP_OPTIONS_MENU];
			mRootComponent.reset();
			mGroups[GROUP_OPTIONS_MENU].enter();
			mTextboxes[ TEXTBOX_OPTIONS ].open();

			break;

		case WINDOW_EVENT_MAP_BACK_TO_MAIN_MENU:

			// Only sets the flow state; the root is not changed.
			result = FLOW_STATE_GO_TO_MAIN_MENU;

			break;

		case WINDOW_EVENT_PAUSE_RESTART:

			mTextboxes[ TEXTBOX_SETTINGS ].close(-1);

			// Switches to the restart confirmation: its Yes restarts the level, and its default No
			// returns to the pause menu.
			mRootComponent = mGroups[GROUP_RESTART_CONFIRMATION];
			mRootComponent.reset();
			mGroups[GROUP_RESTART_CONFIRMATION].enter();
			mTextboxes[ TEXTBOX_RESTART_CONFIRM ].open();

			break;

		case WINDOW_EVENT_RESTART_CONFIRM_NO:

			mTextboxes[ TEXTBOX_RESTART_CONFIRM ].close(-1);
			mRootComponent = mGroups[GROUP_INGAME_MENU];
			mRootComponent.reset();
			mGroups[GROUP_INGAME_MENU].enter();
			mTextboxes[ TEXTBOX_PAUSE ].open();

			break;

		case WINDOW_EVENT_RESTART_CONFIRM_YES:

			mTextboxes[ TEXTBOX_RESTART_CONFIRM ].close(-1);
			mRootComponent = null;
			result = FLOW_STATE_RESTART_LEVEL;

			break;

		case WINDOW_EVENT_REPLAY_BONUS_NO:

			// Sent by the restart box's No button after updateRestartBoxText(..., true); it clears
			// the root and asks for the main menu.
			mRootComponent = null;
			result = FLOW_STATE_GO_TO_MAIN_MENU;

			break;

		case WINDOW_EVENT_PAUSE_CONTINUE:

			mTextboxes[ TEXTBOX_PAUSE ].close(-1);
			// Closes the pause textbox and reports the resume; the root stays the in-game group.
			result = FLOW_STATE_RESUME_FROM_PAUSE;

			break;

		case WINDOW_EVENT_PAUSE_EXIT_TO_MENU:

			mTextboxes[ TEXTBOX_SETTINGS ].close(-1);

			// Opens the exit confirmation: Yes leaves for the main menu and No goes back to the
			// pause menu.
			mRootComponent = mGroups[GROUP_GO_TO_MENU_CONFIRMATION];
			mRootComponent.reset();
			mGroups[GROUP_GO_TO_MENU_CONFIRMATION].enter();
			mTextboxes[ TEXTBOX_EXIT_TO_MENU_CONFIRM ].open();

			break;

		case WINDOW_EVENT_EXIT_TO_MENU_YES:

			mTextboxes[ TEXTBOX_EXIT_TO_MENU_CONFIRM ].close(-1);
			mRootComponent = null;
			result = FLOW_STATE_GO_TO_MAIN_MENU;

			break;

		case WINDOW_EVENT_EXIT_TO_MENU_NO:

			mTextboxes[ TEXTBOX_EXIT_TO_MENU_CONFIRM ].close(-1);
			mRootComponent = mGroups[ GROUP_INGAME_MENU ];
			mRootComponent.reset();
			mGroups[GROUP_INGAME_MENU].enter();
			mTextboxes[ TEXTBOX_PAUSE ].open();

			break;

		case WINDOW_EVENT_RACE_CRASH_RESTART_YES:
			// Restarts the level like the confirmed restart. Its No counterpart has no case here
			// and falls to default, which ignores it because it is below 2000.
			mRootComponent = null;
			result = FLOW_STATE_RESTART_LEVEL;

			break;

		case WINDOW_EVENT_TUTORIAL_MESSAGE_OK:

			mRootComponent = null;
			// Clears the root so play continues once the caller handles FLOW_STATE_TUTORIAL_OK.
			result = FLOW_STATE_TUTORIAL_OK;

			break;

		case WINDOW_EVENT_GET_MORE_GAMES:

			// Tracks the click, then opens the store search through iWrapper; the menu stays as it
			// is.
			DCMinigolf3D.sendTrackingEvent("IMINIGOLF_EVENT_GMG", null, null, null);
			launchBrowserGMG();

			break;

		case WINDOW_EVENT_GET_PREMIUM:

			if (mRootComponent == mGroups[GROUP_MAIN_MENU]) {
				DCMinigolf3D.sendTrackingEvent("IMINIGOLF_EVENT_UPSALE_MENU_SUCCESS", "INGAME", null, null);
			} else {
				DCMinigolf3D.sendTrackingEvent("IMINIGOLF_EVENT_UPSALE_MENU_SUCCESS", "INGAME", null, null);
			}
			// The store page opens after the tracking event; the upsale screen is not closed here.
			launchBrowserGetPremium();

			break;

		case WINDOW_EVENT_OPEN_UPSALE:
			// Guarded because the upsale screen exists only in the free version.
			if (smUpsaleScreen != null) {
				DCMinigolf3D.sendTrackingEvent("IMINIGOLF_EVENT_UPSALE_MENU", "INGAME", null, null);
				smUpsaleScreen.open();
			}
			break;

		case WINDOW_EVENT_CLOSE_UPSALE:
			if (IS_FREE_VERSION && smUpsaleScreen != null) {
				smUpsaleScreen.close();
			}
			break;

		case WINDOW_EVENT_SIGN_IN:
			DCMinigolf3D.sendTrackingEvent("IMINIGOLF_EVENT_IREG_STARTED", null, null, null);
			iWrapper.startIREG();
			break;

		case WINDOW_EVENT_OPEN_MUSIC_PLAYER:
			if(showMusicPlayerOption()) {
				// Game music is turned off and the labels refreshed, with a save, before the app
				// music player opens.
				SoundManager.getInstance().setMusicEnabled(false);
				updateSettingOptions();
				iWrapper.openAppMusicPlayer();
			}
			break;

		//Language buttons send WINDOW_EVENT_CHANGE_LANGUAGE + language index
		default:

			// Events at or above WINDOW_EVENT_CHANGE_LANGUAGE carry a language index, so 2003
			// selects index 3. Every other unmatched event, including FLOW_STATE_NO_EVENT (-1),
			// does nothing, and update returns FLOW_STATE_NO_EVENT.
			if(event>=WINDOW_EVENT_CHANGE_LANGUAGE) {
				//Select the new language:
				int value = event - WINDOW_EVENT_CHANGE_LANGUAGE;
				changeLanguage(value);

			}

			break;

		}

		return result;

	}

	/**
	 * Change language
	 */
    private static void changeLanguage(int value) {
                
       //Close the language box:
        mTextboxes[ TEXTBOX_LANGUAGES ].close(-1);
        
        //Change language if it's a different one
        if(value != Toolkit.getSelectedLanguageIndex()){
        	
        	// The index is stored and saved only when it differs from the current one. No rebuild
        	// happens here; updateTexts is what rebuilds every menu from Toolkit.getText.
        	DCMinigolf3D.setLanguageIndex(value);
            DCMinigolf3D.saveForIPhone();

        }

        // Whether or not the language changed, the root goes back to the main menu, not to
        // settings.
        mRootComponent = mGroups[GROUP_MAIN_MENU];
        mRootComponent.reset();
        mGroups[GROUP_MAIN_MENU].enter();

    }

	/**
	 * Update restart box text
	 */
	public static void updateRestartBoxText(String restartMsg, boolean updateAsDialog) {

		// Requires makePauseTextBox to have run, since it fills smRestartText and smRestartNo. The
		// chosen No event lasts until the next call or a rebuild. With true, No sends
		// WINDOW_EVENT_REPLAY_BONUS_NO, which leaves for the main menu; with false it sends
		// WINDOW_EVENT_RACE_CRASH_RESTART_NO.
		smRestartText.setText(restartMsg);

		if(updateAsDialog) {
			smRestartNo.setEvent(WINDOW_EVENT_REPLAY_BONUS_NO);
		}else{
			smRestartNo.setEvent(WINDOW_EVENT_RACE_CRASH_RESTART_NO);
		}

	}

	/**
	 * Update setting options
	 */
	private static void updateSettingOptions() {

		// Example: with music on and sounds off, the labels become text 159, a space and text 142,
		// and text 155, a space and text 143.
		String ON = Toolkit.getText(142);
		String OFF = Toolkit.getText(143);
		String current = null;
		boolean isOn;

		isOn = SoundManager.getInstance().getMusicEnabled();
		current = (isOn) ? ON : OFF;

		isOn = SoundManager.getInstance().getSoundsEnabled();
		String sfxStatus = (isOn) ? ON : OFF;

		String optionMusic = Toolkit.getText(159) + " " + current;
		String optionSFX = Toolkit.getText(155) + " " + sfxStatus;

		//Update menus:
		mMusicSelectedOption.setText(optionMusic);
		mSFXSelectedOption.setText(optionSFX);
		mMusicSelectedOptionPause.setText(optionMusic);
		mSFXSelectedOptionPause.setText(optionSFX);
		// Saving happens on every relabel, including each openPauseMenu call and each toggle.
		DCMinigolf3D.saveForIPhone();

	}

	/*
	* Update menu texts
	*/
	public static void updateTexts() {
		// Rebuilds every group and textbox with freshly fetched texts. The id lists and
		// mRootComponent carry over unchanged, as described in initMenus.
		initMenus();
	}

}
