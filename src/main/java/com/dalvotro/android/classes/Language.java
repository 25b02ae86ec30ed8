/*
 * Builds the fixed list of six selectable languages, each with a display name and a code, and
 * marks Castellano as the default. Every call creates new instances, so the list has no shared
 * state, and getDefaultLanguage scans a freshly built list. Two languages are equal when their
 * codes match without regard to case.
 */
package com.dalvotro.android.classes;

import android.content.Context;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Language implements Serializable {

    private String name;
    private String code;
    private boolean defaultLanguage;

    private Language(String name, String code, boolean defaultLanguage) {
        this.name = name;
        this.code = code;
        this.defaultLanguage = defaultLanguage;
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }

    private boolean isDefaultLanguage() {
        return defaultLanguage;
    }

    public static List<Language> getLanguages(Context context) {
        List<Language> languages = new ArrayList<>();
        languages.add(new Language("Castellano", "es", true));
        languages.add(new Language("Valenci\u00e0", "eo", false));
        languages.add(new Language("English", "en", false));
        languages.add(new Language("Euskera", "eu", false));
        languages.add(new Language("Catal\u00e0", "ca", false));
        languages.add(new Language("Galego", "gl", false));
        return languages;
    }

    public static Language getDefaultLanguage(Context context) {
        for (Language language : getLanguages(context)) {
            if (language.isDefaultLanguage()) {
                return language;
            }
        }
        // Reached only if no entry carries the default flag; with the list above, Castellano is
        // returned instead.
        return null;
    }

    @Override
    public String toString() {
        return name;
    }

    /**
     * Equality depends only on the code, ignoring case, so "ES" and "es" are equal whatever their
     * names are. A non-Language argument falls back to identity comparison.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof Language) {
            return code.equalsIgnoreCase(((Language) o).getCode());
        }

        return super.equals(o);
    }
}
