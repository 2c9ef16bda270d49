/*
 * Callback receiving a request code, a file and the returned intent data.
 */
package de.solrivel.solrivel.profile;

import android.content.Intent;

import java.io.File;

public interface OnPhotosReturnedListener
{
    void onPhotosReturned(int requestCode, File file, Intent data);

}
