/*
 * Reads and writes the JS i18n resource files kept under the folder named by the system property
 * abi.i18n.js.path, one sub-folder per language (<path>/<lang>/<filename>). zh_CN holds the source
 * files; the target languages come as a comma-separated list. A file is built only from the
 * JSI18NFileTemplate pieces: a header line, three lines per package (version tag, package name,
 * registered entries as one-line JSON) and an end line. Reading parses those same lines back.
 */
package kd.bos.abi.i18n;

import static kd.bos.abi.i18n.model.JSI18NFileTemplate.*;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.TypeReference;

/**
 * A stateless helper: every public method reads the files again, and every path goes through
 * root(). The system property must therefore be set before any call, or the call throws an
 * IOException.
 */
public class JSI18NUtil {

	private static final String PATH_PROPERTY = "abi.i18n.js.path";
	/**
	 * The zh_CN folder decides which files exist, and its packages and keys decide what every
	 * generated translation contains.
	 */
	private static final String SOURCE_LANG = "zh_CN";
	private static final String JS_SUFFIX = ".js";
	// "var oPackage=", followed by the package name as a JSON string and ";"
	private static final String PACKAGE_LINE = VAR + " " + PACKAGE_DEFINITION + EQUALS;

	// a parsed file: its version tag and package -> key -> text, in file order
	private record JSFile(String unique, Map<String, Map<String, String>> packages) {
	}

	/**
	 * Lists each source file with its zh_CN version tag under "unique" and, for each target
	 * language, that language's tag, or "" when the language has no such file. For example, with
	 * tlangs "en_US", a source a.js tagged v2 and an en_US copy tagged v1 give {filename=a.js,
	 * unique=v2, en_US=v1}, which shows the translation is behind.
	 */
	public static List<Map<String, String>> loadAllI18nFileModels(String tlangs) throws IOException {
		List<String> langs = splitLangs(tlangs);
		List<Map<String, String>> models = new ArrayList<>();
		// listFiles returns null when the folder is missing or is not a directory, and the null
		// check below turns that into an empty list.
		File[] files = Paths.get(root(), SOURCE_LANG).toFile().listFiles(f -> f.isFile() && f.getName().endsWith(JS_SUFFIX));
		if (files == null) {
			return models;
		}
		// Sorting by name gives a stable order, because listFiles gives no order.
		String[] names = Arrays.stream(files).map(File::getName).sorted().toArray(String[]::new);
		for (String filename : names) {
			Map<String, String> model = new LinkedHashMap<>();
			model.put("filename", filename);
			// The file was just listed, so this read does not return null, but it can still throw
			// if the file is gone or will not parse.
			model.put("unique", read(SOURCE_LANG, filename, true).unique());
			for (String lang : langs) {
				JSFile translated = read(lang, filename, false);
				model.put(lang, translated == null ? "" : translated.unique());
			}
			models.add(model);
		}
		return models;
	}

	/**
	 * Returns the parsed packages of the source and of each target language, keyed by language
	 * code. It first checks that the source's version tag still equals the one the caller listed.
	 * A missing translation comes back as an empty map, so there is one entry for every target
	 * language.
	 */
	public static Map<String, Object> extractI18nFileContent(String tlangs, String filename, String unique) throws IOException {
		List<String> langs = splitLangs(tlangs);
		JSFile source = read(SOURCE_LANG, filename, true);
		if (!source.unique().equals(unique)) {
			throw new IOException("I18n file " + SOURCE_LANG + "/" + filename + " has version tag '" + source.unique()
					+ "', not the expected '" + unique + "'");
		}
		Map<String, Object> content = new LinkedHashMap<>();
		content.put("filename", filename);
		content.put("unique", unique);
		content.put(SOURCE_LANG, source.packages());
		for (String lang : langs) {
			JSFile translated = read(lang, filename, false);
			content.put(lang, translated == null ? new LinkedHashMap<String, Map<String, String>>() : translated.packages());
		}
		return content;
	}

	/**
	 * Builds, but does not write, the text each target language would get. It keeps every source
	 * package and key, takes an existing translation where there is one and the zh_CN text
	 * otherwise, and renders it under the given tag. For example, source {p={a=A0,b=B0}} with
	 * en_US {p={a=A1,c=C1}} gives en_US p={a=A1,b=B0}: keys found only in the translation are
	 * dropped and the key order follows the source.
	 */
	public static Map<String, Object> buildI18nFileContent(String tlangs, String unique, String filename) throws IOException {
		List<String> langs = splitLangs(tlangs);
		JSFile source = read(SOURCE_LANG, filename, true);
		Map<String, Object> content = new LinkedHashMap<>();
		for (String lang : langs) {
			JSFile translated = read(lang, filename, false);
			Map<String, Map<String, String>> packages = new LinkedHashMap<>();
			// source packages and keys; a text already translated for this language wins
			source.packages().forEach((pkg, entries) -> {
				// An empty map stands for a missing file or package, so every key falls back to
				// the source text.
				Map<String, String> old = translated == null ? Map.of() : translated.packages().getOrDefault(pkg, Map.of());
				Map<String, String> merged = new LinkedHashMap<>();
				// A key whose translated value is JSON null also falls back to the source text.
				entries.forEach((key, text) -> merged.put(key, Objects.requireNonNullElse(old.get(key), text)));
				packages.put(pkg, merged);
			});
			content.put(lang, render(unique, packages));
		}
		return content;
	}

	/**
	 * Pairs localeData with the languages by position: the i-th map goes to the i-th language in
	 * tlangs, and maps beyond the language count are ignored. Too few maps are rejected before
	 * anything is written. Each file is overwritten in UTF-8, and a failed write stops the loop,
	 * so the languages before it keep their new files.
	 */
	public static void generateJSI18nFile(String tlangs, String unique, String filename, List<Map<String, Map<String, String>>> localeData)
			throws IOException {
		List<String> langs = splitLangs(tlangs);
		// A null list counts as zero maps, so it passes only when tlangs names no language.
		int given = localeData == null ? 0 : localeData.size();
		if (given < langs.size()) {
			throw new IOException("Cannot generate i18n file " + filename + ": " + langs.size() + " target languages (" + tlangs
					+ ") but locale data for only " + given);
		}
		for (int i = 0; i < langs.size(); i++) {
			Path path = path(langs.get(i), filename);
			try {
				// Creates the language folder the first time a file is written there.
				Files.createDirectories(path.getParent());
				Files.writeString(path, render(unique, localeData.get(i)), StandardCharsets.UTF_8);
			} catch (IOException e) {
				throw new IOException("Cannot write i18n file " + langs.get(i) + "/" + filename + ": " + e.getMessage(), e);
			}
		}
	}

	// reads <path>/<lang>/<filename>; a missing file gives null, or an IOException when required
	private static JSFile read(String lang, String filename, boolean required) throws IOException {
		Path path = path(lang, filename);
		if (!Files.isRegularFile(path)) {
			if (required) {
				throw new IOException("I18n file " + lang + "/" + filename + " does not exist");
			}
			return null;
		}
		// Keeps the first version tag seen. render writes one tag per package, so the later tags
		// in the same file are ignored.
		String unique = null;
		// Holds the name from the latest package line until the next entries line uses it, so each
		// entries line pairs with the package line just before it.
		String pkg = null;
		Map<String, Map<String, String>> packages = new LinkedHashMap<>();
		try {
			for (String line : Files.readAllLines(path, StandardCharsets.UTF_8)) {
				if (line.startsWith(I18N_VERSION_TAG)) {
					unique = unique != null ? unique : line.substring(I18N_VERSION_TAG.length()).trim();
				} else if (line.startsWith(PACKAGE_LINE) && line.endsWith(SEMICOLON)) {
					// The name was written as a JSON string literal, and parsing it removes that
					// quoting.
					pkg = JSON.parseObject(line.substring(PACKAGE_LINE.length(), line.length() - SEMICOLON.length()), String.class);
				} else if (line.startsWith(FILE_PART_HEADER) && line.endsWith(FILE_PART_CONTENT_END)) {
					// An entries line with no package name waiting means the file does not follow
					// the layout that render writes.
					if (pkg == null) {
						throw new IOException("resources registered without a package name before them");
					}
					// the object's closing brace is the first character of FILE_PART_CONTENT_END
					String json = line.substring(FILE_PART_HEADER.length(), line.length() - FILE_PART_CONTENT_END.length() + 1);
					// A LinkedHashMap keeps the keys in file order. If a package name appears
					// twice, the later entries replace the earlier ones but stay at the first
					// position.
					packages.put(pkg, JSON.parseObject(json, new TypeReference<LinkedHashMap<String, String>>() {
					}));
					// Clearing the name makes a second entries line without a new package line
					// fail.
					pkg = null;
				}
			}
		} catch (IOException | JSONException e) {
			// Wraps both I/O and JSON parse errors with the language and file name.
			throw new IOException("Cannot read i18n file " + lang + "/" + filename + ": " + e.getMessage(), e);
		}
		// A file with no version tag line reads as having tag "".
		return new JSFile(unique == null ? "" : unique, packages);
	}

	/**
	 * Writes a header line, then the version tag, package line and entries line for each package,
	 * then the end line, which is the layout read parses. An empty package map gives only the
	 * header and end lines.
	 */
	private static String render(String unique, Map<String, Map<String, String>> packages) {
		StringBuilder text = new StringBuilder(FILE_HEADER_DEFINITION + FILE_WHOLE_CONTENT_START + FILE_FIRST_CONTENT + "\n");
		packages.forEach((pkg, entries) -> {
			// The map serializes with braces around it, and the slice from 1 to length-1 drops
			// them: {"a":"x"} becomes "a":"x".
			String json = JSON.toJSONString(entries);
			text.append(I18N_VERSION_TAG).append(unique).append('\n')
					.append(PACKAGE_LINE).append(JSON.toJSONString(pkg)).append(SEMICOLON).append('\n')
					// FILE_PART_CONTENT_START / FILE_PART_CONTENT_END stand in for the JSON object's own braces
					.append(FILE_PART_HEADER).append(FILE_PART_CONTENT_START).append(json, 1, json.length() - 1)
					.append(FILE_PART_CONTENT_END).append('\n');
		});
		return text.append(FILE_WHOLE_CONTENT_END).append('\n').toString();
	}

	/**
	 * Trims each part and drops blank ones, so " en_US, ,ja_JP " gives [en_US, ja_JP], and null
	 * gives an empty list.
	 */
	private static List<String> splitLangs(String tlangs) {
		List<String> langs = new ArrayList<>();
		for (String lang : tlangs == null ? new String[0] : tlangs.split(COMMA)) {
			if (!lang.isBlank()) {
				langs.add(lang.trim());
			}
		}
		return langs;
	}

	private static Path path(String lang, String filename) throws IOException {
		return Paths.get(root(), lang, filename);
	}

	/**
	 * The property is read on every call, so a changed value applies from the next call on.
	 */
	private static String root() throws IOException {
		String root = System.getProperty(PATH_PROPERTY);
		if (root == null || root.isBlank()) {
			throw new IOException("System property " + PATH_PROPERTY + " is not set, so the i18n file folder is unknown");
		}
		return root;
	}
}
