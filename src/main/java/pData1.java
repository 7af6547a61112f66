/**
 * Parse cursor for StringParser1: the characters of the text, the position and the end.
 */
class pData1 {
    char[] chars;
    int pos;
    int len;

    pData1(String s) {
        chars = s.toCharArray();
        pos = 0;
        len = chars.length;
    }
}
