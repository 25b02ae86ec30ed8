package com.dalvotro.android.classes;

/**
 * Paging data that comes beside a list; the app reads none of it.
 */
public class APIMeta {
}
