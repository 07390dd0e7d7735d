/*
 * Builds a settings screen whose checkboxes and spinners are filled from MySharedPreferences, and
 * each change is written straight back through that same object, so the controls and the stored
 * values stay in step. Two master checkboxes show or hide the rows that depend on them. Resource
 * strings (paid_version, store_type and a visibility flag) decide which rows appear at all. Other
 * rows open dialogs that send feedback by email, show tips, or open a store or social page through
 * view intents, and most of these links fall back to a web address or a toast when no app handles
 * the first URI. onCreate must run before onStart, because the analytics calls in onStart and
 * onStop read the version flag that onCreate sets.
 */
package lt.fendaria.skaityti;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;

import ws.readwords.kids.lite.R;

/**
 * Keeps no control values of its own: every checkbox and spinner value lives in the preferences,
 * so recreating the activity rebuilds the screen from what was stored.
 */
public class ActivitySettings extends Activity {
	 
	/**
	 * Assigned in onCreate before any listener is attached, so every listener below can use it
	 * safely when the user changes a control.
	 */
	MySharedPreferences mySharedPreferences;
	/**
	 * Refers to the activity itself, so anonymous listeners (where this means the listener) can
	 * still pass the activity as the dialog context.
	 */
	final Context mContext = this;
	/**
	 * The same key is used both to read the int array from the starting intent and to put it on
	 * the intent for ActivityPagrindinisMenu, so the array passes through under one name.
	 */
	private final static String EXTRA_MESSAGE_GLOBALUS_REZULTATAI = "lt.fendaria.skaityti.MESSAGE_globalusRezultatai"; //jei nukeliauju i ActivityPagrindinisMenu, atiduodu ir globalius rezultatus
	/**
	 * True when the paid_version string resource is exactly "1". It is set in onCreate and then
	 * used to hide the purchase and page rows and to skip analytics in onStart and onStop.
	 */
	private boolean isAppFullVersion;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Holds the stored index for the spinner_sriftas list, checked against that list's length
		// before use.
		int sriftas;
		
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_settings);

		// These row containers are looked up once and kept as finals so the checkbox listeners
		// below can show or hide them later.
		final View viewKategorija=findViewById(R.id.menu_ll_kategorija);
		final View viewSkiemenys=findViewById(R.id.menu_ll_skiemenys);
		final View viewOvacijos=findViewById(R.id.menu_ll_ovacijos);
		final View viewUzduotoZodzioIgarsinimas=findViewById(R.id.menu_ll_uzduoto_zodzio_igarsinimas);
		final View viewSpejimoVariantuIgarsinimas=findViewById(R.id.menu_ll_spejimo_variantu_igarsinimas);
		final View viewAtsakymoIgarsinimas=findViewById(R.id.menu_ll_atsakymo_igarsinimas);
		final View viewFeedback=findViewById(R.id.menu_ll_feedback);
		final View viewTips=findViewById(R.id.menu_ll_tips);
		final View viewRateApp=findViewById(R.id.menu_ll_rate_app);
		final View viewBuyApp=findViewById(R.id.menu_ll_buy_app);
		final View viewFBPage=findViewById(R.id.menu_ll_FBpage);
		
		// Created before any control is filled, since every setChecked and setSelection below
		// reads its value from it.
		mySharedPreferences=new MySharedPreferences(getApplicationContext());	
		isAppFullVersion=getResources().getString(R.string.paid_version).equals("1");
		
		// Readback version name (versionName in AndroidManifest.xml)
		String versionName="";
		
		try {
			// Prefixes the manifest versionName with "v", so 2.3 becomes v2.3. If the package
			// lookup fails, the label is left blank.
			versionName="v"+getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {}
		
		((TextView)findViewById(R.id.TV_SettingsVersionName)).setText(versionName);
		
		//nustatom, ar reikia issaugoti ekrana ijungta
		if (mySharedPreferences.getsettingIsjungtiEkranoUzsklanda()) {
			//laikyti ekrana ijungta
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}		
		else {
			//isleisti ekranui uzsidaryti
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		
		//ar reikia rodyti meniu "Tik pagrindines zodziu formos"
		if (getResources().getString(R.string.settings_text_low_tik_pagrindines_zodziu_formos_visible).equals("0")==false) {
			//nustatom checkBoxTikPagrindinesZodziuFormos
			CheckBox checkb_tikPagrindinesZodziuFormos=((CheckBox) findViewById(R.id.checkBoxTikPagrindinesZodziuFormos));
			// The stored value is restored before the listener is attached, so restoring does not
			// trigger a save. Every checkbox below follows the same order.
			checkb_tikPagrindinesZodziuFormos.setChecked(mySharedPreferences.getsettingTikPagrindinesZodziuFormos());
			checkb_tikPagrindinesZodziuFormos.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				   public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					   mySharedPreferences.savesettingTikPagrindinesZodziuFormos(isChecked);
				   }
			});
		}
		else
			((LinearLayout) findViewById(R.id.menu_ll_tik_pagrindines_zodziu_formos)).setVisibility(View.GONE);
		
		//ar reikia rodyti meniu "Tik nemokamose versijose esancios zodziu formos"
		//is tikruju - rodom tik jei esame paid version
		LinearLayout linearLayoutNemokamosVersijosZodynas=(LinearLayout) findViewById(R.id.menu_ll_nemokamosVersijosZodynas);
		// Looked up unconditionally, but it is filled only in the paid branch below.
		CheckBox checkBoxNemokamosVersijosZodynas=(CheckBox)findViewById(R.id.checkBoxNemokamosVersijosZodynas);
		
		// Same test as isAppFullVersion. In a free build the row is hidden, and this preference is
		// neither read nor written on this screen.
		if (getResources().getString(R.string.paid_version).equals("1")) {
			checkBoxNemokamosVersijosZodynas.setChecked(mySharedPreferences.getsettingTikNemokamosVersijosZodynas());
			checkBoxNemokamosVersijosZodynas.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				   public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					   mySharedPreferences.savesettingTikNemokamosVersijosZodynas(isChecked);
				   }
			});
		}
		else
			linearLayoutNemokamosVersijosZodynas.setVisibility(View.GONE); //jei ne paid version, tai visai paslepiu
				
		
		//sriffas
		Spinner spinnerSriftas=((Spinner)findViewById(R.id.spinner_sriftas));
		// Items come from the spinner_sriftas array, so a stored index is valid only from 0 to
		// that array's length minus one.
		ArrayAdapter<CharSequence> adapterSriftas=ArrayAdapter.createFromResource(this,R.array.spinner_sriftas,android.R.layout.simple_spinner_item);

		// Specify the layout to use when the list of choices appears
		adapterSriftas.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerSriftas.setAdapter(adapterSriftas);
		String [] spinnerSriftasValues=getResources().getStringArray(R.array.spinner_sriftas);
		sriftas=mySharedPreferences.getsettingSriftas();

		// Out-of-range values are ignored and the spinner keeps its default first item. For
		// example, with five items, 0 to 4 are applied, while -1 or 5 are skipped.
		if ((sriftas>=0)&(sriftas<spinnerSriftasValues.length))
			spinnerSriftas.setSelection(sriftas);

		// The listener is attached after the stored selection is applied.
		spinnerSriftas.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

		    @Override
		    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
		    	// Saves the position, not the text, so the meaning of the stored value depends on
		    	// the order of items in spinner_sriftas.
		    	mySharedPreferences.savesettingSriftas(pos);
		    }

		    @Override
		    public void onNothingSelected(AdapterView<?> parent) {

		    }
		});


//		kategorija
		final CheckBox checkBoxPazengusiems=(CheckBox) findViewById(R.id.checkBoxPazengusiems);

		// Restores the stored value without a listener yet, so this does not write back.
		checkBoxPazengusiems.setChecked(mySharedPreferences.getsettingPazengusiems());
		// Applies the visibility rule once for the restored state; the listener repeats the same
		// rule for later changes. As a result, the kategorija and skiemenys rows are visible only
		// while this box is ticked.
		if (checkBoxPazengusiems.isChecked()) {
			viewKategorija.setVisibility(RelativeLayout.VISIBLE);
			viewSkiemenys.setVisibility(RelativeLayout.VISIBLE);	//skiemenys
		}		
		else { //kai nuimta varnele tai paslepiu abu
			viewKategorija.setVisibility(RelativeLayout.GONE);
			viewSkiemenys.setVisibility(RelativeLayout.GONE);
		}
			
			
		// Shows or hides both dependent rows before saving. Hidden spinners keep their own stored
		// values, which are not reset here.
		checkBoxPazengusiems.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			   public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					//jei kliknu ant Pazengusiems, tai isijunginet kategorija												
					if (isChecked) {
						viewKategorija.setVisibility(RelativeLayout.VISIBLE);	//kategorija
						viewSkiemenys.setVisibility(RelativeLayout.VISIBLE);	//skiemenys
					}		
					else { //kai nuimta varnele tai paslepiu abu
						viewKategorija.setVisibility(RelativeLayout.GONE);
						viewSkiemenys.setVisibility(RelativeLayout.GONE);
					}
				   mySharedPreferences.savesettingPazengusiems(isChecked);
			   }
		});

		// Same pattern as the sriftas spinner: load the items, restore the stored index if it is
		// in range, and save the position on each selection.
		Spinner spinnerKategorija=((Spinner)findViewById(R.id.spinner_kategorija));
		ArrayAdapter<CharSequence> adapterKategorija = ArrayAdapter.createFromResource(this, R.array.spinner_kategorija,android.R.layout.simple_spinner_item);

		// Specify the layout to use when the list of choices appears
		adapterKategorija.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerKategorija.setAdapter(adapterKategorija);
		String [] spinnerKategorijaValues=getResources().getStringArray(R.array.spinner_kategorija);
		int kategorija=mySharedPreferences.getsettingKategorija();

		// Guards against stored indexes outside 0 to length minus one; such values leave the first
		// item selected.
		if ((kategorija>=0)&(kategorija<spinnerKategorijaValues.length))
			spinnerKategorija.setSelection(kategorija);

		spinnerKategorija.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,int pos, long id) {
				// Stores the position in spinner_kategorija, so reordering that array changes what
				// saved values mean.
				mySharedPreferences.savesettingKategorija(pos);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

//		skiemenys

		Spinner spinnerSkiemenys=((Spinner)findViewById(R.id.spinner_skiemenys));
		// Same load, restore and save pattern, driven by the spinner_skiemenys array.
		ArrayAdapter<CharSequence> adapterSkiemenys = ArrayAdapter.createFromResource(this, R.array.spinner_skiemenys,android.R.layout.simple_spinner_item);

		// Specify the layout to use when the list of choices appears
		adapterSkiemenys.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerSkiemenys.setAdapter(adapterSkiemenys);
		String [] spinnerSkiemenysValues=getResources().getStringArray(R.array.spinner_skiemenys);
		int skiemenys=mySharedPreferences.getsettingSkiemenys();

		// With an empty or shorter array, a stored value outside the range is skipped here rather
		// than passed to setSelection.
		if ((skiemenys>=0)&(skiemenys<spinnerSkiemenysValues.length))
			spinnerSkiemenys.setSelection(skiemenys);

		spinnerSkiemenys.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,int pos, long id) {
				mySharedPreferences.savesettingSkiemenys(pos);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		
//		pasunkinimas
		
		final CheckBox checkBoxIProgramaIeskomuZodziuPasunkinimas=(CheckBox) findViewById(R.id.checkBoxPasunkinimas);
		// Restored before its listener is attached, so opening the screen never rewrites this
		// value.
		checkBoxIProgramaIeskomuZodziuPasunkinimas.setChecked(mySharedPreferences.getsettingPasunkinimas());
			
		checkBoxIProgramaIeskomuZodziuPasunkinimas.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			   public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

			   mySharedPreferences.savesettingPasunkinimas(isChecked);
			   }
		});
		
		// A simple on/off preference with no rows depending on it.
		final CheckBox checkBoxNaudotiTikZodzioRaides=(CheckBox) findViewById(R.id.checkBoxNaudotiTikZodzioRaides);
		checkBoxNaudotiTikZodzioRaides.setChecked(mySharedPreferences.getsettingNaudotiTikZodzioRaides());
			
		checkBoxNaudotiTikZodzioRaides.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			   public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

			   mySharedPreferences.savesettingNaudotiTikZodzioRaides(isChecked);
			   }
		});
		
		// A simple on/off preference with no rows depending on it.
		final CheckBox checkBoxZenklintiRaidesTeisinguma=(CheckBox) findViewById(R.id.checkBoxZenklintiRaidesTeisinguma);
		checkBoxZenklintiRaidesTeisinguma.setChecked(mySharedPreferences.getsettingZenklintiRaidesTeisinguma());
			
		checkBoxZenklintiRaidesTeisinguma.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			   public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

			   mySharedPreferences.savesettingZenklintiRaidesTeisinguma(isChecked);
			   }
		});
		
		// Sound master switch: the four speech-related rows are visible only while this box is
		// ticked.
		final CheckBox checkBoxNaudotiGarsa=(CheckBox) findViewById(R.id.checkBoxNaudotiGarsa);
		checkBoxNaudotiGarsa.setChecked(mySharedPreferences.getsettingNaudotiGarsa());

		// Applies the initial visibility for the restored value, since the listener below fires
		// only on later changes.
		if (checkBoxNaudotiGarsa.isChecked()) {
			viewOvacijos.setVisibility(RelativeLayout.VISIBLE);
			viewUzduotoZodzioIgarsinimas.setVisibility(RelativeLayout.VISIBLE);
			viewSpejimoVariantuIgarsinimas.setVisibility(RelativeLayout.VISIBLE);
			viewAtsakymoIgarsinimas.setVisibility(RelativeLayout.VISIBLE);
		}		
		else {
			viewOvacijos.setVisibility(RelativeLayout.GONE);
			viewUzduotoZodzioIgarsinimas.setVisibility(RelativeLayout.GONE);
			viewSpejimoVariantuIgarsinimas.setVisibility(RelativeLayout.GONE);
			viewAtsakymoIgarsinimas.setVisibility(RelativeLayout.GONE);
		}
			
		// Toggles all four dependent rows together and then saves. Their own checkboxes keep their
		// stored values while hidden.
		checkBoxNaudotiGarsa.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			   public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked) {
						viewOvacijos.setVisibility(RelativeLayout.VISIBLE);
						viewUzduotoZodzioIgarsinimas.setVisibility(RelativeLayout.VISIBLE);
						viewSpejimoVariantuIgarsinimas.setVisibility(RelativeLayout.VISIBLE);
						viewAtsakymoIgarsinimas.setVisibility(RelativeLayout.VISIBLE);
					}		
					else {
						viewOvacijos.setVisibility(RelativeLayout.GONE);
						viewUzduotoZodzioIgarsinimas.setVisibility(RelativeLayout.GONE);
						viewSpejimoVariantuIgarsinimas.setVisibility(RelativeLayout.GONE);
						viewAtsakymoIgarsinimas.setVisibility(RelativeLayout.GONE);
					}
				   mySharedPreferences.savesettingNaudotiGarsa(isChecked);
			   }
		});
		
		// Only reachable by the user while the sound box is ticked, because its row is hidden
		// otherwise.
		final CheckBox checkBoxOvacijos=(CheckBox) findViewById(R.id.checkBoxOvacijos);
		checkBoxOvacijos.setChecked(mySharedPreferences.getsettingOvacijos());
			
		checkBoxOvacijos.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			   public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

			   mySharedPreferences.savesettingOvacijos(isChecked);
			   }
		});								

		// Hidden together with its row whenever sound is off; its stored value is kept.
		final CheckBox checkBoxUzduotoZodzioIgarsinimas=(CheckBox) findViewById(R.id.checkBoxUzduotoZodzioIgarsinimas);		
		checkBoxUzduotoZodzioIgarsinimas.setChecked(mySharedPreferences.getsettingUzduotoZodzioIgarsinimas());
			
		checkBoxUzduotoZodzioIgarsinimas.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			   public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

			   mySharedPreferences.savesettingUzduotoZodzioIgarsinimas(isChecked);
			   }
		});	

		// Hidden together with its row whenever sound is off; its stored value is kept.
		final CheckBox checkBoxSpejimoVariantuIgarsinimas=(CheckBox) findViewById(R.id.checkBoxSpejimoVariantuIgarsinimas);		
		checkBoxSpejimoVariantuIgarsinimas.setChecked(mySharedPreferences.getsettingSpejimoVariantuIgarsinimas());
			
		checkBoxSpejimoVariantuIgarsinimas.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			   public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

			   mySharedPreferences.savesettingSpejimoVariantuIgarsinimas(isChecked);
			   }
		});	
		
		// Hidden together with its row whenever sound is off; its stored value is kept.
		final CheckBox checkBoxAtsakymoIgarsinimas=(CheckBox) findViewById(R.id.checkBoxAtsakymoIgarsinimas);		
		checkBoxAtsakymoIgarsinimas.setChecked(mySharedPreferences.getsettingAtsakymoIgarsinimas());
			
		checkBoxAtsakymoIgarsinimas.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			   public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

			   mySharedPreferences.savesettingAtsakymoIgarsinimas(isChecked);
			   }
		});	

		// The listener below only saves the value. The keep-screen-on window flag is applied from
		// the stored value when onCreate runs, so a change here takes effect the next time this
		// screen is created.
		final CheckBox checkBoxIsjungtiEkranoUzsklanda=(CheckBox) findViewById(R.id.checkBoxIsjungtiEkranoUzsklanda);
		checkBoxIsjungtiEkranoUzsklanda.setChecked(mySharedPreferences.getsettingIsjungtiEkranoUzsklanda());
			
		checkBoxIsjungtiEkranoUzsklanda.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			   public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

			   mySharedPreferences.savesettingIsjungtiEkranoUzsklanda(isChecked);
			   }
		});	
		
		// Asks for confirmation first. Only the positive button builds the email intent; the
		// negative button just closes the dialog.
		viewFeedback.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {				
				new AlertDialog.Builder(mContext)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(R.string.confirmation_title)
				.setMessage(R.string.confirmation_feedback)
				 .setPositiveButton(getResources().getString(R.string.confirmation_yes_button), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {	
						// onCreate's versionName is reassigned inside its try block, so it is not
						// final and cannot be captured by this listener. The version is therefore
						// read again here.
						String versionName="";						
			    		try {
			    			versionName="v"+getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			    		} catch (PackageManager.NameNotFoundException e) {
			    			
			    		}
						// An ACTION_SEND intent carrying the address, subject and body as extras.
						// The chooser lets the user pick which app sends it.
						Intent Email = new Intent(Intent.ACTION_SEND);
				    	Email.setType("text/email");
				    	Email.putExtra(Intent.EXTRA_EMAIL, new String[] { getResources().getString(R.string.settings_feedback_email) });
				    	// The subject is the feedback subject, then the app name in quotes, then
				    	// the version. For example, with subject Feedback, name Reader and version
				    	// v1.2, the result is Feedback "Reader" v1.2.
				    	Email.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.settings_feedback_subject)+" \""+getResources().getString(R.string.app_name)+"\" "+versionName);
				    	Email.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.settings_feedback_body));
				    	startActivity(Intent.createChooser(Email, getResources().getString(R.string.settings_feedback_chooser_text)));
					}

				})
				.setNegativeButton(getResources().getString(R.string.confirmation_no_button),null)
				.show();
			}
		});

		viewTips.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// A cancelable information dialog with a single button.
				AlertDialog.Builder dlgAlert = new AlertDialog.Builder(mContext);
        		dlgAlert.setTitle(R.string.tipsTitle);
        		dlgAlert.setMessage(R.string.tipsText);
        		dlgAlert.setCancelable(true);
        		dlgAlert.setPositiveButton(getResources().getString(R.string.tips_button_text), 
				new DialogInterface.OnClickListener() {
			  		// Left empty because a dialog button already closes the dialog when pressed.
			  		public void onClick(DialogInterface dialog, int which) {
					}
				});
				dlgAlert.create().show();
			}
		});

		//arba visai paslepti (jei yra Amazon ar Samsung versija)
		if ((getResources().getString(R.string.store_type).equals("Amazon"))||(getResources().getString(R.string.store_type).equals("Samsung")))
			viewRateApp.setVisibility(RelativeLayout.GONE);
		else
		{
			// Only attached when store_type is neither "Amazon" nor "Samsung"; otherwise the row
			// is hidden above.
			viewRateApp.setOnClickListener(new View.OnClickListener() {
			
				public void onClick(View v) {
					final Context context = mContext;
					// A plain Dialog with a layout built in code, holding a text and two buttons.
					// Because the buttons are ordinary Buttons, the first one decides for itself
					// whether to close the dialog.
					final Dialog dialog = new Dialog(context);
	
					dialog.setTitle(getResources().getString(R.string.AppRating_dialog_name));
	
					LinearLayout ll = new LinearLayout(context);
					ll.setOrientation(LinearLayout.VERTICAL);
	
					TextView tv = new TextView(context);
					tv.setText(getResources().getString(R.string.AppRating_dialog_text));					
					// setWidth takes pixels, so 240 is a raw pixel width that is not scaled for
					// screen density.
					tv.setWidth(240);
					
					tv.setPadding(4, 0, 4, 10);
					ll.addView(tv);
	
					Button b1 = new Button(context);
					b1.setText(getResources().getString(R.string.AppRating_dialog_b1));
					
					b1.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							// Set to true only when the launch fails, which keeps the dialog open.
							boolean isErr=false;
							
							//prisimenu, kad nebereikia rodityki taikli dialogo
							mySharedPreferences.saveAppRatingDoNotShowagain(true);
							
							// Whatever store opens below, the do-not-show-again flag above is
							// already saved, so it stays set even if opening fails.
							if (getResources().getString(R.string.store_type).equals("Amazon")) {
								isErr=false;
							}
							else { //Google or Samsung
								// For "Google", the market URI for this app's own package is tried
								// first, and the web store page is the fallback.
								if (getResources().getString(R.string.store_type).equals("Google")) {
									try {
									//pabandom atidaryti market
									startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+getApplicationContext().getPackageName())));
									} catch (android.content.ActivityNotFoundException anfe) {
									//jei nepavyko atidaryti marketo, tai atidarom web'e esanti linka
									startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id="+getApplicationContext().getPackageName())));
									}
								}
								else { //Samsung
									// Any other store_type tries only the market URI. If no app
									// handles it, a toast is shown and isErr is set.
									try {
										startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+getApplicationContext().getPackageName())));
									} catch (android.content.ActivityNotFoundException anfe) {
										// The toast text comes from resources, unlike the purchase
										// toast further down.
										Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.AppRating_prisijungtimo_klaida),Toast.LENGTH_LONG);
										toast.show(); 
										isErr=true;
									}
								}							
							}

							// The dialog stays open only after the failed launch above, so the
							// user can still use the second button.
							if (isErr==false)
								dialog.dismiss(); //uzdarom dialogo langa	
						}
					});
					ll.addView(b1);
	
					Button b2 = new Button(context);
					b2.setText(getResources().getString(R.string.AppRating_dialog_b2));
					// The second button closes the dialog without saving anything, so it is not
					// marked as done.
					b2.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
						
					ll.addView(b2);
		
					// The layout is attached only after both buttons are added, so they appear in
					// order below the text.
					dialog.setContentView(ll);
					dialog.show();
				}
			});
		}
		
		// The purchase row is shown only in the free build.
		if (isAppFullVersion==true) {
			//butent atvejis nerodom, nes pirkti lyg ir nebereik
			viewBuyApp.setVisibility(RelativeLayout.GONE);
		}
		else {
			viewBuyApp.setVisibility(RelativeLayout.VISIBLE);
			
			// Each tap builds a new confirmation dialog; the negative button just closes it.
			viewBuyApp.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					final Context context = mContext;
					
					new AlertDialog.Builder(context)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setTitle(R.string.confirmation_pro_title)
					.setMessage(R.string.confirmation_pro_message)
					 .setPositiveButton(getResources().getString(R.string.confirmation_yes_button), new DialogInterface.OnClickListener() {
						// The positive button logs an analytics event and opens the store page for
						// pro_package_name, which is a separate package from this app.
						public void onClick(DialogInterface dialog, int which) {	
							//logFlurry
					 		if (isAppFullVersion==false)
					 			FlurryAgent.logEvent("Inspect Pro Version");
					        	      	
							// store_type chooses the route. "Amazon" uses its app URI with a web
							// fallback, "Samsung" uses its own scheme with a toast on failure, and
							// any other value uses the market URI with a web fallback.
							if (getResources().getString(R.string.store_type).equals("Amazon")) {
								try {
									startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("amzn://apps/android?p="+getResources().getString(R.string.pro_package_name))));
								}
								catch (ActivityNotFoundException anfe) {
									//jei nepavyko atidaryti Amazon store, tai atidarom web'e esanti linka
									startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.amazon.com/gp/mas/dl/android?p="+getResources().getString(R.string.pro_package_name))));
								}				
							}
							else { //Google or Samsung
								if (getResources().getString(R.string.store_type).equals("Samsung")) {
									try {
										startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("samsungapps://ProductDetail/?p="+getResources().getString(R.string.pro_package_name))));
									}
									catch (ActivityNotFoundException anfe) {
										// This toast text is fixed in code rather than taken from
										// resources, so it is not translated.
										Toast toast = Toast.makeText(getApplicationContext(), "Unable to launch SamsungApps. Please search for \"Kids Read Words Pro\" app on internet",Toast.LENGTH_LONG);
										toast.show(); 
									}
								}
								else {
									// Anything other than "Amazon" or "Samsung" is treated as the
									// default market route.
									try {
										startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+getResources().getString(R.string.pro_package_name))));
									}		 
									catch (ActivityNotFoundException anfe) {
										//jei nepavyko atidaryti marketo, tai atidarom web'e esanti linka
										startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id="+getResources().getString(R.string.pro_package_name))));
									}
								}								
							}
	
						}
					})
					.setNegativeButton(getResources().getString(R.string.confirmation_no_button),null)
					.show();
				}
			});
	
		}
		
		//kviesti PRO versijos facebook puslapi jau nebereikia		
		if (isAppFullVersion==true) {
			// The page row is hidden in the paid build and gets no click listener.
			viewFBPage.setVisibility(RelativeLayout.GONE);
		}	
		else {
	        // Asks for confirmation before leaving the app for the page.
	        viewFBPage.setOnClickListener(new View.OnClickListener() {				
				public void onClick(View v) {
					new AlertDialog.Builder(mContext)
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setTitle(R.string.confirmation_fb_page_title)
						.setMessage(R.string.confirmation_fb_page_message)
						 .setPositiveButton(getResources().getString(R.string.confirmation_yes_button), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {				
								try {
									// The app URI uses FacebookPageId while the web fallback uses
									// FacebookWebId, so both resources must refer to the same page
									// for the two routes to match.
									String uri = "fb://page/" + getResources().getString(R.string.FacebookPageId);
									Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
									startActivity(intent);
								} catch (ActivityNotFoundException e) {
									// no FB application, start in built int WebBrowser
									String uri = "http://www.facebook.com/" + getResources().getString(R.string.FacebookWebId);
									Intent i=new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
							        startActivity(i);
					
								}
							}
						})
						.setNegativeButton(getResources().getString(R.string.confirmation_no_button),null)
						.show();
				}		
			});
		}
	}
	
	/**
	 * Does not call super, so Back does not simply finish this activity. Instead it starts the
	 * main menu, carrying the results array along.
	 */
	@Override
	public void onBackPressed() 
	{
		//spaudus Back, po viska grizti i startini activity
		Intent intent = new Intent(this,ActivityPagrindinisMenu.class);		
		// If the starting intent had no such array, getIntArrayExtra returns null, and null is
		// passed on under the same key.
		intent.putExtra(EXTRA_MESSAGE_GLOBALUS_REZULTATAI, getIntent().getIntArrayExtra(EXTRA_MESSAGE_GLOBALUS_REZULTATAI));
		// With CLEAR_TOP, if ActivityPagrindinisMenu is already in the task, every activity above
		// it, including this one, is closed. SINGLE_TOP lets that existing instance receive the
		// intent instead of being recreated.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);    
	}
			
	@Override
	public void onStart() {
		// The super call comes first, as the Activity lifecycle requires, before any analytics
		// work.
		super.onStart();

		//logFlurry
		if (isAppFullVersion==false) {
			// Starts the analytics session only in the free build. onStop ends it under the same
			// test, so starts and ends stay paired.
			FlurryAgent.onStartSession(this, getResources().getString(R.string.FlurryAppId));
		
			FlurryAgent.logEvent("Activity Settings");
		}
	}

	@Override
	public void onStop() {
		// The super call comes first, as the Activity lifecycle requires.
		super.onStop();
		   
		//logFlurry
		if (isAppFullVersion==false) {
			// Ends the session opened in onStart. The test matches because isAppFullVersion does
			// not change after onCreate.
			FlurryAgent.onEndSession(this);
		}
	}
}
