/*
 * Sends email through the system chooser. sendEmail builds an ACTION_SEND intent with recipient,
 * subject, body and an optional FileProvider attachment. sendFeedback takes the subject from
 * resources, and sendFeedbackEmail fills the recipient and body from FeedbackDetails, logs the
 * outcome and shows a toast on failure.
 */
package com.jalmetec.utilitygeneral3;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.widget.Toast;

import java.io.File;

public class AudioGain {


    /**
     * Send a simple email with the text supplied and an optional attachment.
     * The system chooser lets the user pick the e-mail app.
     * Returns whether the chooser could be started.
     */
    public static boolean sendEmail(Context context,
                                    String optionalPath,
                                    String recipient,
                                    String emailChooserTitle,
                                    String subject, String text)
    {
        boolean result = false;

        try
        {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/html");
            // EXTRA_EMAIL takes an array of addresses, so the single recipient is wrapped in one.
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{recipient});
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
            intent.putExtra(Intent.EXTRA_TEXT, text);

            if (optionalPath != null)
            {

                File fileLocation = new File(optionalPath);

                // The authority must equal this app's package name plus ".fileprovider" as
                // declared for its FileProvider; a file outside the provider's configured paths
                // makes getUriForFile throw IllegalArgumentException, which is not caught here.
                Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", fileLocation);
                if (uri == null)
                {
                    return false;
                }

                // Grant read access to the attachment
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                intent.putExtra(Intent.EXTRA_STREAM, uri);
            }

            // result becomes true once the chooser starts; it says nothing about whether mail was
            // actually sent.
            context.startActivity(Intent.createChooser(intent, emailChooserTitle));
            result = true;
        }
        catch (ActivityNotFoundException ex)
        {
            Log.d("UtilityEmail", "Could not send e-mail");
        }

        return result;
    }



    public static void sendFeedback(Context context)
    {

        // toString drops any styling the resource text carries.
        CharSequence feedbackCharSequence = context.getText(R.string.email_feedback_subject);
        String subject = feedbackCharSequence.toString();

        sendFeedbackEmail(context, subject);
    }



    private static void sendFeedbackEmail(Context context, String subject)
    {
        // The body is the feedback message resource followed directly by the device info, with no
        // separator added here.
        boolean success =
                sendEmail(context, null,
                        FeedbackDetails.getEmail(context),
                        context.getText(R.string.email_feedback_title).toString(), subject,
                        context.getText(R.string.email_feedback_message).toString() + FeedbackDetails.getDeviceInfo(context));
        if (success == true)
        {
            Log.d("UtilityEmail", "Feedback via e-mail sent successfully");
        }
        else
        {
            Log.d("UtilityEmail", "Could not send feedback e-mail");
            Toast.makeText(context, "Could not send feedback e-mail", Toast.LENGTH_LONG).show();
        }
    }



}
