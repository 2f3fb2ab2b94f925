package com.minolia.pagos_comunio;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Iterator;
import java.util.LinkedList;

public class MainActivity extends Activity {

	private final static String SP_NAME = "mySharedPrefs";
	private final static String AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";
	private LinearLayout llVertical; // Layout donde se iran añadiendo los elementos
	private LinearLayout llAdView;
	private AdView adView;

	private LinkedList<TextView> tvs;
	private LinkedList<EditText> ets;

	// Informaciones de archivos
	private LinkedList<Integer> cantidades;
	private LinkedList<String> participantes;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		llVertical = findViewById(R.id.llVertical); // Referencia al linearLayout que tiene el ScrollView
		llAdView = findViewById(R.id.llAdView); // Referencia al linearLayout del anuncio
		// "Rellenado" del linearLayout
		leerArchivoParticipantes();
		leerArchivoCantidades();
		rellenarLayout();
		// Añado el anuncio
		anadirAnuncio();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean resultado = true;
		// Handle action bar item clicks here.
		int id = item.getItemId();
		if (id == R.id.action_settings) {
			// Abro la ventana de ajustar pagos
			Intent i = new Intent(this, AjustesPagos.class);
			startActivity(i);
		} else if (id == R.id.action_refresh) {
			// Actualizar el layout
			actualizarLayout();
		} else if (id == R.id.action_delete) {
			// Abrir la ventana de borrado de participantes
			Intent i = new Intent(this, EliminarParticipantes.class);
			startActivity(i);
		} else {
			// Items not handled here go to the default handling, which decides the return value.
			resultado = super.onOptionsItemSelected(item);
		}

		return resultado;
	}

	public void anadirAnuncio() {
		// Crear la vista de anuncio.
		adView = new AdView(this);
		adView.setAdSize(AdSize.BANNER);
		adView.setAdUnitId(AD_UNIT_ID);
		// Añadir la vista al layout.
		llAdView.addView(adView);

		// Iniciar una solicitud genérica.
		AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
		// Cargar el adView con la solicitud de anuncios.
		adView.loadAd(adRequestBuilder.build());
	}

	/**
	 * vaciarLayout drops every row and rellenarLayout builds new tvs and ets lists, so any values
	 * typed before the refresh are lost.
	 */
	public void actualizarLayout() {
		// Me encargo de actualizar el layout
		vaciarLayout();
		leerArchivoParticipantes();
		leerArchivoCantidades();
		rellenarLayout();
	}

	public void vaciarLayout() {
		// Borro el contenido del layout, incluyendo los botones
		llVertical.removeAllViews();
	}

	/**
	 * Each participant gets two rows, name plus amount and then Pos plus Pts. The add button row
	 * always goes last.
	 */
	public void rellenarLayout() {
		// Crear elementos por cada participante
		tvs = new LinkedList<TextView>();
		ets = new LinkedList<EditText>();
		for (int i = 0; i < participantes.size(); i++) {
			LinearLayout llh1 = new LinearLayout(this); // linearLayout horizontal
			primeraLinea(llh1, i); // fila con el nombre del participante ++ casilla docde se mostrara el dinero que tiene que pagar
			LinearLayout llh2 = new LinearLayout(this); // linearLayout horizontal
			segundaLinea(llh2); // fila con las casillas pos y puntos
			llVertical.addView(llh1);
			llVertical.addView(llh2);
		}
		// Añadir todos los botones
		anadirBotones();
	}

	public void primeraLinea(LinearLayout ll, int i) {
		// Esta funcion rellena una fila de casillas referentes al participante que toca
		ll.setOrientation(LinearLayout.HORIZONTAL); // horizontal
		int textSize = 18;
		// 1o posicion textview
		TextView tvNombre = new TextView(this);
		tvNombre.setText(participantes.get(i) + " :  ");
		tvNombre.setTypeface(null, Typeface.BOLD);
		tvNombre.setTextSize(textSize);
		// 2o posicion textview
		TextView tvDinero = new TextView(this);
		// Starts empty and is filled in by calcular.
		tvDinero.setText("");
		tvDinero.setTypeface(null, Typeface.BOLD);
		tvDinero.setTextSize(textSize);
		tvDinero.setTextColor(Color.rgb(6, 87, 0));
		tvDinero.setFocusable(false); // No permito que el campo reciba el foco
		// Añado los textviews a mi lista
		tvs.addLast(tvDinero);
		// Post la view
		ll.addView(tvNombre);
		ll.addView(tvDinero);
	}

	public void segundaLinea(LinearLayout ll) {
		// Esta funcion rellena la segunda linea, mas concretamente pone las casillas de Pos y Pts
		// A partir de la dp vamos a generar nuestros px para el layout
		float scale = (this.getResources().getDisplayMetrics().density);
		int pixels = (int) (55 * scale + 0.5f);

		ll.setOrientation(LinearLayout.HORIZONTAL); // horizontal
		// Posicion
		TextView tvPosicion = new TextView(this);
		tvPosicion.setText("  Pos : ");
		EditText etPosicion = new EditText(this);
		etPosicion.setInputType(InputType.TYPE_CLASS_NUMBER); // Solo numeros
		etPosicion.setWidth(pixels);

		// Puntos
		TextView tvPuntos = new TextView(this);
		tvPuntos.setText("Pts : ");
		EditText etPuntos = new EditText(this);
		etPuntos.setInputType(InputType.TYPE_CLASS_NUMBER);
		etPuntos.setWidth(pixels);

		// Los añado a mi linkedlist de EditTexts
		ets.addLast(etPosicion);
		ets.addLast(etPuntos);

		ll.addView(tvPosicion);
		ll.addView(etPosicion);
		ll.addView(tvPuntos);
		ll.addView(etPuntos);
	}

	public void anadirBotonAnadir() {
		// Rellenamos la última linea con un botón que nos lleva a una activity donde podremos añadir los participantes
		LinearLayout llh = new LinearLayout(this); // linearLayout horizontal
		llh.setOrientation(LinearLayout.HORIZONTAL);
		// Botón en imagen
		ImageButton imgBtnAñadir = new ImageButton(this);
		imgBtnAñadir.setImageResource(R.drawable.ic_add_circle_black_24dp);
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		imgBtnAñadir.setLayoutParams(params);
		imgBtnAñadir.setBackgroundColor(0);
		imgBtnAñadir.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Crear el intent para cambiar de activity
				Intent i = new Intent(v.getContext(), AnadirParticipantes.class);
				startActivity(i);
			}
		});
		llh.addView(imgBtnAñadir, 0);
		// Texto sobre la imagen
		TextView tvAnadir = new TextView(this);
		tvAnadir.setLayoutParams(params);
		tvAnadir.setGravity(Gravity.CENTER_VERTICAL);
		tvAnadir.setText("\nAñadir");
		llh.addView(tvAnadir, 1);
		// Añado al layout
		llVertical.addView(llh);
	}

	public void anadirBotonActualizar() {
		// Rellenamos una linea con el botón para actualizar
		LinearLayout llh = new LinearLayout(this); // linearLayout horizontal
		llh.setOrientation(LinearLayout.HORIZONTAL);
		// Imagen del botón
		ImageButton bttnActualizar = new ImageButton(this);
		bttnActualizar.setImageResource(R.drawable.ic_autorenew_black_24dp);
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		bttnActualizar.setLayoutParams(params);
		bttnActualizar.setBackgroundColor(0);
		bttnActualizar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Actualiza al activity
				recreate();
			}
		});
		llh.addView(bttnActualizar, 0);
		// Texto sobre la imagen del botón
		TextView tvActualizar = new TextView(this);
		tvActualizar.setText("Actualizar");
		llh.addView(tvActualizar, 1);
		// Añado al linear layout vertical
		llVertical.addView(llh);

	}

	public void anadirBotones() {
		// Botón de añadir participantes
		anadirBotonAnadir();
	}

	public void leerArchivoCantidades() {
		// Si no existe el archivo la lista queda vacia
		cantidades = new LinkedList<Integer>();
		// Compruebo si el archivo ya existe
		boolean existe = AjustesPagos.existe(this.fileList(), "cantidades.txt");
		try {
			if (existe) {
				// Leemos de un archivo
				InputStreamReader archivo = new InputStreamReader(openFileInput("cantidades.txt"));
				BufferedReader br = new BufferedReader(archivo);
				// Por cada linea del archivo introduzco en la linkedlist
				String linea = br.readLine();
				while (linea != null) {
					// Añado a mi linkedlist
					cantidades.addLast(Integer.parseInt(linea));
					// Sigo leyendo lineas hasta el final del archivo
					linea = br.readLine();
				}
				br.close();
				archivo.close();

			}
		} catch (IOException e) {
			System.out.println(e.getMessage());
		}
	}

	/**
	 * One participant per line, in file order; that order decides the row order and the tvs/ets
	 * order used by calcular.
	 */
	public void leerArchivoParticipantes() {
		// Si no existe el archivo la lista queda vacia
		participantes = new LinkedList<String>();
		// Guardo los archivos ya existentes
		String[] archivos = this.fileList();
		if (existe(archivos, "participantes.txt")) {
			try {
				// Leemos de un archivo
				InputStreamReader archivo = new InputStreamReader(openFileInput("participantes.txt"));
				BufferedReader br = new BufferedReader(archivo);
				// Por cada linea del archivo introduzco en la linkedlist
				String linea = br.readLine();
				while (linea != null) {
					participantes.addLast(linea);
					// Sigo leyendo lineas hasta el final del archivo
					linea = br.readLine();
				}
				// Cerramos archivo, libero recursos
				br.close();
				archivo.close();

			} catch (IOException e) {
				System.out.println(e.getMessage());
			}
		}
		// Ahora puedo almacenar el valor del número de participantes en las preferencias compartidas
		SharedPreferences sharedPref = getApplicationContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		Editor editor = sharedPref.edit();
		editor.putInt("numeroParticipantes", participantes.size());
		editor.commit();
	}

	public void calcular(View v) {
		String[] files = this.fileList();
		// Only the file's presence is checked here, not how many amounts it holds.
		if (existe(files, "cantidades.txt")) {
			// Si las Edittexts de posicion y puntos estan vacias se lo hago saber al usuario
			if (algunEtVacio()) {
				CharSequence text = "Complete todos los cuadros de texto";
				int duration = Toast.LENGTH_LONG;
				Toast toast = Toast.makeText(this, text, duration);
				toast.show();
			} else {
				// No hay ninguno vacio, puedo realizar el calculo
				TextView tvAEscribir;
				EditText etPosicion;
				EditText etPuntos;
				int pos;
				int pts;
				int pagaInt;

				System.out.println(ets.size());
				System.out.println(tvs.size());
				Iterator<TextView> iterTv = tvs.iterator();
				// ets holds two EditTexts per participant, position then points, in the order
				// segundaLinea adds them, while tvs holds one per participant. Each pass takes one
				// TextView and two EditTexts, so the pairing breaks if either list's order or
				// count changes.
				for (Iterator<EditText> iterEt = ets.iterator(); iterEt.hasNext() && iterTv.hasNext();) {
					// Repito el bucle hasta que ambas tengan elementos que coger
					// Cojo los siguientes textview y editTexts
					tvAEscribir = iterTv.next();
					etPosicion = iterEt.next();
					etPuntos = iterEt.next();
					// Miro los puntos y la posicion del participante
					pos = Integer.parseInt(etPosicion.getText().toString());
					pts = Integer.parseInt(etPuntos.getText().toString());
					// Una posicion sin cantidad no tiene paga
					if (pos < 1 || pos >= cantidades.size()) {
						Toast.makeText(this, "No hay cantidad para la posición " + pos, Toast.LENGTH_LONG).show();
						tvAEscribir.setText("");
						continue;
					}
					// Hago los calculos
					pagaInt = calculoDePaga(pos, pts);
					// Escribo el resultado en el textview del participante
					tvAEscribir.setText(Integer.toString(pagaInt) + " €");
					// Lets the user copy the computed amount.
					tvAEscribir.setTextIsSelectable(true);
				}
			}

		} else {
			CharSequence text = "No se ha determinado la regla de pagos";
			int duration = Toast.LENGTH_LONG;
			Toast toast = Toast.makeText(this, text, duration);
			toast.show();
		}
	}

	/**
	 * cantidades[0] is the amount per point and cantidades[pos] the amount for finishing in
	 * position pos. With cantidades [2, 10, 5], pos 1 and pts 30 the result is 30 * 2 + 10 = 70.
	 * pos must lie between 1 and size - 1; get() throws IndexOutOfBoundsException outside
	 * 0..size-1, and getFirst() throws NoSuchElementException if the list is empty.
	 */
	public int calculoDePaga(int pos, int pts) {
		// Calculo de la paga del usuario
		int cantidadPorPuntos = cantidades.getFirst().intValue();
		// Cojo la cantidad según las posicion en la clasificiacion
		int cantidadPorPosicion = cantidades.get(pos).intValue();
		return (pts * cantidadPorPuntos) + cantidadPorPosicion;
	}

	/**
	 * With no participants the list is empty and this returns false, so calcular writes nothing.
	 */
	public boolean algunEtVacio() {
		// Devuelve true si alguno de los EditText está vacío
		boolean encontrado = false;
		for (Iterator<EditText> iterEt = ets.iterator(); iterEt.hasNext();) {
			EditText elEdittext = iterEt.next();
			if (elEdittext.getText().toString().equals("") == true) {
				encontrado = true; // Significa que alguno es vacio.
				break;
			}
		}
		return encontrado;
	}

	/**
	 * Exact name match against the names from fileList(); false when the array is empty.
	 */
	private boolean existe(String[] archivos, String buscado) {
		for (int i = 0; i < archivos.length; i++)
			if (archivos[i].equals(buscado)) {
				return true;
			}
		return false;
	}

}
