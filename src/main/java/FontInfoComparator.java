import java.util.Comparator;

/**
 * Orders printer fonts by name, so the font table shows them in the order of allFonts.
 */
class FontInfoComparator implements Comparator {
    public int compare(Object l, Object r) {
        // Case-sensitive String order, so "Z" sorts before "a".
        return ((FontInfo)l).name.compareTo(((FontInfo)r).name);
    }
}
