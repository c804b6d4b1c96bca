// Writes the 13 sound effects and 5 music loops as "<rid>.wav": short synthesised tones,
// 8 kHz mono 16-bit PCM.
import com.talriro.minigolfcommon.game.ResourceIDs;

import java.io.*;
import java.nio.file.*;
import java.util.Random;

/**
 * Each entry of SOUNDS becomes one WAV file: main synthesises the entry's notes one after another
 * into a single sample buffer, and wav puts a header in front of that buffer.
 */
public class GenSounds
{
	/**
	 * Sets both the note lengths and the header rates: a note of ms milliseconds gets ms * RATE /
	 * 1000 samples, so 60 ms gives 480 samples.
	 */
	static final int RATE = 8000;

	/**
	 * rid, noise share, then notes as {start Hz, end Hz, ms} (0 Hz = rest). Every note starts
	 * quickly and fades out, so effects end silent and music loops without a click.
	 */
	static final Object[][] SOUNDS = {
		{ ResourceIDs.RID_SND_MENUBUTTON, 0f, new int[][] { { 1200, 1200, 60 } } },
		{ ResourceIDs.RID_SND_BALL_BORDER, 0.3f, new int[][] { { 300, 220, 90 } } },
		{ ResourceIDs.RID_SND_BALL_HIT, 0.4f, new int[][] { { 900, 700, 80 } } },
		{ ResourceIDs.RID_SND_BALL_HOLE, 0.1f, new int[][] { { 520, 500, 120 }, { 390, 370, 180 } } },
		{ ResourceIDs.RID_SND_BALL_DESTROYED, 0.5f, new int[][] { { 600, 150, 400 } } },
		{ ResourceIDs.RID_SND_BALL_OUTSIDE, 0f, new int[][] { { 330, 330, 150 }, { 220, 220, 200 } } },
		{ ResourceIDs.RID_SND_MOVEMENT, 0.2f, new int[][] { { 440, 660, 100 } } },
		{ ResourceIDs.RID_SND_HIGH_SCORE, 0f, new int[][] { { 523, 523, 120 }, { 659, 659, 120 }, { 784, 784, 120 }, { 1047, 1047, 300 } } },
		{ ResourceIDs.RID_SND_LOSING, 0f, new int[][] { { 392, 392, 150 }, { 330, 330, 150 }, { 262, 250, 300 } } },
		{ ResourceIDs.RID_SND_TIMER_PICKUP, 0f, new int[][] { { 880, 880, 80 }, { 1320, 1320, 140 } } },
		{ ResourceIDs.RID_SND_TIMER_TICK, 0f, new int[][] { { 2000, 2000, 30 } } },
		{ ResourceIDs.RID_SND_WINNING, 0f, new int[][] { { 523, 523, 110 }, { 659, 659, 110 }, { 784, 784, 260 } } },
		{ ResourceIDs.RID_SND_UNLOCK, 0f, new int[][] { { 660, 660, 120 }, { 990, 990, 220 } } },
		{ ResourceIDs.RID_SND_MUSIC_MENU, 0f, melody(250, 523, 659, 784, 659, 698, 880, 784, 0) },
		{ ResourceIDs.RID_SND_MUSIC_INGAME_CAMELOT, 0f, melody(250, 294, 440, 392, 349, 330, 294, 262, 294) },
		{ ResourceIDs.RID_SND_MUSIC_INGAME_TRANSYLVANIA, 0f, melody(300, 220, 262, 330, 311, 294, 262, 247, 0) },
		{ ResourceIDs.RID_SND_MUSIC_INGAME_PIRATE, 0f, melody(200, 392, 494, 587, 494, 392, 587, 523, 440, 392, 0) },
		{ ResourceIDs.RID_SND_MUSIC_INGAME_SPACE, 0f, melody(150, 880, 1319, 1047, 1568, 880, 1319, 1175, 1760, 1047, 1568, 0, 0) },
	};

	/** A melody of equal notes of the given length. */
	static int[][] melody(int ms, int... hz)
	{
		// Each note keeps the same start and end Hz, so it holds one pitch without a glide, and a
		// 0 passed in becomes a rest of the same length.
		int[][] notes = new int[hz.length][];
		for (int i = 0; i < hz.length; i++)
			notes[i] = new int[] { hz[i], hz[i], ms };
		return notes;
	}

	public static void main(String[] args) throws IOException
	{
		// A fixed seed gives the same noise on every run, and because one generator is shared in
		// SOUNDS order, reordering entries changes the noise of later sounds.
		Random random = new Random(1);
		for (Object[] s : SOUNDS)
		{
			float noise = (Float) s[1];
			ByteArrayOutputStream pcm = new ByteArrayOutputStream();
			for (int[] note : (int[][]) s[2])
			{
				// Integer division drops any fraction of a sample.
				int n = note[2] * RATE / 1000;
				// The phase restarts at zero for each note.
				double phase = 0;
				for (int i = 0; i < n; i++)
				{
					double t = (double) i / n;
					// Pitch glides linearly from start to end Hz, so for { 600, 150, 400 } at t =
					// 0.5 the pitch is 375 Hz.
					double hz = note[0] + (note[1] - note[0]) * t;
					// Adding up the phase step by step keeps the wave continuous while the
					// frequency changes.
					phase += 2 * Math.PI * hz / RATE;
					double v = 0;
					// Only the start Hz is checked, so a note starting at 0 writes silent samples.
					if (note[0] > 0)
					{
						// A fundamental plus a second harmonic at 0.3 stays within ±1.3, and after
						// the 0.35 scale the sample stays below ±0.46, well inside 16 bits.
						double tone = Math.sin(phase) + 0.3 * Math.sin(2 * phase);
						v = (1 - noise) * tone + noise * (random.nextDouble() * 2 - 1);
						// The attack ramp i / 40 reaches full volume after 5 ms (40 samples), and
						// the fade (1 - t)² reaches zero at the note's end.
						v *= Math.min(1, i / (RATE * 0.005)) * (1 - t) * (1 - t) * 0.35;
					}
					// Low byte first makes little-endian 16-bit samples, and the masks keep the
					// two's-complement sign bits.
					int sample = (int) Math.round(v * 32767);
					pcm.write(sample & 0xff);
					pcm.write((sample >> 8) & 0xff);
				}
			}
			// The file name is the resource id plus ".wav", written in the folder given by
			// args[0].
			Files.write(Paths.get(args[0], s[0] + ".wav"), wav(pcm.toByteArray()));
		}
	}

	/** RIFF/WAVE header (PCM, mono, 16-bit, RATE Hz) followed by the samples. */
	static byte[] wav(byte[] data) throws IOException
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeBytes("RIFF");
		// DataOutputStream writes big-endian, so each reverseBytes makes the value little-endian
		// as WAV needs; 36 counts "WAVE", the 24-byte fmt chunk and the 8-byte data header.
		out.writeInt(Integer.reverseBytes(36 + data.length));
		out.writeBytes("WAVEfmt ");
		// The fmt body is 16 bytes: format 1 (PCM), then 1 channel.
		out.writeInt(Integer.reverseBytes(16));
		out.writeShort(Short.reverseBytes((short) 1));
		out.writeShort(Short.reverseBytes((short) 1));
		out.writeInt(Integer.reverseBytes(RATE));
		// A mono 16-bit sample takes 2 bytes, giving a byte rate of RATE * 2 and a block align of
		// 2.
		out.writeInt(Integer.reverseBytes(RATE * 2));
		out.writeShort(Short.reverseBytes((short) 2));
		out.writeShort(Short.reverseBytes((short) 16));
		out.writeBytes("data");
		out.writeInt(Integer.reverseBytes(data.length));
		out.write(data);
		out.flush();
		return bytes.toByteArray();
	}
}
