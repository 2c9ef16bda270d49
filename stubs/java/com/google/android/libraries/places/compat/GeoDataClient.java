// Stand-in for GeoDataClient of Google's Places compat library, which no registry serves. The app
// only holds one and calls none of its members, so it has none.
package com.google.android.libraries.places.compat;

public class GeoDataClient {
    GeoDataClient() {
    }
}
