/*
 * GenImages: writes the game's 2D image data into the assets folder (args[0]): the image table "im"
 * with the packed images img0.png..img9.png, the texture table "tex" with tex0.png and
 * tex1.mp3..tex16.mp3 (raw RGB565), the animation pack "anim", the splash "352", the soft-key icon
 * "353", and the Java source of AnimationIDs (src/main/java/.../game/AnimationIDs.java beside the
 * assets folder). Placeholder art: solid shapes, words drawn with DejaVu where an image has no text
 * of its own. Layout space is 480x320, y down.
 */
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javax.imageio.ImageIO;

import com.talriro.minigolfcommon.game.ResourceIDs;

public class GenImages
{
	static final String FONT_FILE = "/usr/share/fonts/truetype/dejavu/DejaVuSans-Bold.ttf";

	// Palette. Everything under text is light, so the (dark) bitmap fonts stay readable.
	static final int PAPER = 0xFFFFF4D6, PAPER_EDGE = 0xFFB08850;
	static final int BTN = 0xFFFFE07A, BTN_EDGE = 0xFFC89B1E;
	static final int BTN_DOWN = 0xFFFF9A3C, BTN_DOWN_EDGE = 0xFFB85F0A;
	static final int PLAY = 0xFFB4EE8C, PLAY_EDGE = 0xFF58A032;
	static final int PLAY_DOWN = 0xFF62C83A, PLAY_DOWN_EDGE = 0xFF2F7A14;
	static final int HALF = 0xFFCFE3FF, HALF_EDGE = 0xFF6F93C8;
	static final int HALF_DOWN = 0xFF7FB0FF, HALF_DOWN_EDGE = 0xFF3A62A8;
	static final int OVERLAY = 0xFF8FC4E8, HUD = 0xFF203050, GOLD = 0xFFF2C230, GREY = 0xFF9E9E9E;
	static final int[] THEME = { 0xFF6FA8DC, 0xFFE6B35C, 0xFF9575CD, 0xFF6E9E5A };	// Camelot, Pirates, Space, Transylvania
	static final int[] TYPE = { 0xFFA5D6A7, 0xFFEF9A9A, 0xFFCE93D8, 0xFF90CAF9 };	// par, versus, hole in one, time attack

	// ---------------------------------------------------------------- images ("im", img0..9.png)

	/** One record of "im": a solid rectangle (with an optional word) on packed image `sheet`. */
	static class Img
	{
		int sheet, w, h, argb, tx, ty;
		String word;
	}

	static final List<Img> images = new ArrayList<Img>();
	static final Map<String, Integer> imageKeys = new HashMap<String, Integer>();

	/** Returns the image index (= pixel id) of a w x h rectangle, adding it on first use. */
	static int img(int sheet, int w, int h, int argb, String word)
	{
		String key = sheet + "/" + w + "/" + h + "/" + argb + "/" + word;
		Integer id = imageKeys.get(key);
		if (id != null)
			return id;
		Img i = new Img();
		i.sheet = sheet;
		i.w = w;
		i.h = h;
		i.argb = argb;
		i.word = word;
		images.add(i);
		imageKeys.put(key, images.size() - 1);
		return images.size() - 1;
	}

	// ---------------------------------------------------------------- animations ("anim")

	static class Frame
	{
		int ref = 255, w = -1, h = -1;
		final List<int[]> boxes = new ArrayList<int[]>();	// id, x, y, w, h
		final List<int[]> images = new ArrayList<int[]>();	// image id, x, y

		Frame img(int id, int x, int y) { images.add(new int[] { id, x, y }); return this; }
		Frame box(int id, int x, int y, int w, int h) { boxes.add(new int[] { id, x, y, w, h }); return this; }
		Frame size(int fw, int fh) { w = fw; h = fh; return this; }
	}

	static class Anim
	{
		final List<Frame> frames = new ArrayList<Frame>();
	}

	static final Anim[] anims = new Anim[131];

	static Anim anim(int index)
	{
		anims[index] = new Anim();
		return anims[index];
	}

	static Frame frame(Anim a)
	{
		Frame f = new Frame();
		a.frames.add(f);
		return f;
	}

	/** Adds frames that share the data of frame `target`, until the animation has `count` frames. */
	static void refs(Anim a, int target, int count)
	{
		while (a.frames.size() < count)
		{
			Frame f = new Frame();
			f.ref = target;
			a.frames.add(f);
		}
	}

	/** One frame, one image whose top-left is (x, y) from the draw point. */
	static Frame single(int index, int imageId, int x, int y)
	{
		return frame(anim(index)).img(imageId, x, y);
	}

	/** One frame, one w x h image centred on the draw point. */
	static Frame centred(int index, int sheet, int w, int h, int argb, String word)
	{
		return single(index, img(sheet, w, h, argb, word), -w / 2, -h / 2);
	}

	/**
	 * MenusButton sprite: frames 0..2 released (left cap, middle, right cap), 3..5 pressed; box 0
	 * of each frame gives the piece width. The middle is stretched, the right cap is chained to it.
	 */
	static void button(int index, int h, int body, int edge, int bodyDown, int edgeDown)
	{
		Anim a = anim(index);
		for (int pressed = 0; pressed < 2; pressed++)
		{
			int b = pressed == 0 ? body : bodyDown, e = pressed == 0 ? edge : edgeDown;
			frame(a).img(img(0, 8, h, e, null), 0, 0).box(0, 0, 0, 8, h);
			frame(a).img(img(0, 16, h, b, null), 0, 0).box(0, 0, 0, 16, h);
			frame(a).img(img(0, 8, h, e, null), 0, 0).box(0, 0, 0, 8, h);
		}
	}

	/**
	 * MenusTextbox nine-slice (frames 0 TL, 1 top, 2 TR, 3 left, 4 middle, 5 right, 6 BL, 7 bottom,
	 * 8 BR). The pieces are chained by GraphicsGL anchors so that the corners (c x c) lie outside
	 * the box rectangle; the offsets below are the ones MenusTextbox.drawBackground expects. Edge
	 * steps are 16, the middle is 16 x 16 (the code draws it at y - 16). Frame 0's box height
	 * (cornerBoxH) is the "top box" the notification layouts add below the box.
	 */
	static void nineSlice(int index, int c, int cornerBoxH, int edge, int fill)
	{
		Anim a = anim(index);
		int corner = img(0, c, c, edge, null), horizontal = img(0, 16, c, edge, null);
		int vertical = img(0, c, 16, edge, null), middle = img(0, 16, 16, fill, null);
		frame(a).img(corner, -c, -c).box(0, 0, 0, c, cornerBoxH);
		frame(a).img(horizontal, 0, -c).box(0, 0, 0, 16, c);
		frame(a).img(corner, 0, -c).box(0, 0, 0, c, c);
		frame(a).img(vertical, -c, 0).box(0, 0, 0, c, 16);
		frame(a).img(middle, 0, 0).box(0, 0, 0, 16, 16);
		frame(a).img(vertical, 0, 0).box(0, 0, 0, c, 16);
		frame(a).img(corner, -c, 0).box(0, 0, 0, c, c);
		frame(a).img(horizontal, 0, 0).box(0, 0, 0, 16, c);
		frame(a).img(corner, 0, 0).box(0, 0, 0, c, c);
	}

	/** Digit sprite: frame i shows glyph i of `glyphs`, centred, box 0 = its rectangle. */
	static void digits(int index, String glyphs, int w, int h, int argb)
	{
		Anim a = anim(index);
		for (int i = 0; i < glyphs.length(); i++)
			frame(a).img(img(0, w, h, argb, glyphs.substring(i, i + 1)), -w / 2, -h / 2).box(0, -w / 2, -h / 2, w, h);
	}

	/** One frame per language (EN, FR, IT, DE, ES), each the word of that language, centred. */
	static Anim words(int index, String[] perLanguage, int w, int h, int argb)
	{
		Anim a = anim(index);
		for (String word : perLanguage)
			frame(a).img(img(0, w, h, argb, word), -w / 2, -h / 2);
		return a;
	}

	static int shade(int argb, float f)
	{
		int r = Math.min(255, (int)(((argb >> 16) & 0xFF) * f)), g = Math.min(255, (int)(((argb >> 8) & 0xFF) * f));
		int b = Math.min(255, (int)((argb & 0xFF) * f));
		return (argb & 0xFF000000) | (r << 16) | (g << 8) | b;
	}

	static void defineAnims()
	{
		// 0..27 small-card and 28..55 big-card theme images, centred on the card's image box:
		// 0-6 Camelot, 7-13 Pirates, 14-20 Space, 21-27 Transylvania (MapChallengeCardSmall/Big
		// THEME_IMAGES).
		for (int i = 0; i < 28; i++)
		{
			int colour = shade(THEME[i / 7], 0.8f + 0.07f * (i % 7));
			centred(i, 1, 64, 40, colour, null);
			centred(28 + i, 5, 128, 80, colour, null);
		}

		// Loading screen (GLRenderer.drawLoadingScreen): 56 background at (0,0), 57 panel behind
		// the loading text (bottom at y 271) and the bar, 75 bar frame and 74 bar, both drawn at
		// (240, 40); the bar is clipped from 240 - pivotX over width * percent / 100.
		single(56, img(2, 480, 320, 0xFFCDE8C8, null), 0, 0);
		single(57, img(2, 300, 80, 0xFFFFFFFF, null), 90, 228);
		single(75, img(3, 208, 24, 0xFF2E5D2E, null), -104, 232);
		single(74, img(3, 200, 16, 0xFF7CD65A, null), -100, 236);

		// 58: pressed small card, drawn at card x + 5 with quad alignment; covers the 136x96 card.
		single(58, img(1, 136, 96, 0x66FFFFFF, null), -5, 0);

		// 59: power meter above the character (GameEngine.drawPowerMeter): box 0 bottom is the
		// pivot's offset; 125: title (box 1) and number (box 0) centres; 126: digits, % in frame 10;
		// 127: the word per language.
		single(59, img(0, 64, 40, 0xCC203050, null), -32, -20).box(0, -32, -20, 64, 40);
		frame(anim(125)).box(0, -30, 2, 60, 16).box(1, -30, -18, 60, 16);
		digits(126, "0123456789%", 10, 14, HUD);
		words(127, new String[] { "POWER", "PUISS.", "POTENZA", "KRAFT", "FUERZA" }, 56, 14, HUD);

		single(60, img(0, 8, 8, GREY, null), 0, 0);	// not referenced

		// 61: map theme banners, drawn at (240, row top); box 0 height = row header step (see 95).
		String[] banners = { "CAMELOT", "TRANSYLVANIA", "PIRATES", "SPACE", "MASTER", "EXPERT" };
		int[] bannerColours = { THEME[0], THEME[3], THEME[1], THEME[2], 0xFFB0BEC5, 0xFFFFCC80 };
		Anim logos = anim(61);
		for (int i = 0; i < 6; i++)
			frame(logos).img(img(1, 300, 30, bannerColours[i], banners[i]), -150, 0).box(0, -150, 0, 300, 135);

		// 62: debriefing panel, drawn at the centre of anim 120 box 4.
		single(62, img(6, 440, 280, PAPER, null), -220, -140);
		// 63: menu/map/trophy background, full screen (drawn at 0.85 alpha over the menus).
		single(63, img(4, 480, 320, OVERLAY, null), 0, 0);
		// 64: glow behind a won trophy; 65 locked and 66 won trophies (7 frames each), drawn
		// centred at 0.44 scale in the grid and at full size in the close-up.
		centred(64, 7, 220, 220, 0x66FFF59D, null);
		String[] trophies = { "CAMELOT", "TRANSYLV.", "PIRATES", "SPACE", "MASTER", "EXPERT", "100" };
		Anim locked = anim(65), won = anim(66);
		for (int i = 0; i < 7; i++)
		{
			frame(locked).img(img(7, 120, 120, 0xFFB0B0B0, trophies[i]), -60, -60);
			frame(won).img(img(7, 120, 120, GOLD, trophies[i]), -60, -60);
		}

		// 67: tutorial box (TutorialTextBox): top, middle step, bottom, bottom with two pointers.
		Anim tutorial = anim(67);
		frame(tutorial).img(img(0, 160, 20, PAPER, null), 0, 0).box(0, 0, 0, 160, 20);
		frame(tutorial).img(img(0, 160, 16, PAPER, null), 0, 0).box(0, 0, 0, 160, 16);
		frame(tutorial).img(img(0, 160, 20, 0xFFFFE8B0, null), 0, 0).box(0, 0, 0, 160, 20);
		frame(tutorial).img(img(0, 160, 20, 0xFFFFD890, null), 0, 0).box(0, 0, 0, 160, 20);

		// 68: big challenge card, centred on the screen (see 96).
		single(68, img(6, 340, 260, PAPER, null), -170, -130);

		// Buttons: 69 main menu (Trophies, Options; height - 2 = button height), 70 Play, 90
		// half-height buttons (options, settings, pause, languages, More games), 92 every other
		// button (Back, Yes/No, OK, Continue, Play/Close, Skip).
		button(69, 46, BTN, BTN_EDGE, BTN_DOWN, BTN_DOWN_EDGE);
		button(70, 46, PLAY, PLAY_EDGE, PLAY_DOWN, PLAY_DOWN_EDGE);
		button(90, 32, HALF, HALF_EDGE, HALF_DOWN, HALF_DOWN_EDGE);
		button(92, 32, BTN, BTN_EDGE, BTN_DOWN, BTN_DOWN_EDGE);

		// 71 female / 72 male character buttons (MenusSimpleButton): frame 0 normal, 1 pressed,
		// box 0 = hit area from the button position.
		Anim female = anim(71), male = anim(72);
		frame(female).img(img(3, 150, 180, 0xFFF8BBD0, "FEMALE"), 0, 0).box(0, 0, 0, 150, 180);
		frame(female).img(img(3, 150, 180, 0xFFF06292, "FEMALE"), 0, 0).box(0, 0, 0, 150, 180);
		frame(male).img(img(3, 150, 180, 0xFFBBDEFB, "MALE"), 0, 0).box(0, 0, 0, 150, 180);
		frame(male).img(img(3, 150, 180, 0xFF64B5F6, "MALE"), 0, 0).box(0, 0, 0, 150, 180);

		// 73 info/about scrolling box, 77 notification/confirmation box; 78 decoration centred
		// above a notification box (its height + 5 is the text inset).
		nineSlice(73, 16, 16, PAPER_EDGE, PAPER);
		nineSlice(77, 16, 30, PAPER_EDGE, 0xFFFFFFFF);
		single(78, img(0, 96, 24, PAPER_EDGE, null), -48, -28);

		// 76: title on the main menu, centred in anim 91 box 0.
		centred(76, 3, 360, 70, GOLD, null);

		// Small card lock (79), lock stars (80 regular, 81 bonus; 80 also on locked trophies),
		// star burst (82).
		centred(79, 1, 32, 28, 0xFF505050, null);
		centred(80, 1, 24, 24, 0xFFD32F2F, null);
		centred(81, 1, 24, 24, 0xFF7B1FA2, null);
		centred(82, 1, 40, 40, 0x80FFF176, null);

		// 83/84/85: debriefing grid rows (Sprite3Slices, drawn chained): 2-pixel caps, 4-pixel
		// tiles; box 0 height of 83 frame 0 is the cell height.
		int[] rows = { 0xFFDCEDC8, 0xFFFFFFFF, 0xFFE3F2FD };
		for (int r = 0; r < 3; r++)
		{
			Anim a = anim(83 + r);
			int line = img(8, 2, 24, 0xFF5D4037, null);
			frame(a).img(line, 0, 0).box(0, 0, 0, 2, 24);
			frame(a).img(img(8, 4, 24, rows[r], null), 0, 0).box(0, 0, 0, 4, 24);
			frame(a).img(line, 0, 0).box(0, 0, 0, 2, 24);
		}

		// 86: highlight of the scored rating row, centred between the row's texts at text y + 17;
		// 119: star beside that row.
		centred(86, 8, 376, 24, 0x60FFD54F, null);
		centred(119, 8, 16, 16, 0xFFFF8F00, null);

		// 87: in-game pause button at the top right, drawn at (480, 0); releases in
		// 405 < x < 480, 0 < y < 75 pause the game.
		single(87, img(0, 66, 66, BTN, "PAUSE"), -70, 4);

		// 88: upsell layout (free builds): box 0 y = button group offset.
		frame(anim(88)).box(0, 0, 0, 480, 320);
		centred(89, 9, 8, 8, HUD, null);	// bullet, class never built

		// 91: main menu layout. Box 0 title area; boxes 1-3 Play/Trophies/Options (centred at the
		// box centre, top at box y, 200 x 44); boxes 4/5 Unlock/More games (right edge at the
		// box's right edge, 200 x 32).
		frame(anim(91)).box(0, 40, 10, 400, 80).box(1, 140, 100, 200, 44).box(2, 140, 152, 200, 44)
			.box(3, 140, 204, 200, 44).box(4, 20, 272, 200, 32).box(5, 270, 272, 200, 32);

		single(93, img(0, 8, 8, GREY, null), 0, 0);	// not referenced

		// 94: debriefing grid insets: box 2 = grid inside the challenge panel (box 0).
		frame(anim(94)).box(0, 0, 0, 400, 88).box(1, 0, 0, 400, 30).box(2, 12, 10, 376, 68)
			.box(3, 0, 60, 400, 20).box(4, 0, 88, 400, 42);

		// 95: map card slots of one theme row (MapScreen.initializeChallenges): three cards on the
		// first line, two on the second (bonus rows use slots 0-3). Row start = 10 + box 0 y and
		// the row height = box 4 (box 3) bottom; with the banner step of 61 they put the cards 5
		// px under the banner, rows 252 px apart, and the last row fully on screen at the end of
		// the scroll range.
		frame(anim(95)).box(0, 12, -55, 136, 96).box(1, 172, -55, 136, 96).box(2, 332, -55, 136, 96)
			.box(3, 92, 51, 136, 156).box(4, 252, 51, 136, 156);

		// 96: big card layout relative to its centre (240, 160): 0 size, 1 title, 2 track count
		// and description, 3 track image (centred on the card in x), 4 medallion, 5 Close button
		// (top-left at x + 23), 6 Play button (top-right at right - 23), 7 points text.
		frame(anim(96)).box(0, -170, -130, 340, 260).box(1, -160, -124, 320, 26).box(2, -160, -12, 320, 60)
			.box(3, -64, -96, 128, 80).box(4, 100, -76, 40, 40).box(5, -170, 80, 100, 42)
			.box(6, 70, 80, 100, 42).box(7, 90, -30, 70, 20);

		// 97: small card layout from its top-left: 0 card (tap area), 1 title, 2 theme image, 3
		// points digit, 4 points word, 5 unlock text; 98 card background; 100 challenge-type band
		// (frames 0-3) and locked card (frame 4); 102 points digit 0-5; 123 bonus medal.
		frame(anim(97)).box(0, 0, 0, 136, 96).box(1, 4, 2, 128, 22).box(2, 36, 27, 64, 40)
			.box(3, 18, 70, 28, 22).box(4, 50, 70, 80, 22).box(5, 4, 62, 128, 30);
		single(98, img(1, 136, 96, PAPER, null), 0, 0);
		Anim bands = anim(100);
		for (int t = 0; t < 4; t++)
			frame(bands).img(img(1, 136, 26, TYPE[t], null), 0, 0);
		frame(bands).img(img(1, 136, 96, 0xFFBDBDBD, null), 0, 0);
		Anim points = anim(102);
		for (int p = 0; p <= 5; p++)
			frame(points).img(img(1, 22, 22, GOLD, Integer.toString(p)), -11, -11);
		centred(123, 1, 22, 22, 0xFFAB47BC, "B");

		// 99: big card medallion per points (0-5), drawn at box 4 centre - 10; 124 bonus medallion.
		Anim medals = anim(99);
		for (int p = 0; p <= 5; p++)
			frame(medals).img(img(6, 40, 40, GOLD, Integer.toString(p)), -20, -20);
		centred(124, 6, 40, 40, 0xFFAB47BC, "B");

		single(101, img(0, 8, 8, GREY, null), 0, 0);	// not referenced
		single(103, img(0, 8, 8, GREY, null), 0, 0);
		single(104, img(0, 8, 8, GREY, null), 0, 0);
		single(105, img(0, 8, 8, GREY, null), 0, 0);

		// 106: nine-slice read by DebriefingScreen.setAs9Slices (never drawn).
		Anim panel = anim(106);
		frame(panel).img(img(9, 8, 8, PAPER_EDGE, null), 0, 0).box(0, 0, 0, 8, 8);
		refs(panel, 0, 9);

		// 107/108: skill-mode HUD, never drawn.
		centred(107, 9, 12, 12, GOLD, null);
		Anim skill = anim(108);
		frame(skill).img(img(9, 100, 20, HUD, null), 0, 0).box(0, 0, 0, 20, 20).box(1, 20, 0, 20, 20)
			.box(2, 40, 0, 20, 20).box(3, 60, 0, 20, 20).box(4, 80, 0, 20, 20);
		refs(skill, 0, 10);

		// In-game HUD (GameEngine): 109 time-attack clock background at (54, 22) with digits 129
		// (":" = frame 10) from x 17; par mode: 113 "shot" at (43, 16) + stroke digit 114, 110
		// "par" at (50, 36) + par digit 128; versus: 111/112 player at (3 - box 0 x, 16), 113 at
		// (53, 39). Frame widths and header widths set where the digit placement reads them.
		centred(109, 0, 92, 26, HUD, null);
		centred(110, 0, 48, 16, HUD, "PAR").size(48, 16);
		String[][] players = { { "PLAYER 1", "JOUEUR 1", "GIOCATORE 1", "SPIELER 1", "JUGADOR 1" },
			{ "PLAYER 2", "JOUEUR 2", "GIOCATORE 2", "SPIELER 2", "JUGADOR 2" } };
		for (int p = 0; p < 2; p++)
			for (Frame f : words(111 + p, players[p], 100, 18, HUD).frames)
				f.box(0, -50, -9, 100, 18);
		for (Frame f : words(113, new String[] { "SHOT", "COUP", "TIRO", "SCHLAG", "GOLPE" }, 56, 16, HUD).frames)
			f.size(64, 16);
		digits(114, "0123456789", 12, 16, HUD);
		digits(128, "0123456789", 12, 16, HUD);
		digits(129, "0123456789:", 14, 18, HUD);

		// 115: character selection: box 0 title (centre x, top y), boxes 1/2 male/female buttons.
		frame(anim(115)).box(0, 40, 20, 400, 30).box(1, 70, 70, 150, 180).box(2, 260, 70, 150, 180);

		centred(116, 9, 12, 12, 0xFFFFEB3B, null);	// star particle

		// 117 scroll bar track (drawn at (0, 0); box 0 = bar area) and 118 thumb.
		single(117, img(9, 12, 240, 0x80FFFFFF, null), 464, 40).box(0, 464, 40, 12, 240);
		centred(118, 9, 12, 40, 0xC0203050, null);

		// 120: debriefing layout relative to the screen centre: 0 title centre (text top), 2
		// result centre, 3 Continue button (right edge, top), 4 panel centre.
		frame(anim(120)).box(0, -200, -128, 400, 20).box(1, -200, -100, 400, 20).box(2, -200, 40, 400, 20)
			.box(3, 60, 88, 140, 42).box(4, -220, -140, 440, 280);
		// 121: rating table rows (page 1): boxes 3 + 2r / 4 + 2r give the left text's left edge and
		// the right text's right edge of row r, text top at box y.
		Frame table = frame(anim(121));
		for (int i = 0; i < 10; i++)
			table.box(3 + i, -190, -92 + 34 * (i / 2), 380, 24);

		// 122: trophy screen: 0 close-up header band (footer mirrored at the bottom), 1 back
		// button, 2..8 trophy centres (tap radius 38): four on top, three below.
		Frame trophyLayout = frame(anim(122)).box(0, 0, 10, 480, 36).box(1, 5, 287, 80, 28);
		int[][] centres = { { 90, 110 }, { 190, 110 }, { 290, 110 }, { 390, 110 }, { 140, 210 }, { 240, 210 }, { 340, 210 } };
		for (int i = 0; i < 7; i++)
			trophyLayout.box(2 + i, centres[i][0] - 38, centres[i][1] - 38, 76, 76);

		centred(130, 7, 84, 84, 0x80FFFFFF, null);	// pressed trophy
	}

	/** Header bounds: pivot = offset of the draw point inside the union of the frames' images. */
	static int[] bounds(Anim a)
	{
		int x0 = Integer.MAX_VALUE, y0 = Integer.MAX_VALUE, x1 = Integer.MIN_VALUE, y1 = Integer.MIN_VALUE;
		for (Frame f : a.frames)
			for (int[] r : f.images)
			{
				Img i = images.get(r[0]);
				x0 = Math.min(x0, r[1]);
				y0 = Math.min(y0, r[2]);
				x1 = Math.max(x1, r[1] + i.w);
				y1 = Math.max(y1, r[2] + i.h);
			}
		return x0 > x1 ? new int[4] : new int[] { -x0, -y0, x1 - x0, y1 - y0 };
	}

	/** Animation blob with long coordinates (flag bit 0), byte delays, no timeline. */
	static byte[] blob(Anim a) throws IOException
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		int n = a.frames.size();
		out.write(1);
		out.write(n);
		out.write(1);	// loop preference
		out.write(0);	// continuous nested animations
		for (int v : bounds(a))
			out.writeShort(v);
		out.write(0);	// alignment
		for (Frame f : a.frames)
			out.write(f.ref);
		for (int i = 0; i < n; i++)
			out.write(100);	// delay in ms
		out.write(0);	// no timeline
		for (Frame f : a.frames)
		{
			if (f.ref != 255)
				continue;
			int w = 0, h = 0;
			for (int[] r : f.images)
			{
				w = Math.max(w, images.get(r[0]).w);
				h = Math.max(h, images.get(r[0]).h);
			}
			out.writeShort(f.w >= 0 ? f.w : w);
			out.writeShort(f.h >= 0 ? f.h : h);
			out.write(f.boxes.size());
			for (int[] b : f.boxes)
			{
				out.write(b[0]);
				for (int k = 1; k < 5; k++)
					out.writeShort(b[k]);
			}
			out.writeShort(f.images.size());
			for (int[] r : f.images)
			{
				out.write(1);
				out.writeShort(r[1]);
				out.writeShort(r[2]);
				out.write(0);
				out.writeInt(r[0]);	// pixel id = image index (AnimationIDs identity pairs)
				out.write(0);
			}
		}
		return bytes.toByteArray();
	}

	/**
	 * Re-reads a blob the way Animation and AnimationFrame do (long coordinates, no timeline):
	 * returns the frame count, throws if the data is short, long or inconsistent.
	 */
	static int parse(byte[] data) throws IOException
	{
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
		int flags = in.read(), count = in.read();
		in.read();
		in.read();
		in.readShort();
		in.readShort();
		in.readShort();
		in.readShort();
		in.read();
		int[] ref = new int[count];
		for (int i = 0; i < count; i++)
			ref[i] = in.read();
		for (int i = 0; i < count; i++)
			if ((flags & 2) != 0)
				in.readShort();
			else if (in.read() == 0 && count > 1)
				throw new IOException("zero delay in a multi-frame animation");
		if (in.read() != 0 || (flags & 1) == 0 || count < 1)
			throw new IOException("bad header");
		for (int i = 0; i < count; i++)
		{
			boolean own = count == 1 || ref[i] == 255;
			if (!own && (ref[i] >= count || ref[ref[i]] != 255))
				throw new IOException("bad frame reference " + ref[i]);
			if (!own)
				continue;
			in.readShort();
			in.readShort();
			int boxes = in.read();
			for (int b = 0; b < boxes; b++)
			{
				in.read();
				for (int k = 0; k < 4; k++)
					in.readShort();
			}
			short inst = in.readShort();
			if (inst < 0)
				throw new IOException("negative instruction count");
			for (int k = 0; k < inst; k++)
			{
				if (in.read() != 1)
					throw new IOException("renderable other than an image");
				in.readShort();
				in.readShort();
				in.read();
				int pixelId = in.readInt();
				in.readUnsignedByte();
				if (pixelId < 0 || pixelId >= images.size())
					throw new IOException("unknown pixel id " + pixelId);
			}
		}
		if (in.available() != 0)
			throw new IOException(in.available() + " bytes left over");
		return count;
	}

	static void writeAnimPack(File dir) throws IOException
	{
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		ByteArrayOutputStream head = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(head);
		Map<String, Integer> offsets = new HashMap<String, Integer>();
		int start = 4 + 6 * anims.length;
		out.writeInt(anims.length);
		for (int i = 0; i < anims.length; i++)
		{
			if (anims[i] == null)
				throw new IllegalStateException("animation " + i + " not defined");
			byte[] b = blob(anims[i]);
			try
			{
				parse(b);
			}
			catch (IOException e)
			{
				throw new IllegalStateException("animation " + i + ": " + e.getMessage());
			}
			String key = new String(b, StandardCharsets.ISO_8859_1);
			Integer offset = offsets.get(key);
			if (offset == null)
			{
				offset = start + body.size();
				offsets.put(key, offset);
				body.write(b);
			}
			out.writeInt(offset);
			out.writeShort(b.length);
		}
		head.write(body.toByteArray());
		write(new File(dir, "anim"), head.toByteArray());
	}

	// ---------------------------------------------------------------- drawing and packing

	static Font font;

	/** Fills a rectangle of g with the colour and centres the word (dark or white) on it. */
	static void paint(Graphics2D g, int x, int y, int w, int h, int argb, String word)
	{
		g.setComposite(java.awt.AlphaComposite.Src);
		g.setColor(new Color(argb, true));
		g.fillRect(x, y, w, h);
		if (word == null)
			return;
		g.setComposite(java.awt.AlphaComposite.SrcOver);
		float size = Math.min(28f, h * 0.6f);
		FontMetrics m;
		do
		{
			m = g.getFontMetrics(font.deriveFont(size));
			size -= 0.5f;
		}
		while (m.stringWidth(word) > w - 4 && size > 4);
		int luma = (((argb >> 16) & 0xFF) * 3 + ((argb >> 8) & 0xFF) * 6 + (argb & 0xFF)) / 10;
		g.setColor(luma > 140 ? new Color(0x202020) : Color.WHITE);
		g.setFont(m.getFont());
		g.drawString(word, x + (w - m.stringWidth(word)) / 2, y + (h - m.getHeight()) / 2 + m.getAscent());
	}

	static int pot(int v)
	{
		int p = 16;
		while (p < v)
			p <<= 1;
		return p;
	}

	/** Shelf-packs the images of each sheet (2-pixel gaps) and writes img0.png..img9.png and "im". */
	static void writeImages(File dir) throws IOException
	{
		ByteArrayOutputStream table = new ByteArrayOutputStream();
		for (int sheet = 0; sheet < 10; sheet++)
		{
			List<Img> list = new ArrayList<Img>();
			for (Img i : images)
				if (i.sheet == sheet)
					list.add(i);
			list.sort((a, b) -> b.h != a.h ? b.h - a.h : b.w - a.w);
			int width = 16;
			for (Img i : list)
				width = Math.max(width, pot(i.w + 2));
			width = Math.max(width, list.size() > 8 ? 512 : width);
			int x = 0, y = 0, shelf = 0;
			for (Img i : list)
			{
				if (x + i.w > width)
				{
					x = 0;
					y += shelf + 2;
					shelf = 0;
				}
				i.tx = x;
				i.ty = y;
				x += i.w + 2;
				shelf = Math.max(shelf, i.h);
			}
			BufferedImage png = new BufferedImage(width, pot(y + shelf), BufferedImage.TYPE_INT_ARGB);
			Graphics2D g = png.createGraphics();
			g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
			for (Img i : list)
				paint(g, i.tx, i.ty, i.w, i.h, i.argb, i.word);
			g.dispose();
			ImageIO.write(png, "png", new File(dir, "img" + sheet + ".png"));
		}
		DataOutputStream out = new DataOutputStream(table);
		for (Img i : images)
		{
			out.write(i.sheet);
			out.writeShort(i.tx);
			out.writeShort(i.ty);
			out.writeShort(i.w);
			out.writeShort(i.h);
		}
		write(new File(dir, "im"), table.toByteArray());
	}

	// ---------------------------------------------------------------- 3D textures ("tex")

	/**
	 * Track-piece atlas of each theme (texture ids 17-20): 64x64, a 4x4 grid of 16x16 solid cells,
	 * cell (col, row) covering u in [col/4, (col+1)/4], v in [row/4, (row+1)/4] (v down):
	 *   row 0: green, border, cup, sand;  row 1: water, ground, flag pole, flag;
	 *   row 2: object, moving part, hazard (laser/fire), sign;  row 3: tee, wood/bridge, accent, pickup.
	 * Only green, border and accent depend on the theme (Camelot, Transylvania, Pirate, Space).
	 */
	static int[] trackAtlas(int theme)
	{
		int[][] themed = { { 0x4CAF50, 0x9E9E9E, 0xC62828 }, { 0x558B2F, 0x4A2C5A, 0x8E24AA },
			{ 0x66BB6A, 0x8D6E63, 0x1565C0 }, { 0x26A69A, 0x607D8B, 0xFFB300 } };
		return new int[] { themed[theme][0], themed[theme][1], 0x111111, 0xF4D58D,
			0x2196F3, 0x795548, 0xEEEEEE, 0xE53935,
			0xB0BEC5, 0x546E7A, 0xFF5722, 0xFFEB3B,
			0x81C784, 0xA1887F, themed[theme][2], 0x00E5FF };
	}

	/** RGB565 texture: little-endian width and height, then little-endian pixels, rows top-down. */
	static byte[] rgb565(int w, int h, int[] cells, int cellsPerRow, int cell)
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int v : new int[] { w, h })
			for (int k = 0; k < 4; k++)
				out.write(v >> (8 * k));
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++)
			{
				int c = cells[(y / cell) * cellsPerRow + x / cell];
				int p = ((c >> 19) & 0x1F) << 11 | ((c >> 10) & 0x3F) << 5 | ((c >> 3) & 0x1F);
				out.write(p);
				out.write(p >> 8);
			}
		return out.toByteArray();
	}

	static void writeTextures(File dir) throws IOException
	{
		// id -> packed image, x, y, w, h. tex0.png holds the blended effects (4x4 cells of 16),
		// tex1-4 the track atlases, 5-10 the other non-theme textures, 11-16 the theme world
		// textures; no non-theme id shares an image with a theme id (ResourceManager loads theme
		// images only with their theme).
		int[][] tex = new int[33][];
		int[] effects = { 3, 4, 5, 6, 7, 8, 9, 11, 12, 13, 14, 15, 16 };
		int[] effectColours = { 0xFFFFF59D, 0xFFFF9800, 0xA0BCAAA4, 0xFFC6FF00, 0xFF18FFFF, 0xFFFFD600, 0xFFFF5722,
			0xFFFFFFFF, 0x80FFFFFF, 0xC0FFFFFF, 0x80B3E5FC, 0x80CE93D8, 0x80000000 };
		BufferedImage sheet = new BufferedImage(64, 64, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = sheet.createGraphics();
		for (int k = 0; k < effects.length; k++)
		{
			tex[effects[k]] = new int[] { 0, (k % 4) * 16, (k / 4) * 16, 16, 16 };
			paint(g, (k % 4) * 16, (k / 4) * 16, 16, 16, effectColours[k], null);
		}
		g.dispose();
		ImageIO.write(sheet, "png", new File(dir, "tex0.png"));
		for (int theme = 0; theme < 4; theme++)
		{
			tex[17 + theme] = new int[] { 1 + theme, 0, 0, 64, 64 };
			write(new File(dir, "tex" + (1 + theme) + ".mp3"), rgb565(64, 64, trackAtlas(theme), 4, 16));
		}
		// single textures: id, image, colour (male, female, ball, props 10/31/32, theme worlds)
		int[][] singles = { { 0, 5, 0x1E88E5 }, { 1, 6, 0xEC407A }, { 2, 7, 0xFFFFFF }, { 10, 8, 0x8D6E63 },
			{ 31, 9, 0xEFEBE9 }, { 32, 10, 0x3949AB }, { 30, 15, 0x0288D1 }, { 29, 16, 0x76FF03 } };
		for (int[] s : singles)
		{
			tex[s[0]] = new int[] { s[1], 0, 0, 16, 16 };
			write(new File(dir, "tex" + s[1] + ".mp3"), rgb565(16, 16, new int[] { s[2] }, 1, 16));
		}
		// pairs of theme world textures sharing one 32x16 image: Camelot, Transylvania, Pirate, Space
		int[][] pairs = { { 21, 22, 11, 0xBDBDBD, 0xB71C1C }, { 23, 24, 12, 0x424242, 0x6A1B9A },
			{ 27, 28, 13, 0xFFE082, 0x6D4C41 }, { 25, 26, 14, 0x90A4AE, 0x1A237E } };
		for (int[] p : pairs)
		{
			tex[p[0]] = new int[] { p[2], 0, 0, 16, 16 };
			tex[p[1]] = new int[] { p[2], 16, 0, 16, 16 };
			write(new File(dir, "tex" + p[2] + ".mp3"), rgb565(32, 16, new int[] { p[3], p[4] }, 2, 16));
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		for (int[] t : tex)
		{
			out.write(t[0]);
			for (int k = 1; k < 5; k++)
				out.writeShort(t[k]);
		}
		write(new File(dir, "tex"), bytes.toByteArray());
	}

	// ---------------------------------------------------------------- other files

	static void writePng(File file, int w, int h, int back, int shape, int sx, int sy, int sw, int sh) throws IOException
	{
		BufferedImage png = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = png.createGraphics();
		paint(g, 0, 0, w, h, back, null);
		paint(g, sx, sy, sw, sh, shape, null);
		g.dispose();
		ImageIO.write(png, "png", file);
	}

	/** AnimationIDs.RESOURCE_IMAGE_INDICES: pixel id / image index pairs (identity). */
	static void writeAnimationIds(File file) throws IOException
	{
		StringBuilder s = new StringBuilder();
		s.append("package com.talriro.minigolfcommon.game;\n\n");
		s.append("/**\n * Pairs of pixel id and \"im\" image index used by AnimationFrame; generated by tools/src/GenImages.java.\n */\n");
		s.append("public class AnimationIDs\n{\n\tpublic static final int[] RESOURCE_IMAGE_INDICES =\n\t{\n");
		for (int i = 0; i < images.size(); i++)
			s.append(i % 8 == 0 ? "\t\t" : " ").append(i).append(", ").append(i).append(',')
				.append(i % 8 == 7 || i == images.size() - 1 ? "\n" : "");
		s.append("\t};\n}\n");
		write(file, s.toString().getBytes(StandardCharsets.UTF_8));
	}

	static void write(File file, byte[] data) throws IOException
	{
		FileOutputStream out = new FileOutputStream(file);
		out.write(data);
		out.close();
	}

	public static void main(String[] args) throws Exception
	{
		System.setProperty("java.awt.headless", "true");
		font = Font.createFont(Font.TRUETYPE_FONT, new File(FONT_FILE));
		File dir = new File(args[0]);
		defineAnims();
		writeAnimPack(dir);
		writeImages(dir);
		writeTextures(dir);
		writePng(new File(dir, Integer.toString(ResourceIDs.RID_GFX_DC_LOGO)), 512, 256, 0xFF1E3A5F, 0xFFF2C230, 176, 48, 160, 160);
		writePng(new File(dir, Integer.toString(ResourceIDs.RID_GFX_SOFTKEY_ICON)), 32, 32, 0x00000000, 0xFFF2C230, 4, 4, 24, 24);
		writeAnimationIds(new File(dir.getAbsoluteFile().getParentFile(), "java/com/talriro/minigolfcommon/game/AnimationIDs.java"));
	}
}
