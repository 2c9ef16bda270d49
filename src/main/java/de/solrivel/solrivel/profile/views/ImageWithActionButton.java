/*
 * Draws a round add or remove badge near the bottom-right corner of an image view. Each
 * constructor decodes both icons once and crops them to circles. onSizeChanged stores the view
 * size, and onDraw picks the badge size and inset from the view id and from the width the caller
 * passed to setThirdOfView. A null tag draws the add icon, and any other tag draws the remove
 * icon. setDoNotDrawAction(true) hides the badge but still draws the image.
 */
package de.solrivel.solrivel.profile.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

import androidx.appcompat.widget.AppCompatImageView;

import de.solrivel.solrivel.R;

/**
 * Class to add Add or Remove Picture Tag to image view
 */
public class ImageWithActionButton extends AppCompatImageView {
    /**
     * mWidth and mHeight are written in onSizeChanged. mThirdOfView stays 0 until setThirdOfView
     * is called, and at 0 any width over 20 px counts as wide.
     */
    private int mWidth, mHeight, mThirdOfView;
    private Bitmap mAdd, mRemove;
    private boolean mDontDrawAction;

    public ImageWithActionButton(Context context) {
        super(context);

        mAdd = getCroppedBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_profile_add));
        mRemove = getCroppedBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_profile_x_full));
    }

    public ImageWithActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        mAdd = getCroppedBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_profile_add));
        mRemove = getCroppedBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_profile_x_full));
    }

    public ImageWithActionButton(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);

        mAdd = getCroppedBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_profile_add));
        mRemove = getCroppedBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_profile_x_full));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        mWidth = w;
        mHeight = h;

        // The size is stored before the layout pass ends, so onDraw can place the badge from the
        // bottom-right corner.
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        // The image is drawn first so the badge sits on top of it.
        super.onDraw(canvas);

        if (mDontDrawAction) return;

        // The scalar divides the icon's pixel size: 2.0 halves it and 0.5 doubles it. Placement is
        // a dp inset taken from the right and bottom edges.
        float scalar = 1.0f;
        int placement = 24;

        // Example: a view that is not flImageHolder1 and is wider than mThirdOfView + 20 gets
        // scalar 0.5 and placement 72. The icon is drawn at twice its size, and at density 2 its
        // top-left corner is 144 px in from the right and bottom edges.
        if (getId() == R.id.flImageHolder1)
        {
            if (getWidth() > mThirdOfView + 20)
            {
                placement = 42;
            }
            else
            {
                scalar = 2.0f;
            }
        }
        else
        {
            if (getWidth() > mThirdOfView + 20)
            {
                scalar = 0.5f;
                placement = 72;
            }
            else
            {
                placement = 36;
            }
        }

        // The tag only acts as a flag here; its value is not read.
        if (getTag() == null)
        {
            // A new scaled bitmap is made on every draw, and its top-left corner goes at the size
            // minus the inset in pixels.
            canvas.drawBitmap(Bitmap.createScaledBitmap(mAdd, (int)(mAdd.getWidth()/scalar), (int)(mAdd.getHeight()/scalar), false), mWidth-dpToPx(placement), mHeight-dpToPx(placement), null);
        }
        else
        {
            canvas.drawBitmap(Bitmap.createScaledBitmap(mRemove, (int)(mRemove.getWidth()/scalar), (int)(mRemove.getHeight()/scalar), false), mWidth-dpToPx(placement), mHeight-dpToPx(placement), null);
        }
    }

    public void setDoNotDrawAction(boolean doNotDraw) {
        mDontDrawAction = doNotDraw;
    }

    public int dpToPx(int dp)
    {
        DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
        // Uses the logical density, so with density 2 (320 dpi), 24 dp gives 24 * 2 = 48 px.
        return Math.round(dp * displayMetrics.density);
    }

    /**
     * Returns a new ARGB_8888 bitmap the same size as the input, with every pixel outside a circle
     * left transparent. The circle is centred in the bitmap and its diameter equals the bitmap
     * width.
     */
    public Bitmap getCroppedBitmap(Bitmap bitmap) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
                bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());

        paint.setAntiAlias(true);
        // Clears the bitmap to fully transparent, so only the circle drawn next is opaque.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(0xff424242);
        canvas.drawCircle(bitmap.getWidth() / 2, bitmap.getHeight() / 2,
                bitmap.getWidth() / 2, paint);
        // With SRC_IN, the icon's pixels are kept only where the circle already covers the
        // destination. The grey fill itself never shows in the result.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);

        return output;
    }

    /**
     * Sets the width threshold that onDraw compares against getWidth() + 20 when choosing the
     * badge size.
     */
    public void setThirdOfView(int thirdOfView) {
        mThirdOfView = thirdOfView;
    }
}
