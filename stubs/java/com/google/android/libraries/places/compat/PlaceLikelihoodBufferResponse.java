// Stand-in for PlaceLikelihoodBufferResponse of Google's Places compat library, which no registry
// serves: the places the device may be at, held in a list.
package com.google.android.libraries.places.compat;

import java.util.Iterator;
import java.util.List;

public class PlaceLikelihoodBufferResponse implements Iterable<PlaceLikelihood> {
    private final List<PlaceLikelihood> likelihoods;

    PlaceLikelihoodBufferResponse(List<PlaceLikelihood> likelihoods) {
        this.likelihoods = likelihoods;
    }

    @Override
    public Iterator<PlaceLikelihood> iterator() {
        return likelihoods.iterator();
    }

    /** Empties the buffer; its places stay usable, as they hold their own values. */
    public void release() {
        likelihoods.clear();
    }
}
