/*
 * Sends a multipart POST on a background thread to the server address in
 * VariableGeneral.pref_UrlServeur followed by a file name, while a progress dialog is shown. The
 * response body, or an error text, is written to the shared static
 * VariableGeneral.reponseHttpPost. onPostExecute then hands that text, with the processing type,
 * to UpdateActivity.messageRetourPhp, which the constructor's activity must provide.
 */
package fr.fentavel.logtools;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.text.Html;

import java.io.IOException;
import java.security.MessageDigest;

import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

//-------------------------------------------------------------------------------------------------------------------
//                  AsyncTask envoi un message au serveur WEB
//-------------------------------------------------------------------------------------------------------------------
public class httpPostReader extends AsyncTask<String, String, String> {

    ProgressDialog pDialog;
    UpdateActivity myUA;
    String loginString;
    String passString;
    String httpFileToRead;
    Boolean fullAccess;
    String typeTraitement;


    public httpPostReader(UpdateActivity activity, Boolean isFullAccess, String userLogin, String password, String fileToread, String type) {
        this.myUA = activity;
        this.loginString = userLogin;
        this.passString = password;
        this.httpFileToRead = fileToread;
        this.fullAccess=isFullAccess;
        this.typeTraitement=type;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        String s="Recherche automatique des mises à jour...";
        // Only the three known type values change the message; any other value keeps the default
        // text.
        switch (typeTraitement) {
            case "downloadDoc":s="<br/>Téléchargement des documents UTILISATEUR ..."; break;
            case "downloadXml":s="<br/>Téléchargement des formules UTILISATEUR ...";break;
            case "lectureVersion":s="<br/>Recherche automatique de toutes les mises à jour disponibles sur le serveur...";
        }

        // this method will be running on UI thread
        pDialog = new ProgressDialog(myUA);

        // The message is HTML, so <b> and <br/> render as bold text and line breaks.
        pDialog.setMessage(Html.fromHtml("<b>Connexion au serveur</b><br/>"+s));

        pDialog.setIndeterminate(false);

        pDialog.setCancelable(true);

        pDialog.show();

    };

    @SuppressWarnings("deprecation")
    @Override
    protected String doInBackground(String... params) {

        OkHttpClient client = new OkHttpClient();
        MultipartBody body;
        System.out.println("http "+VariableGeneral.pref_UrlServeur);
        System.out.println("file "+httpFileToRead);
        System.out.println("login "+loginString);

        // Credentials are sent only when full access is requested, and both bodies carry the
        // provenance field.
        if (fullAccess) {
            body = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("login", this.loginString)
                    .addFormDataPart("pass", this.passString)
                    .addFormDataPart("provenance", "LOGTOOLS ANDROID")
                    .build();
        } else {
            body = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("provenance", "LOGTOOLS ANDROID")
                    .build();
        }

        Request request = null;

        try {
            System.out.println("SOURCE :" + VariableGeneral.pref_UrlServeur + httpFileToRead);

            // If the builder throws, for example on a malformed address, the exception is printed
            // and request stays null.
            request = new Request.Builder()
                    .url(VariableGeneral.pref_UrlServeur + httpFileToRead)
                    .post(body)
                    .build();

        } catch (Exception e) {
            e.printStackTrace();
        }


        try {

            //test de connexion au serveur

            // pause de 3 secondes
            try {
                // Every request waits three seconds first; this runs on the background thread, not
                // the UI thread.
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            Response response = client.newCall(request).execute();
            String resultA=response.toString();
            System.out.println(">>>>>POST_RESULT_A = " + resultA);

            // Only the status code 200 counts as success.
            if (response.code() == 200) {
                // The body is read as text into the shared field only on status 200. onPostExecute
                // reads that field, not the returned value.
                VariableGeneral.reponseHttpPost = response.body().string();

            } else {
                VariableGeneral.reponseHttpPost = "Erreur : serveur WEB inaccessible !";
                response.close();

            }
        }  catch (IOException e) {
            e.printStackTrace();
            System.out.println(">>>>>POST_RESULT_C = "+e.getMessage());
            VariableGeneral.reponseHttpPost = "Erreur : "+e.getMessage();
            pDialog.dismiss();
        }
        catch (Exception e){

            VariableGeneral.reponseHttpPost = "Erreur : "+e.getMessage();

            pDialog.dismiss();
        }
        // The return value is always "Erreur"; results travel through
        // VariableGeneral.reponseHttpPost instead.
        return "Erreur";
    }

    @Override
    protected void onPostExecute(String result) {
        // An empty response becomes "0" before it is handed on, so the callback never gets an
        // empty string.
        if (VariableGeneral.reponseHttpPost.length() < 1) {
            VariableGeneral.reponseHttpPost="0";
        }
        try {
            myUA.messageRetourPhp(VariableGeneral.reponseHttpPost,typeTraitement);
        } catch (IOException e) {
            e.printStackTrace();
        }

        pDialog.dismiss();

        super.onPostExecute(result);
    }

    /**
     * Returns the SHA-512 digest of the string's default-charset bytes as 128 lowercase hex
     * digits.
     */
    private String sha512(String email) throws Exception {
        MessageDigest md = MessageDigest.getInstance("SHA-512");
        md.update(email.getBytes());
        byte byteData[] = md.digest();
        StringBuffer hexString = new StringBuffer();
        for (int i = 0; i < byteData.length; i++) {
            // Adding 0x100 forces three hex digits, and substring(1) keeps the last two, so
            // leading zeros are kept. For example, byte 0x0a gives 266, then "10a", then "0a".
            hexString.append(Integer.toString((byteData[i] & 0xff) + 0x100, 16).substring(1));
        }
        return hexString.toString();
    }

}
