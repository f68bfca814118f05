// Makes r.b, the font and texts that MonsterPolice.init reads, from the plain-text texts and DejaVu Sans
// (Debian's fonts-dejavu-core). Run: java tools/MakeResource.java src/main/text/texts.txt src/main/resources/r.b
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.imageio.ImageIO;

public class MakeResource {
    static final String FONT = "/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf";
    /**
     * Every language gets exactly 110 entries, ids 0 to 109, and an id missing from the text file
     * is written as a single empty line.
     */
    static final int TEXT_COUNT = 110;

    public static void main(String[] args) throws Exception {
        // Languages are keyed by the name after "= " and kept in file order. Each maps a key, the
        // first word of a line, to every text given under it, so a repeated key collects its lines
        // in order.
        Map<String, TreeMap<String, List<String>>> languages = new LinkedHashMap<>();
        TreeMap<String, List<String>> texts = null;
        TreeSet<Character> chars = new TreeSet<>();
        // Printable ASCII 32 to 126 is always in the glyph set, even when no text uses it. The
        // TreeSet sorts and removes duplicates, so each character gets exactly one cell.
        for (char c = 32; c < 127; c++) {
            chars.add(c);
        }
        for (String line : Files.readAllLines(Paths.get(args[0]), StandardCharsets.UTF_8)) {
            if (line.startsWith("= ")) {
                languages.put(line.substring(2), texts = new TreeMap<>());
            } else if (!line.isEmpty() && !line.startsWith("#")) {
                int space = line.indexOf(' ');
                // A line without a space stores an empty text under the whole line as its key.
                String text = space < 0 ? "" : line.substring(space + 1);
                texts.computeIfAbsent(space < 0 ? line : line.substring(0, space), k -> new ArrayList<>()).add(text);
                for (char c : text.toCharArray()) {
                    chars.add(c);
                }
            }
        }

        // one font: a single row of glyph cells, each one pixel wider than its advance
        Font font = Font.createFont(Font.TRUETYPE_FONT, new File(FONT)).deriveFont(11f);
        FontMetrics metrics = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).createGraphics().getFontMetrics(font);
        List<Character> table = new ArrayList<>(chars);
        // There is one more offset than there are characters. offsets[i] is where cell i starts,
        // offsets[i+1] is where it ends, and the last offset is the strip width. For example,
        // advances of 3 and 5 give offsets 0, 4, 10.
        int[] offsets = new int[table.size() + 1];
        for (int i = 0; i < table.size(); i++) {
            offsets[i + 1] = offsets[i] + metrics.charWidth(table.get(i)) + 1;
        }
        int height = metrics.getAscent() + metrics.getDescent();
        BufferedImage strip = new BufferedImage(offsets[table.size()], height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = strip.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setFont(font);
        g.setColor(new Color(0xF4F4F4));
        for (int i = 0; i < table.size(); i++) {
            // Drawing each glyph at the ascent puts every baseline on the same row, so descenders
            // still fit inside height.
            g.drawString(String.valueOf(table.get(i)), offsets[i], metrics.getAscent());
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(strip, "png", png);

        DataOutputStream out = new DataOutputStream(new FileOutputStream(args[1]));
        // The output holds a font count of one, the PNG length and bytes, the cell height, the
        // offset table, and then the characters, each XORed with its own index.
        out.writeInt(1);
        out.writeInt(png.size());
        out.write(png.toByteArray());
        out.writeInt(height);
        out.writeInt(offsets.length);
        for (int offset : offsets) {
            out.writeInt(offset);
        }
        out.writeInt(table.size());
        for (int i = 0; i < table.size(); i++) {
            out.writeChar(table.get(i) ^ i);
        }
        out.writeInt(languages.size());
        for (Map.Entry<String, TreeMap<String, List<String>>> language : languages.entrySet()) {
            out.writeUTF(language.getKey());
            out.writeInt(TEXT_COUNT);
            for (int id = 0; id < TEXT_COUNT; id++) {
                // An id followed by "s" marks a plain string list. It is written with tag 0, then
                // each string with every char XORed with its position; for example, 'A' at
                // position 1 becomes '@'.
                List<String> strings = language.getValue().get(id + "s");
                if (strings != null) {
                    out.writeInt(0);
                    out.writeInt(strings.size());
                    for (String s : strings) {
                        StringBuilder encoded = new StringBuilder();
                        for (int i = 0; i < s.length(); i++) {
                            encoded.append((char) (s.charAt(i) ^ i));
                        }
                        out.writeUTF(encoded.toString());
                    }
                    continue;
                }
                // Any other id is written as glyph indices into table, and each line is prefixed
                // with its length.
                List<String> lines = language.getValue().getOrDefault(String.valueOf(id), Collections.singletonList(""));
                out.writeInt(2); // font 0
                out.writeInt(0); // spacing
                out.writeInt(lines.size());
                for (String line : lines) {
                    out.writeInt(line.length());
                    for (char c : line.toCharArray()) {
                        // indexOf always finds c here, because every character of every text was
                        // added to chars while parsing.
                        out.writeInt(table.indexOf(c));
                    }
                    // A line rendered wider than 170 pixels only triggers a warning on stderr and
                    // is still written.
                    if (metrics.stringWidth(line) > 170) {
                        System.err.println(language.getKey() + " " + id + " wider than the screen: " + line);
                    }
                }
            }
        }
        out.close();
        // The summary reports the glyph count and the cell height that was written into the file.
        System.out.println("font " + table.size() + " characters, " + height + " pixels high");
    }
}
