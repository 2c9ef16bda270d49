package com.google.android.libraries.places.compat;

/** Stand-in for the Places compat library's Place (not served): only the address. */
public interface Place {
    CharSequence getAddress();
}
