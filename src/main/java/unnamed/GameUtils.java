/*
 * Static helpers used across the game: big-endian number readers over streams and byte arrays, a
 * loader for indexed resource files, rectangle tests on [left, top, right, bottom] short arrays, a
 * shared random source, and drawing of numbers from a strip of digit frames. openIndexedStream
 * must run before entrySize, since it fills the static buffer that entrySize reads.
 */
package unnamed;

import java.io.DataInputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameUtils {

    public static byte buffer[];

    public GameUtils(){
    }

    /**
     * Reads two bytes with the first one high; 0x12, 0x34 gives 4660, and 0xFF, 0xFF gives -1
     * because the cast keeps the sign.
     */
    public static short readShort(DataInputStream in) throws Exception {
        return (short) (in.readByte() << 8 | in.readByte() & 0xff);
    }

    /**
     * The + works like | here because the low byte is masked; 0xFF, 0x80 gives -256 + 128 = -128.
     */
    public static short readShortAt(byte[] buf, int offset){
        return (short) ((buf[offset] << 8) + (buf[offset + 1] & 0xff));
    }

    /**
     * Fills all of dest from src starting at srcPos, so src needs dest.length bytes past srcPos or
     * arraycopy throws.
     */
    public static byte[] copyBytes(byte src[], int srcPos, byte dest[]){
        System.arraycopy(src, srcPos, dest, 0, dest.length);
        return dest;
    }

    /**
     * Folds length bytes in with the first byte most significant; 00 00 01 2C gives 300. With
     * length above 4 the earliest bytes are shifted out.
     */
    public static int readIntAt(byte[] buf, int offset, int length,
                                boolean reverse){
        int result = 0;
        for (int i = 0; i < length; i++){
            result = result << 8 | buf[offset + i] & 0xff;
        }
        return result;
    }

    // Size of entry i, taken from the offset table read by openIndexedStream.
    public static int entrySize(int i) {
        // Each table slot holds where an entry ends, so entry i runs from the end of entry i - 1
        // (or 0) to its own end; slots 100 and 250 give sizes 100 and 150.
        int offset = 0;
        if (i > 0)
            offset = readIntAt(buffer, (i - 1) * 4, 4, true);
        int nextOffset = readIntAt(buffer, i * 4, 4, true);
        return nextOffset - offset;
    }

    /**
     * The resource holds an unsigned 16-bit entry count, that many 4-byte end offsets, then the
     * entry data; the returned stream is left at the first byte of entry index, which for index 0
     * is the byte right after the table.
     */
    public static DataInputStream openIndexedStream(String resource, int index) throws Exception {
        // Resolved against this class, so a resource path without a leading slash is looked up
        // relative to this package.
        DataInputStream dis = new DataInputStream(GameUtils.class.getResourceAsStream(resource));
        int count = dis.readUnsignedShort();
        // The offset table is kept in the static buffer, so entrySize reflects only the most recent
        // stream opened.
        buffer = new byte[count * 4];
        dis.readFully(buffer, 0, count * 4);
        int offset = 0;
        if (index > 0)
            offset = readIntAt(buffer, (index - 1) * 4, 4, true);
        // skipBytes goes on skipping until offset bytes are passed or the stream ends.
        dis.skipBytes(offset);
        return dis;
    }

    /**
     * Edges compare strictly, so rectangles that only touch do not overlap: [0,0,10,10] and
     * [10,0,20,10] fail at 10 > 10. A rectangle with equal left and right edges overlaps nothing.
     */
    public static boolean rectsOverlap(short rectA[], short rectB[]){
        if (rectA[0] == rectA[2] || rectB[0] == rectB[2])
            return false;
        return rectA[0] < rectB[2] && rectA[2] > rectB[0] && rectA[1] < rectB[3] && rectA[3] > rectB[1];
    }

    public static boolean pointInRect(short x, short y, short range[]){
        return x >= range[0] && x <= range[2] && y >= range[1] && y <= range[3];
    }

    /**
     * A counts as inside when its left and right edges lie strictly between B's; the top and
     * bottom edges take no part.
     */
    public static boolean isInsideRect(short rectA[], short rectB[]){
        if(rectA[0] == rectA[2] || rectB[0] == rectB[2])
        {
            return false;
        } else
        {
         return rectA[2] < rectB[2] && rectA[0] > rectB[0];
        }
    }

    public static void setFullClip(Graphics g){
        g.setClip(0, 0, 240, 320);
    }

    public static int readInt(DataInputStream in) throws Exception {
        return (in.readByte() & 0xff) << 24 | (in.readByte() & 0xff) << 16 | (in.readByte() & 0xff) << 8 | in.readByte() & 0xff;
    }

    public static byte readMaskedByte(DataInputStream in) throws Exception {
        return (byte) (in.readByte() & 0xff);
    }

    /**
     * Unlike readShort the result stays unsigned, 0 to 65535; 0xFF, 0xFF gives 65535.
     */
    public static int readWord(DataInputStream in) throws Exception {
        return (in.readByte() & 0xff) << 8 | in.readByte() & 0xff;
    }

    /**
     * Returns length when every byte arrives, and -1 for a null array, a range past the array's
     * end, or any failure while reading; bytes read before a failure stay in buf.
     */
    public static int readInto(DataInputStream in, byte[] buf, int offset,
            int length) throws Exception {
        if (buf == null)
            return -1;
        if (offset + length > buf.length)
            return -1;
        int count = 0;
        while (count < length) {
            try {
                buf[offset + count] = in.readByte();
                count++;
            } catch (Exception e) {
                return -1;
            }
        }
        return count;
    }

    public static byte readByteValue(DataInputStream in) throws Exception {
        return in.readByte();
    }

    public static byte byteAt(byte buf[], int offset){
        return buf[offset];
    }

    public static void shiftRect(short r[], int x, int y){
        r[0] += x;
        r[2] += x;
        r[1] += y;
        r[3] += y;
    }


    public static final Random random = new Random();

    /**
     * Inclusive at both ends: lo 3 and hi 5 give a span of 3, so results are 3, 4 or 5.
     */
    public static int randomRange(int lo, int hi){
        return Math.abs(random.nextInt()) % (hi - lo + 1) + lo;
    }

    /**
     * The icon is a strip of frames itemWidth wide: frame 0 for a sign, frame d + 1 for digit d.
     * Each character steps right by itemWidth + spacing; alignment 1 shifts left by half of
     * itemWidth times the character count. For -25 at x 100, width 10, spacing 2, centered: shift
     * 15, so frames 0, 3 and 6 land at 85, 97 and 109.
     */
    public static void drawNumber(Graphics g, Image icon,int value,int x,int y, int itemWidth,int spacing,int alignment)
    {
        for(byte i = 0; i < (new StringBuffer()).append(value).toString().length(); i++)
        {
            String symbol = (new StringBuffer()).append(value).toString().substring(i, i + 1);
            int drawX = x + i * (itemWidth + spacing) - (alignment != 1 ? 0 : (itemWidth * (new StringBuffer()).append(value).toString().length()) >> 1);
            if(symbol.equals("-") || symbol.equals("+"))
            {
                drawDigit(g, icon, 0, drawX, y, itemWidth);
            } else
            {
                int digit = Integer.parseInt(symbol) + 1;
                drawDigit(g, icon, digit, drawX, y, itemWidth);
            }
        }
    }
    private static void drawDigit(Graphics g, Image icon, int digit, int drawX, int drawY, int w)
    {
        int h = icon.getHeight();
        g.drawRegion(icon, digit * w, 0, w, h, 0, drawX, drawY, 0);
    }

    /**
     * Splits on every occurrence of tag and trims each piece; adjacent tags give an empty piece
     * and a trailing tag a final empty one. For "a, b,,c" with "," the result is "a", "b", "",
     * "c".
     */
    public static String[] splitString(String str, String tag){
        String array[] = null;
        Vector vector = new Vector();
        int i = 0;
        int j = 0;
        for (j = i; j < str.length(); ){
            j = str.indexOf(tag, i);
            if (j == -1)
                break;
            vector.addElement(str.substring(i, j));
            i = j + tag.length();
            continue;
        }

        vector.addElement(str.substring(i));
        array = new String[vector.size()];
        for (int k = 0; k < vector.size(); k++){
            array[k] = ((String) vector.elementAt(k)).trim();
        }
        return array;
    }
}
