/*
 * Turns the settings of an automatic water sampler into a pulse size and a divider table, both
 * shown on one screen. calculImpulsion reads six numeric fields and derives the number of samples
 * per cycle (nbPrel) and the cubic metres per pulse (impuls). A dialog can override impuls by
 * hand. rempliTableauDiviseur then rebuilds three parallel string arrays, and chargeRecycler hands
 * them to a fresh adapter. calculIntervalle and partager only read the shared nbPrel, impuls and
 * table arrays, so their output reflects whichever calculation or manual entry ran last. Text
 * watchers turn edited fields red until the next calculation resets their colour.
 */
package fr.fentavel.logtools;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

import java.util.Locale;

public class UtilitairePreleveurActivity extends AppCompatActivity {

    /**
     * Rebuilt together with its adapter and layout manager on every chargeRecycler call.
     */
    RecyclerView recyclerView; //Recycle View
    RecyclerView.Adapter recyclerViewAdapter ; //Adapter Object for Recycle View
    RecyclerView.LayoutManager recylerViewLayoutManager; //Layout Manager Object for Recycle View
    RelativeLayout relativeLayout;
    /**
     * The application context, set in onCreate before chargeRecycler first runs; the layout
     * manager, adapter and toasts all use it.
     */
    Context context;

    /**
     * Three parallel columns of the table, one per array, where index 0 holds the header and row i
     * sits at index i in each. rempliTableauDiviseur replaces all three with arrays of equal
     * length, which partager relies on. These initial values are only shown until the first
     * successful calculation.
     */
    String subjectsL1[] = {"Div./Intervalle","0 - 0"};
    String subjectsL2[] = {"impulsions","0.000"};
    String subjectsL3[] = {"m3/jour","144...xxx"};

    private Handler handler = new Handler();
    /**
     * Samples per cycle. It is recomputed by each successful calculImpulsion and read by the
     * table, the manual dialog text and the shared message.
     */
    private float nbPrel = 100 ;  // 100 = nbre de prelevement par defaut (curseur sur la valeur)
    /**
     * Cubic metres per pulse. It is written either by calculImpulsion or by the manual dialog, and
     * whichever ran last wins.
     */
    private float impuls = 0 ;
    /**
     * These inputs come from the last calculImpulsion parse. If one field fails to parse, the
     * fields read before it have already been updated.
     */
    float valparamDuree = 0 ;
    float valParamNbFlacons = 0 ;
    float valVolumeJourMini = 0 ;
    float valVolumeJourMaxi = 0 ;
    float valVolumeFlacon = 0 ;
    float valVolumeEchantillon = 0 ;
    /**
     * Holds the raw text of whichever dialog was confirmed last; the manual-impulse dialog and the
     * interval dialog share it.
     */
    private String m_Text = "";


    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_utilitaire_preleveur );

        Toolbar toolbar = findViewById( R.id.toolbar );
        setSupportActionBar( toolbar );
        toolbar.setSubtitle( MainActivity.NamePDF );

        FloatingActionButton fab = findViewById( R.id.fab );
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick( View view ) {
                // The floating button only shows a short message; it starts no calculation.
                Snackbar.make( view, "Calcul des impulsions / débit", Snackbar.LENGTH_SHORT ).setAction( "Action", null ).show();
            }
        } );

         // Pour afficher fleche sur Appbar
        getSupportActionBar().setDisplayHomeAsUpEnabled( true );
        // verrouiller l'affichage en portrait suivant l'orientation du device
        // On vérifie l'affichage de l'écran (1 = portrait ou 2 = paysage) au lancement de l'activité
        if ( getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ) {
            // Si portrait on verouille l'écran en portrait
            setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT );
        } else {
            // Sinon en paysage
            setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE );
        }

        // Recuperation du context
        context = getApplicationContext();

        // INITIALISE LE RECYCLER VIEW
        chargeRecycler();

        // The five preset buttons only fill the flask count and flask volume fields. The text
        // watchers then flag the calculation as stale, and nothing is recalculated until the user
        // presses the calculation button.
        final Button BtnConf1 = findViewById(R.id.BtnConfFlacons_1);
        BtnConf1.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                confFlacons(1);
            }
        } );
        final Button BtnConf2 = findViewById(R.id.BtnConfFlacons_2);
        BtnConf2.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                confFlacons(2);
            }
        } );
        final Button BtnConf3 = findViewById(R.id.BtnConfFlacons_3);
        BtnConf3.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                confFlacons(3);
            }
        } );
        final Button BtnConf4 = findViewById(R.id.BtnConfFlacons_4);
        BtnConf4.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                confFlacons(4);
            }
        } );
        final Button BtnConf5 = findViewById(R.id.BtnConfFlacons_5);
        BtnConf5.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                confFlacons(5);
            }
        } );

        // Gestion du bouton CALCUL IMPULSIONS
        final Button bCalculImpuls = findViewById( R.id.BtnCalculImpuls );
        bCalculImpuls.setOnClickListener( new View.OnClickListener() {
            public void onClick( View v ) {
                calculImpulsion();
            }
        } );

        // Gestion du bouton CALCUL INTERVALLE
        final Button bCalculIntervalle = findViewById( R.id.BtnCalculIntervalle );
        bCalculIntervalle.setOnClickListener( new View.OnClickListener() {
            public void onClick( View v ) {
                calculIntervalle();
            }
        } );

        // Gestion du bouton CALCUL Débit manuel
        final TextView TextResultatImplus = findViewById( R.id.TextResultatImplus );
        // The result text itself opens the manual override dialog for m3 per pulse.
        TextResultatImplus.setOnClickListener( new View.OnClickListener() {
            public void onClick( View v ) {
                changeImpuls();
            }
        } );

        // Gestion du bouton CALCUL Partager
        final TextView BtnPartager = findViewById( R.id.BtnPartager );
        BtnPartager.setOnClickListener( new View.OnClickListener() {
            public void onClick( View v ) {
                partager();
            }
        } );

        // LECTURE DES VALEURS USER
        final EditText ValParamDuree = (EditText) findViewById( R.id.ValParamDuree );
        // Each of the six watchers only recolours: editing turns the field and the calculation
        // button red. The values are not read until calculImpulsion runs and resets both colours.
        // Programmatic setText calls such as confFlacons also fire these watchers.
        ValParamDuree.addTextChangedListener( new TextWatcher() {
            @Override
            public void beforeTextChanged( CharSequence s, int start, int count, int after ) {
            }

            @Override
            public void onTextChanged( CharSequence s, int start, int before, int count ) {
            }

            @Override
            public void afterTextChanged( Editable editable ) {
                ValParamDuree.setTextColor( Color.RED );
                bCalculImpuls.setTextColor( Color.RED);
            }
        } );

        final EditText ValParamNbFlacons = (EditText) findViewById( R.id.ValParamNbFlacons );
        ValParamNbFlacons.addTextChangedListener( new TextWatcher() {
            @Override
            public void beforeTextChanged( CharSequence s, int start, int count, int after ) {
            }

            @Override
            public void onTextChanged( CharSequence s, int start, int before, int count ) {
            }

            @Override
            public void afterTextChanged( Editable editable ) {
                ValParamNbFlacons.setTextColor( Color.RED );
                bCalculImpuls.setTextColor( Color.RED );
            }
        } );

        final EditText ValVolumeJourMini = (EditText) findViewById( R.id.ValVolumeJourMini );
        ValVolumeJourMini.addTextChangedListener( new TextWatcher() {
            @Override
            public void beforeTextChanged( CharSequence s, int start, int count, int after ) {
            }

            @Override
            public void onTextChanged( CharSequence s, int start, int before, int count ) {
            }

            @Override
            public void afterTextChanged( Editable editable ) {
                ValVolumeJourMini.setTextColor( Color.RED );
                bCalculImpuls.setTextColor( Color.RED);
            }
        } );

        final EditText ValVolumeJourMaxi = (EditText) findViewById( R.id.ValVolumeJourMaxi );
        ValVolumeJourMaxi.addTextChangedListener( new TextWatcher() {
            @Override
            public void beforeTextChanged( CharSequence s, int start, int count, int after ) {
            }

            @Override
            public void onTextChanged( CharSequence s, int start, int before, int count ) {
            }

            @Override
            public void afterTextChanged( Editable editable ) {
                ValVolumeJourMaxi.setTextColor( Color.RED );
                bCalculImpuls.setTextColor( Color.RED);
            }
        } );

        final EditText ValVolumeFlacon = (EditText) findViewById( R.id.ValVolumeFlacon );
        ValVolumeFlacon.addTextChangedListener( new TextWatcher() {
            @Override
            public void beforeTextChanged( CharSequence s, int start, int count, int after ) {
            }

            @Override
            public void onTextChanged( CharSequence s, int start, int before, int count ) {
            }

            @Override
            public void afterTextChanged( Editable editable ) {
                ValVolumeFlacon.setTextColor( Color.RED );
                bCalculImpuls.setTextColor( Color.RED);
            }
        } );

        final EditText ValVolumeEchantillon = (EditText) findViewById( R.id.ValVolumeEchantillon );
        ValVolumeEchantillon.addTextChangedListener( new TextWatcher() {
            @Override
            public void beforeTextChanged( CharSequence s, int start, int count, int after ) {
            }

            @Override
            public void onTextChanged( CharSequence s, int start, int before, int count ) {
            }

            @Override
            public void afterTextChanged( Editable editable ) {
                ValVolumeEchantillon.setTextColor( Color.RED );
                bCalculImpuls.setTextColor( Color.RED);
            }
        } );

        // MAJ DU CALCULE
        calculImpulsion();
    }

    /**
     * Lets the user replace the computed impuls with a typed value. nbPrel keeps its last computed
     * value, so the table is rebuilt from the new impuls and the old sample count.
     */
    private void changeImpuls() {
        AlertDialog.Builder builder = new AlertDialog.Builder( this );
        builder.setTitle( "Entrer une nouvelle valeur pour m3/Imp" );
        final EditText input = new EditText( this );
        input.setInputType( InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL );
        // Prefills the field with the current impuls so it can be edited rather than retyped.
        input.setText( String.valueOf( impuls ) );
        builder.setView( input );
        builder.setPositiveButton( "OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick( DialogInterface dialog, int which ) {

                TextView TxtImpuls = (TextView) findViewById( R.id.TextResultatImplus );
                m_Text = input.getText().toString();
                // An empty or non-numeric entry is reported and changes nothing. The manual value
                // stays in use until the next calculImpulsion overwrites it.
                try {
                    impuls = Float.parseFloat( m_Text );
                } catch (NumberFormatException e) {
                    Toast.makeText( context, "Erreur de conversion des données lues !", Toast.LENGTH_LONG ).show();
                    return;
                }
                // The "(mode manuel)" prefix marks that the displayed pulse size no longer comes
                // from the input fields.
                TxtImpuls.setText("(mode manuel)\nm3/imp = " + String.format( Locale.US, "%.3f", impuls) +
                        "\n nbPrel = " + String.format( Locale.US, "%.0f", nbPrel));
                // Passing true puts the manual-mode title on the table. The table limit is still
                // the valVolumeJourMaxi read by the last calculImpulsion.
                rempliTableauDiviseur(true);

            }
        } );
        builder.setNegativeButton( "Annuler", new DialogInterface.OnClickListener() {
            @Override
            public void onClick( DialogInterface dialog, int which ) {
                dialog.cancel();
            }
        } );

        builder.show();
    }

    /**
     * Asks for an instantaneous flow in m3/h and shows the time between two pulses at that flow,
     * based on the current impuls.
     */
    private void calculIntervalle() {
        // Saisie du dialogue
        AlertDialog.Builder builder = new AlertDialog.Builder( this );
        builder.setTitle( "Entrer le débit instantanée en m3/h" );
        // Set up the input
        final EditText input = new EditText( this );
        input.setInputType( InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL );
        builder.setView( input );

        // Validation annule
        builder.setPositiveButton( "OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick( DialogInterface dialog, int which ) {
                float consigneDebitHeure;  // m3/h
                float consigneIntervalleImpulsion; //seconde

                TextView vResult = (TextView) findViewById( R.id.TextResultatIntervalle );
                m_Text = input.getText().toString();

                try {
                    // An empty entry, or a decimal comma such as "1,5", makes parseFloat throw.
                    // The toast then reports it and the displayed interval is left unchanged.
                    consigneDebitHeure = Float.parseFloat( m_Text );
                } catch (NumberFormatException e) {
                    Toast.makeText( context, "Erreur de conversion des données lues !", Toast.LENGTH_LONG ).show();
                    return;
                }
                // Seconds per pulse equal the pulse volume divided by the flow in m3 per second.
                // For example, impuls 5 and flow 36 give 5 * 3600 / 36 = 500 s. A flow of 0 does
                // not throw, because float division yields an infinite value.
                consigneIntervalleImpulsion =  (impuls * 3600 ) / consigneDebitHeure	;  // intervalle en seconde

                vResult.setText( "Si débit = "+m_Text + " m3/h"+
                        "\nintervalle = " + String.format( Locale.US, "%.1f", consigneIntervalleImpulsion) + " sec");
            }
        } );
        builder.setNegativeButton( "Annuler", new DialogInterface.OnClickListener() {
            @Override
            public void onClick( DialogInterface dialog, int which ) {
                dialog.cancel();
            }
        } );

        builder.show();
    }

    /**
     * Reads the six inputs, computes nbPrel and impuls, updates the result text and rebuilds the
     * table. It always finishes by restoring the normal field and button colours. onCreate calls
     * it once at startup so the screen opens with results for the layout's initial values.
     */
    private void calculImpulsion() {
        final EditText ValParamDuree = (EditText) findViewById( R.id.ValParamDuree );
        final EditText ValParamNbFlacons = (EditText) findViewById( R.id.ValParamNbFlacons );
        final EditText ValVolumeJourMini = (EditText) findViewById( R.id.ValVolumeJourMini );
        final EditText ValVolumeJourMaxi = (EditText) findViewById( R.id.ValVolumeJourMaxi );
        final EditText ValVolumeFlacon = (EditText) findViewById( R.id.ValVolumeFlacon );
        final EditText ValVolumeEchantillon = (EditText) findViewById( R.id.ValVolumeEchantillon );
        final TextView vResult = (TextView) findViewById( R.id.TextResultatImplus );

        // gestion des try catch lecture des val
        int erreur = 0;
        // The fields are parsed in order, and the first failure jumps to the catch. Empty text, or
        // any text parseFloat rejects, counts as a failure.
        try {
            valparamDuree = Float.parseFloat( String.valueOf( ValParamDuree.getText() ) );
            valParamNbFlacons = Float.parseFloat( String.valueOf( ValParamNbFlacons.getText() ) );
            valVolumeJourMini = Float.parseFloat( String.valueOf( ValVolumeJourMini.getText() ) );
            valVolumeJourMaxi = Float.parseFloat( String.valueOf( ValVolumeJourMaxi.getText() ) );
            valVolumeFlacon = Float.parseFloat( String.valueOf( ValVolumeFlacon.getText() ) );
            valVolumeEchantillon = Float.parseFloat( String.valueOf( ValVolumeEchantillon.getText() ) );
        }catch (Exception e) {
            // The error flag stops both the formula and the table rebuild below. nbPrel and impuls
            // therefore keep their previous values.
            erreur = 1;

            new AlertDialog.Builder(this)
                    .setTitle("Lecture des données")
                    .setMessage("Erreur de conversion des données lues !")
                    .setCancelable(false)
                    .setPositiveButton("ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    }).show();
        }

            if( erreur == 0 ) {
            // CALCUL
            nbPrel = (valVolumeFlacon * valParamNbFlacons) / (valVolumeEchantillon / 1000) ;
            // When nbPrel is not positive, the division is skipped and the previous impuls is the
            // one scaled on the next line.
            if( nbPrel > 0 )
                impuls = valVolumeJourMini / nbPrel ;

            // Scales the pulse size by the cycle length relative to 24 hours. With minimum volume
            // 1000 and nbPrel 200, impuls is 5, and a 12-hour cycle halves it to 2.5.
            impuls = impuls * (valparamDuree / 24);

            vResult.setText("m3/imp = " + String.format( Locale.US, "%.3f", impuls) +
                    "\n nbPrel = " + String.format( Locale.US, "%.0f", nbPrel));
        }
        else {
            // After a failed read, the result area shows "0" while impuls and nbPrel are left as
            // they were.
            vResult.setText("0");
        }
        // Remplir le TAbleau
        if( erreur == 0 ) {
           rempliTableauDiviseur(false);
        }

        // Colours are reset even after a failed parse, so a red field no longer signals that its
        // value was rejected.
        final Button bCalculImpuls = (Button)findViewById( R.id.BtnCalculImpuls );
        bCalculImpuls.setTextColor( Color.WHITE );
        ValParamDuree.setTextColor( getResources().getColor(R.color.colorPrimary));
        ValParamNbFlacons.setTextColor( getResources().getColor(R.color.colorPrimary));
        ValVolumeEchantillon.setTextColor( getResources().getColor(R.color.colorPrimary));
        ValVolumeFlacon.setTextColor( getResources().getColor(R.color.colorPrimary));
        ValVolumeJourMaxi.setTextColor( getResources().getColor(R.color.colorPrimary));
        ValVolumeJourMini.setTextColor( getResources().getColor(R.color.colorPrimary));
    }

    /**
     * Rebuilds the divider table from nbPrel, impuls and valVolumeJourMaxi. The title records
     * whether impuls was entered by hand.
     */
    private void rempliTableauDiviseur( boolean bManuel ) {
        TextView vTitre = (TextView) findViewById( R.id.TitreRecycleView );
        if( bManuel )
          vTitre.setText("Réglage du préleveur\n(EN MODE MANUEL)");
        else
            vTitre.setText("Réglage du préleveur");

        float val ;
        float f ;
        int indice = 1 ;

        val = 0 ;
        // Nombre de lignes du tableau : jusqu'à atteindre le volume maxi jour (aucune si nbPrel * impuls <= 0)
        while( val < valVolumeJourMaxi && nbPrel * impuls > 0 ){
           // Each step adds one cycle volume, nbPrel * impuls. With a step of 1000 and a maximum
           // of 3000, val reaches 1000, 2000 and 3000, so indice ends at 4. The first value at or
           // above the maximum is still counted as a row.
           val = nbPrel * impuls * indice ;
           indice++ ;
        }
        // Each column gets indice entries: the header at 0, then indice - 1 data rows.
        subjectsL1 = new String[indice] ;
        subjectsL1[0] = "Div./Intervalle";
        subjectsL2 = new String[indice] ;
        subjectsL2[0] = "Débit m3Jour";
        subjectsL3 = new String[indice] ;
        subjectsL3[0] = "Nbre Prélèv.";


        for( int i=1; i<indice; i++)
        {
            // Divider setting i and its pulse size. With impuls 5, row 2 reads "2 / 10.000".
            subjectsL1[i] = (i) + " / " + String.format( Locale.US, "%.3f", (impuls * (i)));
            f = nbPrel * impuls * (i) ;
            // The daily flow range for setting i runs from 144 samples' worth up to nbPrel
            // samples' worth. With impuls 5, nbPrel 200 and i = 1, it reads "720.0...1000.0".
            subjectsL2[i] = String.format( Locale.US, "%.1f", (144 * impuls * (i))) + "..."+ String.format( Locale.US, "%.1f", f) ;
            // The same sample-count range appears on every row, since it does not depend on i.
            subjectsL3[i] = "144..." + String.format( Locale.US, "%.0f", nbPrel) ;
        }
        // The arrays were replaced rather than edited in place, so a new adapter is built with the
        // new references.
        chargeRecycler();
    }

    /**
     * Maps a preset button number to a flask count and a flask volume: 1 gives 1 x 20, 2 gives 4 x
     * 15, 3 gives 8 x 5, 4 gives 12 x 2, and 5 gives 24 x 1. Any other number leaves both fields
     * untouched.
     */
    private void confFlacons( int numeroBtn ){
        final EditText ValParamNbFlacons = (EditText) findViewById( R.id.ValParamNbFlacons );
        final EditText ValVolumeFlacon = (EditText) findViewById( R.id.ValVolumeFlacon );

        switch( numeroBtn ) {
            case 1:
                ValParamNbFlacons.setText("1");
                ValVolumeFlacon.setText("20");
                break;
            case 2:
                ValParamNbFlacons.setText("4");
                ValVolumeFlacon.setText("15");
                break;
            case 3:
                ValParamNbFlacons.setText("8");
                ValVolumeFlacon.setText("5");
                break;
            case 4:
                ValParamNbFlacons.setText("12");
                ValVolumeFlacon.setText("2");
                break;
            case 5:
                ValParamNbFlacons.setText("24");
                ValVolumeFlacon.setText("1");
                break;
            default:
                break;
        }
    }

    /**
     * Creates a new layout manager and a new adapter over the current subjectsL1 to subjectsL3 on
     * each call, so it must run after those arrays change.
     */
    private void chargeRecycler() {
        // RecyclerView
        relativeLayout = (RelativeLayout) findViewById( R.id.relativelayout1 );
        recyclerView = (RecyclerView) findViewById( R.id.recyclerview1 );
        recylerViewLayoutManager = new LinearLayoutManager( context );
        recyclerView.setLayoutManager( recylerViewLayoutManager );
        recyclerViewAdapter = new RecyclerViewAdapterUtilPrel( context , subjectsL1 ,subjectsL2 ,subjectsL3 );
        recyclerView.setAdapter( recyclerViewAdapter );
    }

    /**
     * Builds a plain-text summary of the raw field texts, the last impuls and nbPrel, and the
     * current table, then opens the system share chooser.
     */
    private void partager(){
        final TextView TitreRecycleView = findViewById( R.id.TitreRecycleView );
        String titre = TitreRecycleView.getText().toString();
        boolean bDiviseurManuel = titre.contains( "manuel" );

        final EditText ValParamDuree = (EditText) findViewById( R.id.ValParamDuree );
        final EditText ValParamNbFlacons = (EditText) findViewById( R.id.ValParamNbFlacons );
        final EditText ValVolumeJourMini = (EditText) findViewById( R.id.ValVolumeJourMini );
        final EditText ValVolumeJourMaxi = (EditText) findViewById( R.id.ValVolumeJourMaxi );
        final EditText ValVolumeFlacon = (EditText) findViewById( R.id.ValVolumeFlacon );
        final EditText ValVolumeEchantillon = (EditText) findViewById( R.id.ValVolumeEchantillon );

        Intent i = new Intent( Intent.ACTION_SEND );
        i.setType( "text/plain" );
        i.putExtra( Intent.EXTRA_EMAIL, new String[] { "votre destinataire" } );
        i.putExtra( Intent.EXTRA_SUBJECT, new String( "LogTools - Calcul d'impulsion pour préleveur" ) );
        String message = "Site : " ;
        message += "\n";

        message += "\nPréleveur type : " ;
        message += "\n";
        message += "\nPréleveur n° " ;
        message += "\n";

        message += "\nConfigurations :" ;
        // The field text is copied as typed, so it may differ from the values used in the last
        // calculation if it was edited afterwards.
        message += "\nDurée cycle= " + ValParamDuree.getText()+ " heures" ;
        message += "\nNombre de flacons/jour= " + ValParamNbFlacons.getText() ;
        message += "\nVolume mini jour= " + ValVolumeJourMini.getText() + " m3" ;
        message += "\nVolume maxi jour= " + ValVolumeJourMaxi.getText()+ " m3" ;
        message += "\nVolume flacon= " + ValVolumeFlacon.getText()+ " litres" ;
        message += "\nVolume échantillon= " + ValVolumeEchantillon.getText()+ " ml" ;
        message += "\n" ;

        message += "\nRésultat du calcul :" ;
        // Uses the shared impuls, which may be a manual value rather than the one the listed
        // fields would give.
        message += "\nm3/imp = " + String.format( Locale.US, "%.3f", impuls) ;
        message += "\nNombre de Prélèvements = " + String.format( Locale.US, "%.0f", nbPrel) ;
        message += "\n" ;

        message += "\nTableau de réglage du diviseur :" ;
        message += "\n" ;

        // Walks all rows including the header at index 0. It relies on the three columns having
        // the same length, as rempliTableauDiviseur builds them.
        for (int ix=0; ix < subjectsL1.length; ix++) {
            message += subjectsL1[ix] + "  /  " + subjectsL2[ix] + "  /  " + subjectsL3[ix] + "\n";
        }
        i.putExtra( Intent.EXTRA_TEXT, message );
        // The chooser lets the user pick the target app; the subject and body are passed as
        // extras.
        startActivity(Intent.createChooser(i, "Partager avec"));

    }

    // Gestion de la fleche de retour sur Appbar
    @Override
    public boolean onOptionsItemSelected( MenuItem item ) {
        // The up arrow enabled in onCreate arrives as android.R.id.home and is treated like the
        // back button. Other items go to the default handling.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
