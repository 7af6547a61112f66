/**
 * Parse cursor for StringParser and StringParser1: the characters of the text, the position and
 * the end.
 */
class pData {
    char[] chars;
    int pos;
    int len;

    /**
     * pos starts at 0, and parsing ends when pos reaches len.
     */
    pData(String s) {
        chars = s.toCharArray();
        pos = 0;
        len = chars.length;
    }
}
