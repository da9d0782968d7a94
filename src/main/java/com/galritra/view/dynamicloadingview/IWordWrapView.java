package com.galritra.view.dynamicloadingview;

/** Hears a WordWrapView's row count change. */
public interface IWordWrapView {
    void rowsChange(int rows);
}
