/*
 * Stand-in for the translation server, which cannot be had here. It answers the two POSTs that
 * Motra sends to TranslatorStore.serverUrl: /handango_conf.php (a translation, computed word by
 * word from a small word table) and /handango_upd.php (its own language table). The emulator's
 * JVM reaches it through -Dhttp.proxyHost/-Dhttp.proxyPort, so the app's server URL stays as it is.
 *
 * Run: java stubs/TranslatorServer.java [port] [--sponsor "text"]   (port 8080 by default)
 * With --sponsor every translation reply carries that text and a small banner made at start.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import javax.imageio.ImageIO;

public class TranslatorServer {
	/** One row a word; the columns follow LANGS, so any pair translates through the same row. */
	static final String[] LANGS = {"en", "de", "es", "fr", "it", "pt", "ja", "ko", "zh-CN"};
	static final String[][] WORDS = {
		{"hello", "hallo", "hola", "bonjour", "ciao", "olá", "こんにちは", "안녕하세요", "你好"},
		{"goodbye", "tschüss", "adiós", "au revoir", "arrivederci", "adeus", "さようなら", "안녕히", "再见"},
		{"yes", "ja", "sí", "oui", "sì", "sim", "はい", "네", "是"},
		{"no", "nein", "no", "non", "no", "não", "いいえ", "아니요", "不"},
		{"please", "bitte", "por favor", "s'il vous plaît", "per favore", "por favor", "どうぞ", "제발", "请"},
		{"thanks", "danke", "gracias", "merci", "grazie", "obrigado", "ありがとう", "감사합니다", "谢谢"},
		{"water", "Wasser", "agua", "eau", "acqua", "água", "水", "물", "水"},
		{"bread", "Brot", "pan", "pain", "pane", "pão", "パン", "빵", "面包"},
		{"coffee", "Kaffee", "café", "café", "caffè", "café", "コーヒー", "커피", "咖啡"},
		{"beer", "Bier", "cerveza", "bière", "birra", "cerveja", "ビール", "맥주", "啤酒"},
		{"house", "Haus", "casa", "maison", "casa", "casa", "家", "집", "房子"},
		{"car", "Auto", "coche", "voiture", "macchina", "carro", "車", "차", "汽车"},
		{"train", "Zug", "tren", "train", "treno", "trem", "電車", "기차", "火车"},
		{"station", "Bahnhof", "estación", "gare", "stazione", "estação", "駅", "역", "车站"},
		{"hotel", "Hotel", "hotel", "hôtel", "albergo", "hotel", "ホテル", "호텔", "酒店"},
		{"street", "Straße", "calle", "rue", "strada", "rua", "通り", "거리", "街"},
		{"friend", "Freund", "amigo", "ami", "amico", "amigo", "友達", "친구", "朋友"},
		{"day", "Tag", "día", "jour", "giorno", "dia", "日", "날", "天"},
		{"night", "Nacht", "noche", "nuit", "notte", "noite", "夜", "밤", "夜"},
		{"good", "gut", "bueno", "bon", "buono", "bom", "良い", "좋은", "好"},
		{"morning", "Morgen", "mañana", "matin", "mattina", "manhã", "朝", "아침", "早上"},
		{"where", "wo", "dónde", "où", "dove", "onde", "どこ", "어디", "哪里"},
		{"is", "ist", "es", "est", "è", "é", "です", "입니다", "是"},
		{"the", "der", "el", "le", "il", "o", "その", "그", "这"},
	};
	/** The app's 18 default pairs and one more; the id is the place in the list. */
	static final String[] TABLE = {
		"en|de.Eng-German.English to German", "en|es.Eng-Spanish.English to Spanish",
		"en|fr.Eng-French.English to French", "en|it.Eng-Italian.English to Italian",
		"en|pt.Eng-Portuguese.English to Portuguese", "en|ja.Eng-Japanese.English to Japanese",
		"en|ko.Eng-Korea.English to Korea", "en|zh-CN.Eng-Chi Simp.English to Simplified Chinese",
		"de|en.Ger-English.German to English", "de|fr.Ger-French.German to French",
		"es|en.Spa-English.Spanish to English", "fr|en.Fra-English.French to English",
		"fr|de.Fra-German.French to German", "it|en.Ita-English.Italian to English",
		"pt|en.Por-English.Portuguese to English", "ja|en.Jpn-English.Japanese to English",
		"ko|en.Kor-English.Korean to English", "zh-CN|en.Chi Simp-Eng.Simplified Chinese to English",
		"de|es.Ger-Spanish.German to Spanish",
	};

	static byte[] sponsor = new byte[0];
	static byte[] banner = new byte[0];

	public static void main(String[] args) throws IOException {
		int port = 8080;
		for (int i = 0; i < args.length; i++) {
			if (args[i].equals("--sponsor")) {
				sponsor = args[++i].getBytes(StandardCharsets.UTF_8);
				banner = makeBanner();
			} else {
				port = Integer.parseInt(args[i]);
			}
		}
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/", TranslatorServer::handle);
		server.start();
		System.out.println("Translation server stand-in on localhost:" + port);
	}

	static void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		System.out.println(exchange.getRequestMethod() + " " + path + " " + body);
		Map<String, String> fields = new HashMap<>();
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) fields.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
		byte[] reply;
		if (path.endsWith("/handango_conf.php")) {
			reply = translationReply(fields.getOrDefault("textarea", ""), fields.getOrDefault("option", ""));
		} else if (path.endsWith("/handango_upd.php")) {
			reply = tableReply(fields.getOrDefault("lang", ""));
		} else {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		exchange.sendResponseHeaders(200, reply.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(reply);
		}
	}

	/** 3-digit description length, 4-digit banner length, description, banner, translation, NUL. */
	static byte[] translationReply(String text, String option) throws IOException {
		String[] pair = option.split("\\|");
		int from = column(pair[0]);
		int to = pair.length > 1 ? column(pair[1]) : -1;
		StringBuilder result = new StringBuilder();
		for (String word : text.trim().split("\\s+")) {
			if (result.length() > 0) result.append(' ');
			result.append(translateWord(word, from, to));
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(String.format("%03d%04d", sponsor.length, banner.length).getBytes(StandardCharsets.US_ASCII));
		out.write(sponsor);
		out.write(banner);
		out.write(result.toString().getBytes(StandardCharsets.UTF_8));
		out.write(0);
		return out.toByteArray();
	}

	/** A word is looked up without case and trailing punctuation; an unknown one stays as it is. */
	static String translateWord(String word, int from, int to) {
		if (from < 0 || to < 0) return word;
		int end = word.length();
		while (end > 0 && ".,!?;:".indexOf(word.charAt(end - 1)) >= 0) end--;
		String core = word.substring(0, end);
		for (String[] row : WORDS) {
			if (row[from].equalsIgnoreCase(core)) return row[to] + word.substring(end);
		}
		return word;
	}

	static int column(String lang) {
		for (int i = 0; i < LANGS.length; i++) {
			if (LANGS[i].equals(lang)) return i;
		}
		return -1;
	}

	/** "NOT:" when the app already has as many entries, else "OKA:", the count and id.code.name.description entries. */
	static byte[] tableReply(String lang) {
		String reply;
		if (lang.equals(String.valueOf(TABLE.length))) {
			reply = "NOT:";
		} else {
			StringBuilder entries = new StringBuilder();
			for (int i = 0; i < TABLE.length; i++) {
				if (i > 0) entries.append(',');
				entries.append(i).append('.').append(TABLE[i]);
			}
			reply = String.format("OKA:%03d", TABLE.length) + entries;
		}
		return (reply + '\0').getBytes(StandardCharsets.UTF_8);
	}

	/** A small striped banner, the ad itself being a plain stand-in. */
	static byte[] makeBanner() throws IOException {
		BufferedImage image = new BufferedImage(120, 30, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(new Color(0xFF9900));
		g.fillRect(0, 0, 120, 30);
		g.setColor(new Color(0x999900));
		g.fillRect(0, 10, 120, 10);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}
}
