/**
 * One font that a printer reports: its name, its type code and where it resides. The native
 * printer driver reads these fields by name.
 */
public class FontInfo {
    /**
     * The native driver looks these fields up by name, so keep names and types.
     */
    String name;
    int type;
    int where;

    public FontInfo(String name, int type, int where) {
        this.name = name;
        this.type = type;
        this.where = where;
    }
}
