import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * Writes the bitmap fonts /fonts/tf, cf, sf and ucf (PackFont's <name>0.dat glyph table plus the
 * <name>0.pak image pack that ImagePack reads) into src/main/assets/fonts, with the glyphs ' '..'~'
 * and the German letters (CHARS) drawn from DejaVu Sans Bold (Condensed for cf) in one colour with
 * a one-pixel black outline.
 * Run from the project root: java tools/GenFonts.java
 */
public class GenFonts {
    static final String DIR = "/usr/share/fonts/truetype/dejavu/";
    static final String CHARS = " !\"#$%&'()*+,-./0123456789:;<=>?@ABCDEFGHIJKLMNOPQRSTUVWXYZ[\\]^_`abcdefghijklmnopqrstuvwxyz{|}~ÄÖÜäöüß";

    public static void main(String[] args) throws Exception {
        Font base = Font.createFont(Font.TRUETYPE_FONT, new File(DIR + "DejaVuSans-Bold.ttf"));
        Font narrow = Font.createFont(Font.TRUETYPE_FONT, new File(DIR + "DejaVuSansCondensed-Bold.ttf"));
        gen(base, "tf", 14, 0xFFE070);  // titles, menu buttons, name entry: yellow
        gen(narrow, "cf", 11, 0xFFFFFF); // body text, speech, labels: white
        gen(base, "sf", 12, 0x90E8FF);  // score numbers: light blue
        gen(base, "ucf", 10, 0xFFFFFF); // ultimate count on its button: white
    }

    static void gen(Font base, String name, int size, int rgb) throws Exception {
        Font font = base.deriveFont((float) size);
        int n = CHARS.length(), box = size * 3, x0 = size, y0 = size * 2;
        int[][][] cover = new int[n][][];
        int[][] bbox = new int[n][];
        int[] adv = new int[n];
        int top = y0, bottom = y0;
        for (int i = 0; i < n; i++) {
            BufferedImage img = new BufferedImage(box, box, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = img.createGraphics();
            g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            g.setFont(font);
            g.setColor(java.awt.Color.WHITE);
            g.drawString(String.valueOf(CHARS.charAt(i)), x0, y0);
            adv[i] = g.getFontMetrics().charWidth(CHARS.charAt(i)) + 1;
            g.dispose();
            int[][] f = new int[box][box];
            int[] bb = { box, box, -1, -1 };
            for (int y = 1; y < box - 1; y++)
                for (int x = 1; x < box - 1; x++) {
                    f[y][x] = img.getRGB(x, y) >>> 24;
                    for (int d = 0; d < 9; d++)
                        if ((img.getRGB(x + d % 3 - 1, y + d / 3 - 1) >>> 24) != 0) {
                            bb[0] = Math.min(bb[0], x); bb[1] = Math.min(bb[1], y);
                            bb[2] = Math.max(bb[2], x); bb[3] = Math.max(bb[3], y);
                        }
                }
            cover[i] = f;
            bbox[i] = bb[2] < 0 ? new int[] { x0, y0, x0, y0 } : bb;
            top = Math.min(top, bbox[i][1]);
            bottom = Math.max(bottom, bbox[i][3]);
        }

        // palette index qf * 16 + qo: fill coverage qf over outline coverage qo (0..15 each)
        byte[] plte = new byte[768], trns = new byte[256];
        for (int qf = 0; qf < 16; qf++)
            for (int qo = 0; qo < 16; qo++) {
                double fa = qf / 15.0, a = fa + qo / 15.0 * (1 - fa);
                int k = qf * 16 + qo;
                for (int c = 0; c < 3; c++)
                    plte[k * 3 + c] = (byte) (a == 0 ? 0 : Math.round(fa * (rgb >> (16 - 8 * c) & 0xff) / a));
                trns[k] = (byte) Math.round(a * 255);
            }

        ByteArrayOutputStream dat = new ByteArrayOutputStream(), pak = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(dat), p = new DataOutputStream(pak);
        p.writeInt(0x4847494D);
        p.write(new byte[] { 0, 0, 0, 9 });
        packShort(p, 1);
        chunk(p, "PLTE", plte);
        chunk(p, "tRNS", trns);
        packShort(p, n);
        p.write(new byte[n]); // every image uses palette 0
        byte[][] idat = new byte[n][];
        d.writeByte(n);
        for (int i = 0; i < n; i++) {
            int[] bb = bbox[i];
            int w = bb[2] - bb[0] + 1, h = bb[3] - bb[1] + 1;
            packShort(p, w);
            packShort(p, h);
            ByteArrayOutputStream z = new ByteArrayOutputStream();
            DeflaterOutputStream zo = new DeflaterOutputStream(z);
            for (int y = bb[1]; y <= bb[3]; y++) {
                zo.write(0); // PNG filter type none
                for (int x = bb[0]; x <= bb[2]; x++) {
                    int f = cover[i][y][x], o = 0;
                    for (int k = 0; k < 9; k++)
                        o = Math.max(o, cover[i][y + k / 3 - 1][x + k % 3 - 1]);
                    zo.write((f * 15 + 127) / 255 * 16 + (o * 15 + 127) / 255);
                }
            }
            zo.close();
            idat[i] = z.toByteArray();
            d.writeChar(CHARS.charAt(i));
            d.writeByte(bb[0] - x0);
            d.writeByte(bb[1] - top);
            d.writeByte(adv[i]);
        }
        for (int i = 0; i < n; i++)
            chunk(p, "IDAT", idat[i]);
        d.writeByte(bottom - top + 1);
        write(name + "0.dat", dat.toByteArray());
        write(name + "0.pak", pak.toByteArray());
    }

    /** Chunk data as ImagePack stores it: packed length, then the data followed by its PNG CRC. */
    static void chunk(DataOutputStream p, String type, byte[] data) throws Exception {
        CRC32 crc = new CRC32();
        crc.update(type.getBytes("US-ASCII"));
        crc.update(data);
        packShort(p, data.length + 4);
        p.write(data);
        p.writeInt((int) crc.getValue());
    }

    /** 7-bit groups, low group first, high bit set when more follow. */
    static void packShort(DataOutputStream p, int v) throws Exception {
        for (; v >= 0x80; v >>>= 7)
            p.writeByte(v & 0x7f | 0x80);
        p.writeByte(v);
    }

    static void write(String name, byte[] b) throws Exception {
        File f = new File("src/main/assets/fonts/" + name);
        f.getParentFile().mkdirs();
        try (FileOutputStream o = new FileOutputStream(f)) {
            o.write(b);
        }
    }
}
