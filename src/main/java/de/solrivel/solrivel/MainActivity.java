package de.solrivel.solrivel;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import de.solrivel.solrivel.profile.OnPhotosReturnedListener;

import java.io.File;

/**
 * The screen after login: a toolbar as the support action bar over the container flContent, which
 * holds the main screens. It hands the photo picked from the gallery to the screen that asked for it.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * The gallery request the profile editor starts through this activity (ProfileOptionsFragment).
     */
    public static final int GALLERY_REQUEST_CODE = 7502;

    private OnPhotosReturnedListener onPhotosReturnedListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
    }

    public void setPhotosReturnedListener(OnPhotosReturnedListener onPhotosReturnedListener) {
        this.onPhotosReturnedListener = onPhotosReturnedListener;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // delivers the results of the requests the fragments started
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != GALLERY_REQUEST_CODE || resultCode != Activity.RESULT_OK || data == null
                || data.getData() == null || onPhotosReturnedListener == null) {
            return;
        }
        // the picked image's file path, as SplashActivity and LoginEmailActivity resolve it
        String[] filePathColumn = {MediaStore.Images.Media.DATA};
        Cursor cursor = getContentResolver().query(data.getData(), filePathColumn, null, null, null);
        if (cursor == null) {
            return;
        }
        try {
            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            if (!cursor.moveToFirst() || columnIndex < 0) {
                return;
            }
            onPhotosReturnedListener.onPhotosReturned(requestCode, new File(cursor.getString(columnIndex)), data);
        } finally {
            cursor.close();
        }
    }
}
