/**
 * Callback through which a FontDownloaderList tells its dialog how many rows are selected and
 * that an item was double-clicked.
 */
interface ListCallbackInt {
    /**
     * numElements is the number of selected rows, zero when none.
     */
    void SetSelectedCount(int numElements);
    void MouseDoubleClicked();
}
