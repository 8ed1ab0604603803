/*
 * Computes water flow from a height for one stored formula, either user-defined or built-in.
 * onCreate reads the formula from the shared XML models and keeps its heights, flow limit and
 * coefficients in fields. It then fills a height picker and a grid of heights taken every 10 mm.
 * Every height goes through calculFormule, which turns millimetres into m3/h according to
 * TypeCalcul. calculFormule also refreshes QLs as a side effect, so callers must call it before
 * reading QLs.
 */
package fr.fentavel.logtools;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

import java.util.Locale;

public class SimulationActivity extends AppCompatActivity {

	/**
	 * Each screen starts these at 0, so a type 1 list with fewer than five coefficients leaves the
	 * missing ones at 0.
	 */
	private float coefA, coefB, coefK, coefL, coefN;
	/**
	 * Hmax is the height past which results turn red, Hplein sets the picker's top value and the
	 * grid's last row, and Qmax is only displayed; the C/N pairs hold type 2 weights and
	 * exponents.
	 */
	private float Hmax, Hplein, Qmax, coefC1, coefC2, coefC3, coefC4,
			coefN1, coefN2, coefN3, coefN4;

	/**
	 * Selects the branch in both the parsing switch and calculFormule: 1 for the product form, 2
	 * for the four-term power sum and 3 for the point table; any other value shows an error title
	 * and makes every flow 0.
	 */
	private byte TypeCalcul;
	private String formuleType = "";
	boolean formuleTypeUser = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_simulation);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fabSimuation);
		fab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Snackbar.make(view, "LogTools v1.127", Snackbar.LENGTH_LONG)
						.setAction("Action", null).show();
			}
		});

		Intent intentSimulation = getIntent();
		// getStringExtra returns null when the extra is absent, so the contains call below needs
		// the launcher to always supply formuleType.
		formuleType = intentSimulation.getStringExtra("formuleType");

		if (formuleType.contains("user")) {
			formuleTypeUser = true;
		}
		if (formuleTypeUser) {
			// Loads the chosen user formula into the user model, which is then read at index 0
			// throughout, while built-in formulas are read at positionFormule.
			FormuleActivity.readUserXmlFile(2, FormuleActivity.positionFormule);
			toolbar.setSubtitle(modifUserXML.xmlValues.getFORM_NAME().get(0));
		} else {
			toolbar.setSubtitle(modifXML.xmlValues.getFORM_NAME().get(FormuleActivity.positionFormule));
		}

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// fige l'orientation de l'écran sur l'orientation courante
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}

		// The 2000 limit only holds until the formula is parsed, when the maximum becomes Hplein.
		final NumberPicker np = (NumberPicker) findViewById(R.id.numberPicker1);
		np.setMaxValue(2000);
		np.setMinValue(0); // min value 0
		np.setWrapSelectorWheel(false);
		final TextView tvQ = (TextView) findViewById(R.id.ValQcalculeSimulation);
		final TextView tvQLs = (TextView) findViewById(R.id.ValQcalculeSimulationLs);
		tvQ.setText("Q= 0,000 m3/h");
		tvQLs.setText("0,000 l/s");

		TextView tvH = (TextView) findViewById(R.id.ValHcalculeSimulation);
		tvH.setText("Hauteur d'eau = ");

		// Recomputes on each change; calculFormule must run before QLs is read because that call
		// is what refreshes QLs.
		np.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				String txtAfficheAlarme = "";
				if (newVal > Hmax) {
					tvQ.setTextColor(Color.RED);
					tvQLs.setTextColor(Color.RED);
					txtAfficheAlarme = "\nh > Hmax !";
				} else {
					tvQ.setTextColor(Color.BLACK);
					tvQLs.setTextColor(Color.BLACK);
				}
				tvQ.setText(calculFormule(newVal) + txtAfficheAlarme);
				tvQLs.setText(QLs);
			}
		});

		TextView tvHmax = (TextView) findViewById(R.id.TitreHmaxSimulation);
		TextView tvHplein = (TextView) findViewById(R.id.TitreHpleinSimulation);
		if (formuleTypeUser) {
			Hmax = modifUserXML.xmlValues.getFloatHmax(0);
			Hplein = modifUserXML.xmlValues.getFloatHplein(0);
		} else {
			Hmax = modifXML.xmlValues.getFloatHmax(FormuleActivity.positionFormule);
			Hplein = modifXML.xmlValues.getFloatHplein(FormuleActivity.positionFormule);
		}

		String strHmax = String.valueOf(Hmax) + " mm";
		String strHplein = String.valueOf(Hplein) + " mm";
		tvHmax.setText("Hmax= " + strHmax);
		tvHplein.setText("Hplein= " + strHplein);

		ImageView imgvAugmenteHplein = (ImageView) findViewById(R.id.imageViewAugmenteHplein);
		imgvAugmenteHplein.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each tap widens the picker by 100 mm, e.g. 500 becomes 600; the grid rows built
				// in onCreate keep their original range.
				Hplein = Hplein + 100;
				np.setMaxValue((int) Hplein);
				Context context = SimulationActivity.this;
				Toast.makeText(context, "Hplein augmenté : " + String.valueOf(Hplein) + "mm.",
						Toast.LENGTH_SHORT).show();
			}
		});

		TextView tvQmax = (TextView) findViewById(R.id.TitreQmaxSimulation);
		if (formuleTypeUser) {
			Qmax = modifUserXML.xmlValues.getFloatQmax(0);
		} else {
			Qmax = modifXML.xmlValues.getFloatQmax(FormuleActivity.positionFormule);
		}
		String strQmax = String.valueOf(Qmax) + " m3/h";
		tvQmax.setText("Qmax= " + strQmax);

		// For types 1 and 2 each entry is one coefficient; for type 3 it is one space-separated
		// height/flow pair.
		String[] listCoefs = null;
		if (formuleTypeUser) {
			listCoefs = modifUserXML.xmlValues.listCOEFFICIENT(0, false);
		} else {
			listCoefs = modifXML.xmlValues.listCOEFFICIENT(FormuleActivity.positionFormule, false);
		}

		TextView tvFormule = (TextView) findViewById(R.id.TitreFormuleSimulation);
		String stringFormule;
		if (formuleTypeUser) {
			TypeCalcul = modifUserXML.xmlValues.getFORM_CALCUL(0);
		} else {
			TypeCalcul = modifXML.xmlValues.getFORM_CALCUL(FormuleActivity.positionFormule);
		}

		switch (TypeCalcul) {
		case 1:
			// Coefficients are taken by position as K, L, A, B, N; entries past the fifth are
			// parsed but not stored.
			for (int i = 0; i < listCoefs.length; i++) {
				// Labels and units are stripped first and a decimal comma becomes '.'. The rest must
				// parse as a Java float, or Float.valueOf throws NumberFormatException inside onCreate.
				String strC = XmlValuesModel.texteNombre(listCoefs[i]);
				float valCoef = Float.valueOf(strC); // donne la valeur du
														// coef
				System.out.println("Coef:" + String.valueOf(valCoef));
				switch (i) {
				case 0:
					coefK = valCoef;
					break;
				case 1:
					coefL = valCoef;
					break;
				case 2:
					coefA = valCoef;
					break;
				case 3:
					coefB = valCoef;
					break;
				case 4:
					coefN = valCoef;
					break;
				default:
					break;
				}
			}

			stringFormule = "Q(m3/h) = " + String.valueOf(coefK) + "(" + String.valueOf(coefL) + "+"
					+ String.valueOf(coefA) + "h)" + "(" + String.valueOf(coefB) + "+h)^"
					+ String.valueOf(coefN);
			break;
		case 2:
			// Positions map to C1, N1, C2, N2, C3, N3, C4, N4, so each weight is followed by its
			// exponent.
			for (int i = 0; i < listCoefs.length; i++) {
				String strC = XmlValuesModel.texteNombre(listCoefs[i]);
				float valCoef = Float.valueOf(strC); // donne la valeur du
														// coef
				System.out.println("Coef:" + String.valueOf(valCoef));
				switch (i) {
				case 0:
					coefC1 = valCoef;
					break;
				case 1:
					coefN1 = valCoef;
					break;
				case 2:
					coefC2 = valCoef;
					break;
				case 3:
					coefN2 = valCoef;
					break;
				case 4:
					coefC3 = valCoef;
					break;
				case 5:
					coefN3 = valCoef;
					break;
				case 6:
					coefC4 = valCoef;
					break;
				case 7:
					coefN4 = valCoef;
					break;
				default:
					break;
				}
			}
			stringFormule = "Q = " + String.valueOf(coefC1) + "h^" + String.valueOf(coefN1) + "+"
					+ String.valueOf(coefC2) + "h^" + String.valueOf(coefN2) + "+"
					+ String.valueOf(coefC3) + "h^" + String.valueOf(coefN3) + "+"
					+ String.valueOf(coefC4) + "h^" + String.valueOf(coefN4);
			break;
		case 3:
			// tableau de points : hauteur puis débit sur chaque ligne
			stringFormule = "Tableau de points Hauteur/Débit";
			// Fixed 25-slot tables: unused slots stay 0, which calculFormule relies on to find the
			// last point, and a 26th entry throws ArrayIndexOutOfBoundsException.
			PPPH = new float[25];
			PPPQ = new float[25];
			for (int i = 0; i < listCoefs.length; i++) {
				// Token 0 is the height and token 1 the flow; any further tokens are still parsed
				// but not stored.
				String[] data = listCoefs[i].split(" ");

				for (int j = 0; j < data.length; j++) {
					// recup valeurs entre chaque espace
					String strC = XmlValuesModel.texteNombre(data[j]);
					float valCoef = Float.valueOf(strC); // donne la valeur du coef
					System.out.println("Coef_PPP(" + j + ")=" + String.valueOf(valCoef));
					switch (j) {
					case 0:
						PPPH[i] = valCoef;
						break;
					case 1:
						PPPQ[i] = valCoef;
						break;
					default:
						break;
					}
				}
			}
			break;

		default:
			stringFormule = "Erreur de lecture de la formule !";
			break;
		}
		tvFormule.setText(stringFormule);
		np.setMaxValue((int) Hplein);

		GridView liste = (GridView) findViewById(R.id.liste);
		AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String txtAfficheAlarme = "";
				// Row n stands for n × 10 mm; the flow uses the value the picker reports back
				// after setValue.
				np.setValue(position * 10);
				int hauteurCalcul = Integer.parseInt(String.valueOf(np.getValue()));
				if (hauteurCalcul > Hmax) {
					tvQ.setTextColor(Color.RED);
					tvQLs.setTextColor(Color.RED);
					txtAfficheAlarme = "\nh > Hmax !";
				} else {
					tvQ.setTextColor(Color.BLACK);
					tvQLs.setTextColor(Color.BLACK);
				}
				tvQ.setText(calculFormule(hauteurCalcul) + txtAfficheAlarme);
				tvQLs.setText(QLs);
			}
		};

		liste.setOnItemClickListener(listener);
		// One row for height 0 plus one per 10 mm step until Hplein is reached: Hplein 250 gives
		// 26 rows (0 to 250), Hplein 255 gives 27, the last at 260 mm.
		int i = 0;
		int nbLigneListeCalcul = 1;
		while (i < (int) Hplein) {
			i = i + 10;
			nbLigneListeCalcul++;
		}
		if (i < (int) Hplein)
			nbLigneListeCalcul++;
		System.out.println("nbLigneListeCalcul=" + nbLigneListeCalcul);

		final String[] dataCalcul = new String[nbLigneListeCalcul];
		// pour tous les hauteurs de 0 à h, tous les 10 mm
		int taille_ = String.valueOf(nbLigneListeCalcul * 10).length(); // nbligne
																		// max
		for (int ii = 0; ii < nbLigneListeCalcul; ii++) {
			int nbLigne = ii * 10; // ligne a calculer
			// Extra tabs line up the flow text: with width 4, height 0 gets four tabs and height
			// 1000 one.
			String alignement = "\t";
			int taille = (String.valueOf(ii * 10)).length();
			while (taille < taille_) {
				alignement += "\t";
				taille++;
			}
			dataCalcul[ii] = "Hauteur=" + String.valueOf(nbLigne) + "mm" + alignement
					+ calculFormule(nbLigne);
		}

		liste.setAdapter(new ArrayAdapter<String>(getApplicationContext(),
				R.layout.infoslistviewer, android.R.id.text1, dataCalcul));

	}

	private float[] PPPH, PPPQ;
	private String QLs;

	private String calculFormule(int nbLigne) {
		float h = nbLigne;
		float Q = 0f;
		String retourQformate;
		switch (TypeCalcul) {
		case 1:
			h = h / 1000;
			// h is in metres here, e.g. K=2, L=1, A=0, B=0, N=1.5 at 250 mm gives 2 × 1 × 0.25^1.5
			// = 0.25 m3/h.
			Q = (float) Math.pow(coefB + h, coefN) * (coefL + coefA * h) * coefK;
			break;
		case 2:
			float h0 = h;
			float H = h0 / 1000;// h0 en mm renvoi sur h (mm)
			// Four weighted powers of the height in metres; a weight left at 0 adds nothing for
			// any positive height.
			Q = (coefC1 * (float) Math.pow(H, coefN1) + coefC2
					* (float) Math.pow(H, coefN2) + coefC3 * (float) Math.pow(H, coefN3) + coefC4
					* (float) Math.pow(H, coefN4));
			break;
		case 3:
			// Interpolation linéaire

			float taux2 = .1f;
			float h1, h2;
			int nbPts = 24;
			int iCalcul = 0;
			// recherche point final
			for (int ii = nbPts; ii > 1; ii--) {
				if (PPPH[ii] < taux2)
					nbPts = ii - 1; // il faut un échelon plus faible
			}
			h2 = PPPH[nbPts]; // échelon le plus haut

			// Heights past the last point are clamped to it, so the flow levels off at that
			// point's flow.
			if (h >= h2)
				h = h2;

			h1 = PPPH[0]; // initialisation au premier échelon
			// Keeps the last slot whose height is not above h, the lower end of the bracketing
			// segment.
			for (int ii = 0; ii < nbPts + 1; ii++) {
				float ptH = PPPH[ii];
				if (ptH <= h) {
					iCalcul = ii; // ligne de la course de débit à prendre en
									// compte
					h1 = PPPH[ii]; // échelon précédent
				}
			}
			System.out.println("SIMUL_PPP = " + PPPH[iCalcul]);

			// interpolation entre le point (h1, Q1) et le point suivant (h2, Q2)
			if (iCalcul < nbPts) {
				float Q1 = PPPQ[iCalcul];
				float Q2 = PPPQ[iCalcul + 1];
				h2 = PPPH[iCalcul + 1];
				Q = Q1 + ((Q2 - Q1) / (h2 - h1)) * (h - h1); // calcul proportionnel

			}

			else {
				Q = PPPQ[nbPts]; // au-delà du dernier point, débit du dernier point
			}

			break;
		default:
			break;
		}
		if (Q <= 0)
			Q = 0;

		String txtAfficher = "Q= ";
		String txtAfficher2 = "";
		// doit affiché avec 3 chiffres après la place décimale :   format ("%.3f", Q)
		retourQformate = String.valueOf(String.format(Locale.US,"%.3f", Q));
		txtAfficher = txtAfficher + retourQformate+ " m3/h"+ txtAfficher2;

		try {
			// 1 m3/h is 1000 l over 3600 s, hence Q / 3.6, e.g. 36 m3/h gives 10.000 l/s.
			QLs = String.valueOf(String.format(Locale.US,"%.3f", Q/3.6f)+" l/s");
		} catch (Exception e) {
			e.printStackTrace();
			QLs = "";
		}
		 
		return String.valueOf(txtAfficher);
	}// fin renvoi text affichage du débit d'une ligne

	/**
	 * Offers a picker from 1 to 50 in a dialog and toasts the flow for that value taken as
	 * millimetres; like the other callers it also overwrites QLs.
	 */
	private void display(Context context) {

		final NumberPicker picker = new NumberPicker(context);
		picker.setMinValue(1);
		picker.setMaxValue(50);

		FrameLayout layout = new FrameLayout(context);
		layout.addView(picker, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

		new AlertDialog.Builder(context).setView(layout)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String hauteur_calcul = "";
						int hauteurCalcul = Integer.parseInt(String.valueOf(picker.getValue()));
						hauteur_calcul = calculFormule(hauteurCalcul);
						Context context = SimulationActivity.this;
						Toast.makeText(context.getApplicationContext(), hauteur_calcul,
								Toast.LENGTH_SHORT).show();
					}
				}).setNegativeButton(android.R.string.cancel, null).show();

	}

	/**
	 * The toolbar's up arrow acts as back; other items go to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

}
