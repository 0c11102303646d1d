/*
 * Reads a pack of images from a stream, where each image is stored as raw PNG chunk data (palette,
 * transparency and image data, each ending with its CRC) plus a width, height and palette index,
 * and assembles each into a complete PNG byte array that is decoded into an Image. The constructor
 * parses the tables and calls getImage once per image while the IDAT field holds that image's
 * data. setNewHSLPalette later recolours every palette through a 16.16 fixed point RGB to HSL to
 * RGB conversion and rebuilds all images the same way. The CRC table and the running pixel total
 * gfxPixSize are static, so every pack shares them.
 */
package com.jalrorel.sdk.external.gui;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public class ImagePack
{

    private static final boolean DEBUG = false;
    /**
     * Palette chunk data per palette as read from the pack: RGB triples followed by the 4-byte
     * chunk CRC; never modified after loading.
     */
    private byte baPLTE[][];
    /**
     * tRNS chunk data per palette including its trailing CRC, or null when the pack gave a zero
     * length.
     */
    private byte baTRNS[][];
    public int imagesNum;
    public Image images[];
    /**
     * Palette index for each image; being a signed byte, only 0 to 127 select a palette, and a
     * negative value makes getImage build an RGBA image.
     */
    private byte baPal[];
    private short saWidth[];
    private short saHeihgt[];
    /**
     * Palettes that getImage writes into the PLTE chunk.
     */
    private byte baPLTEmod[][];
    /**
     * Lookup table for the CRC-32 of PNG chunks, built on first use and shared by all instances.
     */
    private static int crcTable[];
    /**
     * Image data getImage assembles; non-null only while images are being built, otherwise
     * getImage returns the cached Image.
     */
    private byte IDAT[];
    // each image's data, kept so that a new palette can build the images again
    private byte IDATs[][];
    /**
     * Sum of width times height over every image loaded; static, so each constructed pack adds to
     * the same total.
     */
    public static int gfxPixSize;

    // PNG signature followed by an IHDR chunk template (size, type and CRC are patched per image)
    private static final byte baSygnatureIHDR[] = {-119, 80, 78, 71, 13, 10, 26, 10, 0, 0, 0, 13, 
        73, 72, 68, 82, 0, 0, 0, 13, 0, 0, 0, 13, 8, 3, 
        0, 0, 0, 0, 0, 0, 0
    };
    /**
     * Complete IEND chunk: zero length, the type bytes and four CRC bytes.
     */
    private static final byte baIEND[] = {
        0, 0, 0, 0, 73, 69, 78, 68, -82, 66, 96, -126
    };
    // 16.16 fixed point constants
    private static final int fp1p2 = div(intToFP(1), intToFP(2));
    private static final int fp1p3 = div(intToFP(1), intToFP(3));
    private static final int fp1p6 = div(intToFP(1), intToFP(6));
    private static final int fp2p3 = div(intToFP(2), intToFP(3));
    private static final int fp1 = intToFP(1);
    private static final int fp2 = intToFP(2);
    private static final int fp6 = intToFP(6);
    private static final int fp60 = intToFP(60);
    private static final int fp120 = intToFP(120);
    private static final int fp240 = intToFP(240);
    private static final int fp360 = intToFP(360);
    /**
     * Chunk type bytes fed into the PLTE CRC ahead of the palette data.
     */
    private static final byte baPLTEChar[] = {
        80, 76, 84, 69
    };

    /**
     * Stream layout, in order: a 4-byte magic, a 4-byte header whose last byte is the version, the
     * palette count, each palette's PLTE and tRNS data with their lengths, the image count, one
     * palette byte per image, every width and height, then each image's IDAT data; counts and
     * lengths use readPackShort. A wrong magic or version returns with images null, and an
     * IOException leaves the arrays partly filled.
     */
    public ImagePack(InputStream is)
    {
        try
        {
            int packMagic = 1212631373;
            int packVersion = 9;
            DataInputStream dis = new DataInputStream(is);
            if(dis.readInt() != packMagic)
            {
                return;
            }
            byte header[] = new byte[4];
            header[3] = 0;
            header[2] = 0;
            header[1] = 0;
            header[0] = 0;
            dis.read(header);
            if(header[3] != packVersion)
            {
                return;
            }
            int plteNum = readPackShort(dis);
            baPLTE = new byte[plteNum][];
            baTRNS = new byte[plteNum][];
            for(int i = 0; i < plteNum; i++)
            {
                int plteL = readPackShort(dis);
                baPLTE[i] = new byte[plteL];
                dis.readFully(baPLTE[i]);
                int trnsL = readPackShort(dis);
                if(trnsL > 0)
                {
                    baTRNS[i] = new byte[trnsL];
                    dis.readFully(baTRNS[i]);
                }
            }

            imagesNum = readPackShort(dis);
            images = new Image[imagesNum];
            baPal = new byte[imagesNum];
            saWidth = new short[imagesNum];
            saHeihgt = new short[imagesNum];
            dis.readFully(baPal);
            for(int i = 0; i < imagesNum; i++)
            {
                saWidth[i] = (short)readPackShort(dis);
                saHeihgt[i] = (short)readPackShort(dis);
                gfxPixSize += saWidth[i] * saHeihgt[i];
            }

            // Shares the original arrays rather than copying them, so before any recolour getImage
            // uses the palettes exactly as loaded.
            baPLTEmod = baPLTE;
            IDATs = new byte[imagesNum][];
            for(int i = 0; i < imagesNum; i++)
            {
                int l = readPackShort(dis);
                // getImage builds a new PNG only while IDAT is non-null, so it is set before the
                // call and cleared after, leaving later public calls to return the cached Image.
                IDAT = new byte[l];
                dis.readFully(IDAT);
                IDATs[i] = IDAT;
                images[i] = getImage(i);
                IDAT = null;
            }

        }
        catch(IOException ex)
        {
        }
    }

    /**
     * Builds a PNG in memory from the pack tables and the IDAT field while the constructor or
     * setNewHSLPalette sets IDAT to image i's data; otherwise it returns the image built last.
     * A negative palette index gives an RGBA image with no PLTE or tRNS chunk.
     */
    public Image getImage(int i)
    {
        if(i < 0)
        {
            return null;
        }
        if(IDAT == null)
        {
            return images[i];
        }
        // 33 bytes of signature and IHDR, 8 bytes of length and type per PLTE, tRNS and IDAT chunk
        // plus their data (which already ends with the CRC), and 12 for IEND. Example: a 772-byte
        // palette, no tRNS and 100 bytes of data give 33 + 780 + 8 + 108 + 12 = 941.
        int len = 33 + (8 + (baPal[i] >= 0 && baPLTEmod[baPal[i]] != null ? baPLTEmod[baPal[i]].length : 0)) + (8 + (baPal[i] >= 0 && baTRNS[baPal[i]] != null ? baTRNS[baPal[i]].length : 0)) + (IDAT.length + 8) + 12;
        byte r[] = new byte[len];
        System.arraycopy(baSygnatureIHDR, 0, r, 0, baSygnatureIHDR.length);
        // Only the low two bytes of the 4-byte big-endian width and height are written; the
        // template keeps the high bytes at zero.
        r[18] = (byte)(saWidth[i] >> 8 & 0xff);
        r[19] = (byte)(saWidth[i] & 0xff);
        r[22] = (byte)(saHeihgt[i] >> 8 & 0xff);
        r[23] = (byte)(saHeihgt[i] & 0xff);
        // colour type: 3 = indexed, 6 = RGBA
        r[25] = (byte)(baPal[i] >= 0 ? 3 : 6);
        // The IHDR CRC covers the 4 type bytes and 13 data bytes, offsets 12 to 28, and is stored
        // at offsets 29 to 32.
        int crc = calculateCRC32(r, 12, 17);
        r[29] = (byte)(crc >> 24 & 0xff);
        r[30] = (byte)(crc >> 16 & 0xff);
        r[31] = (byte)(crc >> 8 & 0xff);
        r[32] = (byte)(crc & 0xff);
        int rL = 33;
        if(baPal[i] >= 0)
        {
            if(baPLTEmod[baPal[i]] != null)
            {
                // The chunk length leaves out the 4-byte CRC already at the end of the palette
                // data, so the data is copied whole right after the type.
                r[33] = (byte)(baPLTEmod[baPal[i]].length - 4 >> 24 & 0xff);
                r[34] = (byte)(baPLTEmod[baPal[i]].length - 4 >> 16 & 0xff);
                r[35] = (byte)(baPLTEmod[baPal[i]].length - 4 >> 8 & 0xff);
                r[36] = (byte)(baPLTEmod[baPal[i]].length - 4 & 0xff);
                r[37] = 80;
                r[38] = 76;
                r[39] = 84;
                r[40] = 69;
                System.arraycopy(baPLTEmod[baPal[i]], 0, r, 41, baPLTEmod[baPal[i]].length);
                rL = 41 + baPLTEmod[baPal[i]].length;
            }
            // tRNS follows PLTE or, when that palette is null, sits directly after IHDR.
            if(baTRNS[baPal[i]] != null)
            {
                r[rL++] = (byte)(baTRNS[baPal[i]].length - 4 >> 24 & 0xff);
                r[rL++] = (byte)(baTRNS[baPal[i]].length - 4 >> 16 & 0xff);
                r[rL++] = (byte)(baTRNS[baPal[i]].length - 4 >> 8 & 0xff);
                r[rL++] = (byte)(baTRNS[baPal[i]].length - 4 & 0xff);
                r[rL++] = 116;
                r[rL++] = 82;
                r[rL++] = 78;
                r[rL++] = 83;
                System.arraycopy(baTRNS[baPal[i]], 0, r, rL, baTRNS[baPal[i]].length);
                rL += baTRNS[baPal[i]].length;
            }
        }
        // The IDAT data likewise carries its own CRC, so its length field is its size minus 4.
        r[rL++] = (byte)(IDAT.length - 4 >> 24 & 0xff);
        r[rL++] = (byte)(IDAT.length - 4 >> 16 & 0xff);
        r[rL++] = (byte)(IDAT.length - 4 >> 8 & 0xff);
        r[rL++] = (byte)(IDAT.length - 4 & 0xff);
        r[rL++] = 73;
        r[rL++] = 68;
        r[rL++] = 65;
        r[rL++] = 84;
        System.arraycopy(IDAT, 0, r, rL, IDAT.length);
        rL += IDAT.length;
        System.arraycopy(baIEND, 0, r, rL, baIEND.length);
        rL += baIEND.length;
        Image r_img = Image.createImage(r, 0, len);
        return r_img;
    }

    /**
     * hue is in degrees, added to each colour's hue or, with colorize, used as the hue outright; s
     * and l are percentages moving saturation and lightness towards 0 when negative and towards 1
     * when positive.
     */
    public void setNewHSLPalette(int hue, int s, int l, boolean colorize)
    {
        // Always derived from the unmodified baPLTE, so successive calls do not compound; every
        // loaded image is then built again with the new palettes.
        baPLTEmod = new byte[baPLTE.length][];
        for(int i = 0; i < baPLTE.length; i++)
        {
            baPLTEmod[i] = paletteHSL(baPLTE[i], hue, s, l, colorize);
        }
        for(int i = 0; i < imagesNum; i++)
        {
            IDAT = IDATs[i];
            images[i] = getImage(i);
        }
        // Cleared so that later getImage calls return the cached images.
        IDAT = null;

    }

    /**
     * Wraps a 16.16 value into 0 to 1 by whole steps of one; exactly 1 is kept. Example: -0.25
     * becomes 0.75.
     */
    private static int fpRange0to1(int ai)
    {
        for(; ai < 0; ai += fp1);
        for(; ai > fp1; ai -= fp1);
        return ai;
    }

    /**
     * Maps a hue position i in 0 to 1 to one channel, with j as the upper value q and k as the
     * lower value p: rising from k to j below 1/6, j up to 1/2, falling from j to k up to 2/3, and
     * k after that.
     */
    private static int getColorComponent(int i, int j, int k)
    {
        if(i < fp1p6)
        {
            i = k + mul(mul(j - k, fp6), i);
        } else
        if(i >= fp1p6 && i < fp1p2)
        {
            i = j;
        } else
        if(i < fp1p2)
        {
            i = k;
        } else
        if(i < fp2p3)
        {
            // Example: i = 0.6 with j = 1 and k = 0 gives 6 * (2/3 - 0.6) = 0.4.
            i = k + mul(mul(j - k, fp6), fp2p3 - i);
        } else
        {
            i = k;
        }
        return i;
    }

    /**
     * Unpacks 0xRRGGBB into three 0 to 1 fractions, adjusts them and packs the result back; the
     * bytes are made unsigned before shifting so values above 127 do not spread sign bits.
     */
    static int colorHSL(int rgb, int fHue, int fSat, int fLum, boolean colorize)
    {
        byte[] c = colorHSL(div(intToFP(rgb >> 16 & 0xff), intToFP(255)), div(intToFP(rgb >> 8 & 0xff), intToFP(255)), div(intToFP(rgb & 0xff), intToFP(255)), fHue, fSat, fLum, colorize);
        int rg = 0 | (c[0] < 0 ? c[0] + 256 : (int)c[0]) << 16 | (c[1] < 0 ? c[1] + 256 : (int)c[1]) << 8;
        return (c[2] < 0 ? c[2] + 256 : (int)c[2]) | rg;
    }

    /**
     * Channels are 16.16 fractions in 0 to 1; the result holds three bytes of 0 to 255. Example:
     * pure red with every adjustment 0 gives hue 0, lightness 0.5 and saturation 1, so q = 1 and p
     * = 0; red at 1/3 hits the flat part and yields 255, green at 0 yields 0, and blue at 43691,
     * just above fp2p3 = 43690, takes the last branch and yields 0.
     */
    static byte[] colorHSL(int fR, int fG, int fB, int fHue, int fSat, int fLum, boolean colorize)
    {
        byte[] r = new byte[3];
        // fMin ends up holding the largest channel and fMax the smallest.
        int fMin = fR >= fG ? fR : fG;
        fMin = fB >= fMin ? fB : fMin;
        int fMax = fR <= fG ? fR : fG;
        fMax = fB <= fMax ? fB : fMax;
        int fDegree = 0;
        // Hue in degrees, 0 to 360, chosen by which channel is largest; a grey keeps hue 0.
        if(fMin != fMax)
        {
            if(fMin == fR && fG >= fB)
            {
                fDegree = mul(fp60, div(fG - fB, fMin - fMax));
            } else
            if(fMin == fR && fG < fB)
            {
                fDegree = mul(fp60, div(fG - fB, fMin - fMax)) + fp360;
            } else
            if(fMin == fG)
            {
                fDegree = mul(fp60, div(fB - fR, fMin - fMax)) + fp120;
            } else
            if(fMin == fB)
            {
                fDegree = mul(fp60, div(fR - fG, fMin - fMax)) + fp240;
            }
        }
        int fLightness = fMin + fMax >> 1;
        int fSaturation = 0;
        // Zero lightness or a grey leaves saturation 0, which also keeps both divisors below from
        // being zero.
        if(fLightness != 0 && fMin != fMax)
        {
            if(fLightness <= fp1p2)
            {
                fSaturation = div(fMin - fMax, fLightness << 1);
            } else
            if(fLightness > fp1p2)
            {
                fSaturation = div(fMin - fMax, fp2 - (fLightness << 1));
            }
        }
        int _fHue;
        if(colorize)
        {
            _fHue = intToFP(fHue);
        } else
        {
            _fHue = fDegree + intToFP(fHue);
        }
        // Wraps the shifted hue into 0 to 360.
        for(; _fHue < 0; _fHue += fp360);
        for(; _fHue > fp360; _fHue -= fp360);
        // fLum and fSat are plain percentages multiplied into 16.16 values; -100 takes lightness
        // to 0 and 100 takes it to 1. Example: lightness 0.5 with fLum 50 gives 0.5 + 0.5 * 50 /
        // 100 = 0.75.
        if(fLum < 0)
        {
            fLightness = fLightness + (fLum * fLightness) / 100;
        } else
        {
            fLightness = fLightness + ((fp1 - fLightness) * fLum) / 100;
        }
        if(!colorize)
        {
            if(fSat < 0)
            {
                fSaturation = fSaturation + (fSat * fSaturation) / 100;
            } else
            {
                fSaturation = fSaturation + ((fp1 - fSaturation) * fSat) / 100;
            }
        } else
        {
            // The original saturation cancels out, since the sum is always one, so fSat 100 gives
            // 0.5.
            fSaturation = ((fSaturation + (fp1 - fSaturation)) * fSat) / 200;
        }
        int q;
        // q is the top of the channel range and p = 2L - q the bottom.
        if(fLightness < fp1p2)
        {
            q = mul(fLightness, fp1 + fSaturation);
        } else
        {
            q = (fLightness + fSaturation) - mul(fLightness, fSaturation);
        }
        int p = mul(fp2, fLightness) - q;
        int _f = div(_fHue, fp360);
        // Red, green and blue sample the hue a third of a turn apart.
        int frt = fpRange0to1(_f + fp1p3);
        int fgt = fpRange0to1(_f);
        int fbt = fpRange0to1(_f - fp1p3);
        // Multiplying by the int 255 keeps 16.16 form and toInt truncates; a full 1.0 gives 255,
        // stored as byte -1.
        r[0] = (byte)toInt(getColorComponent(frt, q, p) * 255);
        r[1] = (byte)toInt(getColorComponent(fgt, q, p) * 255);
        r[2] = (byte)toInt(getColorComponent(fbt, q, p) * 255);
        return r;
    }

    /**
     * Adjusts every RGB triple before the final four bytes and writes a fresh CRC over the type
     * and new colours; a 772-byte array holds 256 colours in its first 768 bytes.
     */
    private static byte[] paletteHSL(byte ia[], int fHue, int fSat, int fLum, boolean colorize)
    {
        byte[] r = new byte[ia.length];
        int intDeg = ia.length - 4;
        for(int i = 0; i < intDeg; i += 3)
        {
            byte[] c = colorHSL(div(intToFP(ia[i] & 0xff), intToFP(255)), div(intToFP(ia[i + 1] & 0xff), intToFP(255)), div(intToFP(ia[i + 2] & 0xff), intToFP(255)), fHue, fSat, fLum, colorize);
            r[i] = c[0];
            r[i + 1] = c[1];
            r[i + 2] = c[2];
        }

        // the palette data ends with the chunk CRC
        int crc = calculateCRC32PLTE(r, 0, intDeg);
        r[intDeg] = (byte)(crc >>> 24);
        r[intDeg + 1] = (byte)(crc >>> 16);
        r[intDeg + 2] = (byte)(crc >>> 8);
        r[intDeg + 3] = (byte)crc;
        return r;
    }

    /**
     * 16.16 division: shifting the dividend up 32 and the quotient down 16 keeps the fraction
     * bits; a zero b throws ArithmeticException. Example: div(1 << 16, 3 << 16) = 21845, about
     * 1/3.
     */
    static int div(int a, int b)
    {
        return (int)(((long)a << 32) / (long)b >> 16);
    }

    /**
     * Converts to 16.16; only -32768 to 32767 fit.
     */
    static int intToFP(int i)
    {
        return i << 16;
    }

    /**
     * 16.16 product computed in long so the intermediate cannot overflow, then shifted back by 16.
     */
    static int mul(int a, int b)
    {
        return (int)((long)a * (long)b >> 16);
    }

    /**
     * Drops the fraction; the arithmetic shift rounds towards negative infinity.
     */
    static int toInt(int fpV)
    {
        return fpV >> 16;
    }

    // variable-length number: 7 bits per byte, high bit marks continuation
    static int readPackShort(DataInputStream dis)
        throws IOException
    {
        // The low 7 bits come first and each following byte supplies the next 7, so 0x85 0x02
        // reads as 5 | 2 << 7 = 261; a byte without the top bit ends the number, and the end of
        // the stream throws EOFException.
        int ret = dis.readByte();
        if((ret & 0x80) != 0)
        {
            ret &= 0x7f;
            int add = readPackShort(dis);
            return ret | add << 7;
        } else
        {
            return ret;
        }
    }

    /**
     * Fills the 256-entry table for the reflected CRC-32 with polynomial 0xedb88320, used by PNG
     * chunks, by processing each byte value one bit at a time.
     */
    private static final void makeCrcTable()
    {
        crcTable = new int[256];
        for(int n = 0; n < 256; n++)
        {
            int c = n;
            for(int k = 0; k < 8; k++)
            {
                if((c & 1) != 0)
                {
                    c = 0xedb88320 ^ c >>> 1;
                } else
                {
                    c >>>= 1;
                }
            }

            crcTable[n] = c;
        }

    }

    // CRC32 over the "PLTE" chunk type followed by the given data
    private static final int calculateCRC32PLTE(byte ia[], int offset, int len)
    {
        if(crcTable == null)
        {
            makeCrcTable();
        }
        int crc = -1;
        int n = len + offset;
        // Starting four positions before offset lets the first four rounds take the chunk type
        // bytes through ibc before pos reaches the palette bytes.
        int pos = offset - 4;
        int ibc = 0;
        for(; pos < n; ibc++)
        {
            crc = (crc >>> 8 ^ (pos >= offset ? crcTable[(ia[pos] ^ crc) & 0xff] : crcTable[(baPLTEChar[ibc] ^ crc) & 0xff])) & 0xffffffff;
            pos++;
        }

        // The register starts at all ones and is inverted at the end, as CRC-32 requires.
        return crc ^ 0xffffffff;
    }

    /**
     * Plain CRC-32 over len bytes from offset, using the same lazily built table.
     */
    private static final int calculateCRC32(byte ia[], int offset, int len)
    {
        if(crcTable == null)
        {
            makeCrcTable();
        }
        int crc = -1;
        int n = len + offset;
        for(int i = offset; i < n; i++)
        {
            crc = (crc >>> 8 ^ crcTable[(ia[i] ^ crc) & 0xff]) & 0xffffffff;
        }

        return crc ^ 0xffffffff;
    }

}
