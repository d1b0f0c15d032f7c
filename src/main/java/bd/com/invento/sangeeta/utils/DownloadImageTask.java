/*
 * Runs the download and decode on a background thread, then sets the result on the view on the
 * main thread.
 */
package bd.com.invento.sangeeta.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Downloads one image off the main thread and shows it in the given view.
 */
public class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {

    private final ImageView imageView;

    public DownloadImageTask(ImageView imageView) {
        this.imageView = imageView;
    }

    @Override
    protected Bitmap doInBackground(String... urls) {
        // Only the first url is used; try-with-resources closes the stream on every exit path.
        try (InputStream in = new URL(urls[0]).openStream()) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            Log.e("DownloadImageTask", "is: " + e);
            // A null result, like a stream that cannot be decoded, clears the view's image.
            return null;
        }
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        imageView.setImageBitmap(bitmap);
    }
}
