/*
 * Opens the device's SMS composer prefilled with a body and an optional recipient, using the
 * Context given to the constructor as the Activity that starts the screen. On KitKat and later it
 * sends a plain-text ACTION_SEND aimed at the default SMS app when one is reported; earlier
 * versions get an ACTION_VIEW for the sms: scheme.
 */
package app.contacts.io;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Telephony;

public class SmsSender {

    @SuppressLint("NewApi") public void sendSms(String smsBody, String phoneNumber)
    {
        Intent sendIntent;
        // The Context must be an Activity: any other kind makes the casts throw
        // ClassCastException, which this catch only prints, so no screen opens.
        try
        {
            // for KITKAT and beyond.
            if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT)
            {
                // get the specific default SMS implement class for KITKAT and beyond.
                String defaultSmsPackageName = Telephony.Sms.getDefaultSmsPackage((Activity)context);
                sendIntent = new Intent(Intent.ACTION_SEND);
                if(phoneNumber != null) 
                {
                    sendIntent.putExtra("address", phoneNumber);
                }
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, smsBody);
                // A null package name leaves the intent untargeted, so the system may offer any
                // app that handles text/plain.
                if (defaultSmsPackageName != null)
                {
                    sendIntent.setPackage(defaultSmsPackageName);
                }
                ((Activity)context).startActivity(sendIntent);
            }
            else
            {
                sendIntent = new Intent(Intent.ACTION_VIEW);
                if(phoneNumber != null)
                {
                    sendIntent.putExtra("address", phoneNumber);
                }
                sendIntent.setType("vnd.android-dir/mms-sms");
                sendIntent.setData(Uri.parse("sms:"));
                sendIntent.putExtra("sms_body", smsBody);
                ((Activity)context).startActivity(sendIntent);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private Context context;

    public SmsSender(Context _context)
    {
        context = _context;
    }
}
