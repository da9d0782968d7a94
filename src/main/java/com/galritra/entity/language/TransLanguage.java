package com.galritra.entity.language;

/**
 * A translation target language: its code (e.g. "en") and display name.
 */
public class TransLanguage {
    private String code;
    private String name;

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }
}
