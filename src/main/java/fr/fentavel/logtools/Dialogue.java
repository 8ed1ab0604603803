/*
 * Static helpers that show alert, confirmation and progress dialogs. Each one builds its dialog
 * inside a Runnable posted to the Handler passed in, so callers on any thread have the dialog
 * created on that handler's thread. The simple and confirmation dialogs keep no state. The
 * progress dialog keeps the shown dialog and the pending request in static fields guarded by the
 * class lock. ShowProgressDialog and HideProgressDialog may be called in any order: a request
 * posted earlier shows nothing once a newer request or a hide has replaced it.
 */
package fr.fentavel.logtools;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;

//Gestion des Dialogues de type AlertDialog

public class Dialogue {
    /**
     * The progress dialog now on screen, or null. At most one is tracked at a time.
     */
    private static ProgressDialog progressDialog;
    /**
     * The last ShowProgressDialog request not yet run. A posted run that is no longer this one (a
     * newer request, or HideProgressDialog came first) shows nothing. Both fields are guarded by
     * Dialogue.class.
     */
    private static Runnable progressRequest;

    // Dialogue simple avec le bouton fermer
    public static void ShowSimpleDialog(String Title, String Message, int Icona, Context context, Handler handler, DialogInterface.OnClickListener clickListener, DialogInterface.OnCancelListener cancelListener) {
        // The try block swallows every exception raised while building and posting the runnable,
        // so the caller never sees a failure. Errors inside run() occur later on the handler's
        // thread, outside this try.
        try {
            class ShowSimpleDialogClasse implements Runnable {
                private String Title;
                private String Message;
                private int Icona;
                private Context context;
                private DialogInterface.OnClickListener clickListener;
                private DialogInterface.OnCancelListener cancelListener;

                ShowSimpleDialogClasse(String title, String message, int icona, Context context, Handler handler, DialogInterface.OnClickListener clickListener, DialogInterface.OnCancelListener cancelListener) {
                    this.Title = title;
                    this.Message = message;
                    this.Icona = icona;
                    this.context = context;
                    this.clickListener = clickListener;
                    this.cancelListener = cancelListener;
                    // The constructor posts the runnable itself, so creating the object is enough
                    // to queue the dialog.
                    handler.post(this);
                }

                @Override
                public void run() {
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
                    // The dialog is not cancelable. It closes through the neutral "Fermer" button,
                    // which calls clickListener when one is given.
                    alertDialog.setCancelable(false);
                    alertDialog.setTitle(Title);
                    alertDialog.setMessage(Message);
                    alertDialog.setIcon(Icona);
                    alertDialog.setNeutralButton("Fermer", clickListener);
                    alertDialog.setOnCancelListener(cancelListener);
                    alertDialog.show();

                }
            }
            new ShowSimpleDialogClasse(Title, Message, Icona, context, handler, clickListener, cancelListener);
        } catch (Exception e) {
        }
    }


    // Dialogue de confirmation avec 2 boutons Ok et Annuler
    public static void ShowConfirmationDialog(String Title, String Message, int Icona, Context context, Handler handler, DialogInterface.OnClickListener positiveClickListener, DialogInterface.OnClickListener negativeClickListener) {
        // Same posting pattern as ShowSimpleDialog, but with Ok and Annuler buttons that forward
        // to the two listeners. Either listener may be null.
        try {
            class ShowConfirmationDialogClasse implements Runnable {
                private String Title;
                private String Message;
                private int Icona;
                private Context context;
                private DialogInterface.OnClickListener positiveClickListener;
                private DialogInterface.OnClickListener negativeClickListener;

                ShowConfirmationDialogClasse(String title, String message, int icona, Context context, Handler handler, DialogInterface.OnClickListener positiveClickListener, DialogInterface.OnClickListener negativeClickListener) {
                    this.Title = title;
                    this.Message = message;
                    this.Icona = icona;
                    this.context = context;
                    this.positiveClickListener = positiveClickListener;
                    this.negativeClickListener = negativeClickListener;
                    handler.post(this);
                }

                @Override
                public void run() {
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);

                    alertDialog.setTitle(Title);
                    alertDialog.setMessage(Message);
                    alertDialog.setIcon(Icona);

                    alertDialog.setPositiveButton("Ok", positiveClickListener);
                    alertDialog.setNegativeButton("Annuler", negativeClickListener);
                    // Back and outside taps do not close this dialog, so one of its two buttons
                    // has to be pressed.
                    alertDialog.setCancelable(false);
                    alertDialog.show();
                }
            }
            new ShowConfirmationDialogClasse(Title, Message, Icona, context, handler, positiveClickListener, negativeClickListener);
        } catch (Exception e) {
        }
    }

    public static synchronized void ShowProgressDialog(String Title, String Message, Context context, Handler handler) {
        try {
            // The previous dialog is dismissed right away on the calling thread. The new one is
            // created only when the posted run executes, if it is still the last request.
            if (progressDialog != null) {
                progressDialog.dismiss();
            }

            // The reference is cleared at once, so a HideProgressDialog call before the posted run
            // finds nothing to dismiss.
            progressDialog = null;

            class ShowProgressDialogClasse implements Runnable {
                private String Title;
                private String Message;
                private Context context;

                ShowProgressDialogClasse(String title, String message, Context context, Handler handler) {
                    this.Title = title;
                    this.Message = message;
                    this.context = context;
                    // Recording this request as the latest one makes any earlier request still in
                    // the queue stale.
                    progressRequest = this;
                    handler.post(this);
                }

                @Override
                public void run() {
                    synchronized (Dialogue.class) {
                        // The check is made under the class lock. For example, if calls A and B
                        // both come before the handler runs, A's run sees B recorded and returns,
                        // and only B is shown. If a hide cleared the field, neither is shown.
                        if (progressRequest != this) {
                            return;
                        }
                        // Only the latest request reaches this point, so the dialog stored here is
                        // the one HideProgressDialog will dismiss.
                        progressDialog = new ProgressDialog(context);
                        progressDialog.setTitle(Title);
                        progressDialog.setMessage(Message);
                        progressDialog.setIndeterminate(true);
                        progressDialog.setCancelable(false);
                        progressDialog.setProgress(0);
                        progressDialog.show();
                    }
                }
            }
            new ShowProgressDialogClasse(Title, Message, context, handler);
        } catch (Exception e) {

        }
    }

    /**
     * Dismisses whatever is tracked, clears the reference and drops a request not yet shown.
     * Calling it with nothing tracked or pending does nothing.
     */
    public static synchronized void HideProgressDialog() {
        // Clearing the request first makes a queued run return without showing anything, even when
        // no dialog is on screen yet.
        progressRequest = null;
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }

}
