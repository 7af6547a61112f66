/**
 * Build number and build date shown in the About box.
 */
final class fdlVersion {
    /**
     * Both methods return constant text; nothing here computes it.
     */
    static String build() {
        return "1";
    }

    static String date() {
        return "2026-12-12";
    }
}
