// Writes the text table "l" (5 languages x 166 texts) from tools/data/texts_<code>.txt.
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.List;

/**
 * readAll checks every language file, and then main writes the language and text counts followed
 * by each text with writeUTF, language by language, to the file "l" in args[0].
 */
public class GenTexts
{
	/** Language order of MenusWindowsManager.LANG_*: EN, FR, IT, DE, ES. */
	static final String[] LANGUAGES = { "en", "fr", "it", "de", "es" };
	/** TextIDs.TEXT_COUNT */
	static final int TEXT_COUNT = 166;

	/** All texts, [language][id], read from tools/data (relative to the project folder). */
	static String[][] readAll() throws IOException
	{
		String[][] texts = new String[LANGUAGES.length][TEXT_COUNT];
		for (int l = 0; l < LANGUAGES.length; l++)
		{
			// The path is relative, so the tool must be run from the project folder.
			Path file = Paths.get("tools", "data", "texts_" + LANGUAGES[l] + ".txt");
			List<String> lines = Files.readAllLines(file, StandardCharsets.UTF_8);
			for (String line : lines)
			{
				if (line.isEmpty() || line.startsWith("#"))
					continue;
				// Lines are "id TAB text", and a line without a tab or with an id outside 0..165
				// throws.
				int tab = line.indexOf('\t');
				int id = Integer.parseInt(line.substring(0, tab));
				// Each id may appear only once per language file, and the loop below requires
				// every id to be present.
				if (texts[l][id] != null)
					throw new IOException(file + ": id " + id + " twice");
				texts[l][id] = line.substring(tab + 1);
			}
			for (int id = 0; id < TEXT_COUNT; id++)
			{
				if (texts[l][id] == null)
					throw new IOException(file + ": id " + id + " missing");
			}
		}
		return texts;
	}

	public static void main(String[] args) throws IOException
	{
		String[][] texts = readAll();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeInt(LANGUAGES.length);
		out.writeInt(TEXT_COUNT);
		for (String[] language : texts)
		{
			for (String text : language)
				out.writeUTF(text);
		}
		out.flush();
		Files.write(Paths.get(args[0], "l"), bytes.toByteArray());
	}
}
