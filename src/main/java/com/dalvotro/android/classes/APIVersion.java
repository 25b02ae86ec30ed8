/*
 * Both public checks split a server version string on dots, parse each part to an integer and
 * compare the parts in order against BuildConfig.VERSION_NAME parsed the same way. They return
 * true when the remote version is higher than this build. The store link is passed through
 * unchanged from the same nested data.
 */
package com.dalvotro.android.classes;

import com.dalvotro.android.BuildConfig;
import com.dalvotro.android.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Compares the server's minimum and suggested versions against this build's version name.
 */
public class APIVersion {

    private final Data data;

    public APIVersion(Data data) {
        this.data = data;
    }

    /**
     * Requires data, data.android and its minimum string to be non-null; otherwise this throws a
     * NullPointerException. The same holds for the suggested string below.
     */
    public boolean isBelowMinimumVersion() {
        return aboveLocal(parseVersion(data.android.minimum.split("\\.")));
    }

    public boolean isBelowSuggestedVersion() {
        return aboveLocal(parseVersion(data.android.suggested.split("\\.")));
    }


    /**
     * Compares the parts from left to right, and the first difference decides. A remote part that
     * has no local counterpart counts only if it is above zero. Examples: local 1.2 against remote
     * 1.2.1 gives true; against remote 1.2.0 it gives false; local 1.2.1 against remote 1.2 gives
     * false, because a missing remote part is skipped. Each part is compared as a number, so
     * remote 1.10 is above local 1.9.
     */
    private boolean aboveLocal(List<Integer> remoteVersion) {
        List<Integer> localVersion = parseVersion(BuildConfig.VERSION_NAME.split("\\."));

        int valuesToCompare = Math.max(localVersion.size(), remoteVersion.size());

        for (int i = 0; i < valuesToCompare; i++) {
            Integer localVal = i < localVersion.size()
                    ? localVersion.get(i)
                    : null;
            Integer remoteVal = i < remoteVersion.size()
                    ? remoteVersion.get(i)
                    : null;

            if (null == localVal && null != remoteVal && remoteVal > 0)
                return true;

            if (null == localVal || null == remoteVal)
                continue;

            if (remoteVal < localVal) {
                return false;
            } else if (remoteVal > localVal) {
                return true;
            }
        }

        return false;
    }

    private List<Integer> parseVersion(String split[]) {
        List<Integer> results = new ArrayList<>();

        // A part that is not a number is logged and dropped, which moves later parts left:
        // "1.2b.3" becomes [1, 3]. An empty string gives an empty list.
        for (String item : split) {
            try {
                results.add(Integer.parseInt(item));
            } catch (NumberFormatException e) {
                Utils.logwtf(getClass(), e.getLocalizedMessage());
            }
        }

        return results;
    }

    public String getStoreLink() {
        return data.android.store;
    }

    private static class Data {
        private final PlatformVersion android;

        public Data(PlatformVersion android) {
            this.android = android;
        }

        private static class PlatformVersion {
            private final String minimum;
            private final String suggested;
            private final String store;

            public PlatformVersion(String minimum, String suggested, String store) {
                this.minimum = minimum;
                this.suggested = suggested;
                this.store = store;
            }
        }
    }
}
