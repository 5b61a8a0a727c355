/*
 * Downloads one image on a background thread, then sets the TextView's text to the given HTML
 * showing that image. Run it with execute(url): doInBackground fetches and decodes the first URL
 * argument. onPostExecute then runs on the UI thread and parses the HTML with an image getter.
 */
package app.util2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.Html;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

/**
 * This task connects from server to retrieve an image
 */
public class RemoteImageTask extends AsyncTask<String, Void, Drawable> {
    private TextView textView;
    private String html;
    private Context context;

    public RemoteImageTask(Context context, TextView target, String html) {
        this.textView = target;
        this.html = html;
        this.context = context;
    }

    @Override
    protected Drawable doInBackground(String... arg0) {
        InputStream inputStream = null;
        Drawable result = null;
        try {
            URL url = new URL(arg0[0]);
            URLConnection connection = url.openConnection();
            connection.connect();

            // download the file
            inputStream = connection.getInputStream();

            Bitmap bm = BitmapFactory.decodeStream(new BufferedInputStream(inputStream));
            // decodeStream returns null for data it cannot decode, which leaves result null.
            if (bm != null) {
                result = new BitmapDrawable(context.getResources(), bm);
                // Bounds are set to the bitmap's pixel size because a drawable's default bounds
                // are empty, and the image would then take no space in the text.
                result.setBounds(0, 0, bm.getWidth(), bm.getHeight());
            }
            if (inputStream != null) {
                inputStream.close();
            }

        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(final Drawable result) {

        // When the download or decode failed, the TextView is left unchanged.
        if (result != null) {
            textView.setText(Html.fromHtml(html, new Html.ImageGetter() {

                @Override
                public Drawable getDrawable(String arg0) {
                    return result;

                }
            }, null));
        }
    }
}
