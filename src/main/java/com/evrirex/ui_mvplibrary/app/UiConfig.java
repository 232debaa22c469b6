package com.evrirex.ui_mvplibrary.app;

/**
 * Settings shared by the library's views; UiMvpApplication fills it in before any view is built.
 */
public class UiConfig {

    private static final UiConfig INSTANCE = new UiConfig();

    /**
     * Colour of the refresh header and footer text; 0 means not set, so RefreshLayout uses its own
     * default.
     */
    private int refreshColor;

    private UiConfig() {
    }

    public static UiConfig getInstance() {
        return INSTANCE;
    }

    public int getRefreshColor() {
        return refreshColor;
    }

    public void setRefreshColor(int refreshColor) {
        // Because 0 means not set, fully transparent black cannot be chosen.
        this.refreshColor = refreshColor;
    }
}
