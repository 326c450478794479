/*
 * Static helpers that turn hex text into byte arrays and back, reverse strings and byte arrays,
 * and check whether text looks hexadecimal or integral. The hex parser works in two-character
 * chunks and copies the result, through copyArrayToArray, into an array of a size the caller
 * chooses. Several methods return null for null input.
 */
package sk.miderex.it.checkbill.util;

public class ConvertUtil {

    /**
     * Joins the signed decimal value of each byte with no separator, e.g. {1, -2} gives "1-2", so
     * the result cannot be split back into bytes.
     */
    public static String showByteAsString(byte[] byteArr) {
        if (byteArr == null) {
            return null;
        }
        String byteArrAsText = "";
        for (byte b : byteArr) {
            byteArrAsText += b;
        }
        return byteArrAsText;
    }

    /**
     * Sizes the result to half the text length rounded up, e.g. 5 characters give 3 bytes; text
     * must be non-null because its length is read before the two-argument overload checks for
     * null.
     */
    public static byte[] convertHexToByteArray(String text) {
        return ConvertUtil.convertHexToByteArray(text, text.length() / 2 + text.length() % 2);
    }

    public static byte[] convertHexToByteArray(String text, int length) {
        if (text == null) {
            return null;
        }
        byte[] bytes = new byte[length];
        byte tmpArr[] = new byte[text.length() / 2 + text.length() % 2];
        // Reads two hex digits per byte; an odd-length text ends in a one-digit chunk, so "abc"
        // gives 0xAB then 0x0C. A chunk that is not a hex number makes parseInt throw
        // NumberFormatException.
        for (int i = 0; i < text.length(); i = i + 2) {
            int endIndex = i + 2 <= text.length() ? i + 2 : text.length();
            int value = Integer.parseInt(text.substring(i, endIndex), 16);
            tmpArr[i / 2] = (byte) value;
        }

        // Copying into bytes fits the parsed values to length: extra room stays zero and surplus
        // parsed bytes are dropped.
        return copyArrayToArray(bytes, 0, tmpArr);
    }

    /**
     * Writes arrToAdd into array from startPos, stops once array is full, and returns the same
     * array it was given.
     */
    public static byte[] copyArrayToArray(byte[] array, int startPos, byte[] arrToAdd) {
        if (array == null || arrToAdd == null) {
            return null;
        }
        for (byte anArrToAdd : arrToAdd) {
            array[startPos] = anArrToAdd;
            startPos++;
            if (startPos >= array.length) {
                break;
            }
        }
        return array;
    }

    public static String convertByteToHex(byte[] input) {
        if (input == null) {
            return null;
        }
        final byte[] Hexhars = {0x30, 0x31, 0x32, 0x33, 0x34, 0x35, 0x36, 0x37, 0x38, 0x39, 0x61, 0x62, 0x63, 0x64, 0x65, 0x66};
        StringBuilder stringBuilder = new StringBuilder(2 * input.length);
        for (int i = 0; i < input.length; i++) {
            // Masking with 0xFF keeps negative bytes from sign-extending, so -1 becomes 255 and
            // both table lookups use index 15; the high nibble is written first.
            int v = input[i] & 0xFF;
            stringBuilder.append((char) Hexhars[v >> 4]);
            stringBuilder.append((char) Hexhars[v & 0x0F]);
        }
        return stringBuilder.toString();
    }

    public static String reverse(String origValue) {
        if (origValue == null) {
            return null;
        }
        String reversed = "";
        char[] chars = origValue.toCharArray();
        // Reverses char by char, so a surrogate pair ends up with its two halves swapped.
        for (int i = chars.length - 1; i >= 0; i--) {
            reversed += chars[i];
        }
        return reversed;
    }

    public static byte[] reverse(byte[] bytes){
        if (bytes == null) {
            return null;
        }
        byte[] reverse = new byte[bytes.length];
        for (int i = bytes.length - 1; i >= 0; i--) {
            // Fills a new array and leaves the input unchanged: position i takes the byte from the
            // mirrored position length - i - 1.
            reverse[i] = bytes[bytes.length - i - 1];
        }
        return reverse;
    }

    public static boolean isHexadecimal(String value) {
        return (value != null && !value.equalsIgnoreCase("") && value.matches("[0-9A-Fa-f]+"));
    }

    /**
     * Accepts any non-empty mix of digits and minus signs, wherever the minus signs sit.
     */
    public static boolean isInteger(String value) {
        return (value != null && !value.equalsIgnoreCase("") && value.matches("[\\-0-9]+"));
    }

}
