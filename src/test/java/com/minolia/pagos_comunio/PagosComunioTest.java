/*
 * Drives the app's screens under Robolectric the way a user would, then checks the toasts, views
 * and files they leave behind. Each test seeds participantes.txt and cantidades.txt in the
 * application's private storage with escribir, starts the launcher activity with arrancar, fills
 * boxes with rellenar, and clicks buttons by their label with pulsar or menu items with elegir.
 * Screens opened from the main activity are built from its last started intent by abrir, so a
 * click or menu choice must come before each abrir call. Results are read back from the main
 * screen's rows through columna, or from files through leer.
 */
package com.minolia.pagos_comunio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Every job run as a user runs it: from the launcher activity, through its buttons and menu items. */
@RunWith(RobolectricTestRunner.class)
public class PagosComunioTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void arrancaConLosParticipantesYElAnuncio() throws Exception {
		escribir("participantes.txt", "Ana\nLuis\n");
		MainActivity main = arrancar();
		LinearLayout llVertical = main.findViewById(R.id.llVertical);
		assertEquals(Arrays.asList("Ana :  ", "Luis :  "), nombres(main));
		// Two participants give four boxes, two per participant, which is why rellenar on this
		// layout takes two values per person.
		assertEquals(4, vistas(llVertical, EditText.class).size());
		// The last child of llVertical is an extra row holding the button that opens
		// AnadirParticipantes; columna skips it.
		View ultimaFila = llVertical.getChildAt(llVertical.getChildCount() - 1);
		assertEquals(1, vistas(ultimaFila, ImageButton.class).size());
		assertTrue(((ViewGroup) main.findViewById(R.id.llAdView)).getChildAt(0) instanceof AdView);
		assertEquals(2, app.getSharedPreferences("mySharedPrefs", Context.MODE_PRIVATE).getInt("numeroParticipantes", 0));
	}

	@Test
	public void calcularEscribeLoQuePagaCadaUno() throws Exception {
		escribir("participantes.txt", "Ana\nLuis\n");
		escribir("cantidades.txt", "2\n10\n5\n");
		MainActivity main = arrancar();
		// Values go in tree order, so "1","30" are Ana's boxes and "2","4" are Luis's.
		rellenar(main.findViewById(R.id.llVertical), "1", "30", "2", "4");
		pulsar(main, "Calcular");
		// The expected figures fit the line for the entered position plus the first line times the
		// other box: Ana 10 + 2·30 = 70, Luis 5 + 2·4 = 13.
		assertEquals(Arrays.asList("70 €", "13 €"), importes(main));
	}

	@Test
	public void calcularAvisaSinReglaDePagosOConCuadrosVacios() throws Exception {
		escribir("participantes.txt", "Ana\nLuis\n");
		MainActivity main = arrancar();
		// No cantidades.txt exists yet, so the rule check must fail before any box is read.
		rellenar(main.findViewById(R.id.llVertical), "1", "30");
		pulsar(main, "Calcular");
		assertEquals("No se ha determinado la regla de pagos", ShadowToast.getTextOfLatestToast());

		escribir("cantidades.txt", "2\n10\n");
		// The empty second box triggers the warning even though cantidades.txt now exists, and no
		// amounts are written.
		rellenar(main.findViewById(R.id.llVertical), "1", "", "1", "5");
		pulsar(main, "Calcular");
		assertEquals("Complete todos los cuadros de texto", ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList("", ""), importes(main));

		elegir(main, R.id.action_refresh);
		rellenar(main.findViewById(R.id.llVertical), "0", "30", "2", "30");
		pulsar(main, "Calcular");
		// cantidades.txt holds only the first line and one position amount, so position 2 has
		// nothing to look up.
		assertEquals("No hay cantidad para la posición 2", ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList("", ""), importes(main));
	}

	@Test
	public void actualizarReleeLosParticipantes() throws Exception {
		escribir("participantes.txt", "Ana\n");
		MainActivity main = arrancar();
		// Rewriting the file after start shows the names come from the file at refresh time, not
		// from a copy taken at start.
		escribir("participantes.txt", "Eva\nLuis\n");
		elegir(main, R.id.action_refresh);
		assertEquals(Arrays.asList("Eva :  ", "Luis :  "), nombres(main));
	}

	@Test
	public void anadirParticipantesLosGuardaTrasLosQueHabia() throws Exception {
		escribir("participantes.txt", "Ana\n");
		MainActivity main = arrancar();
		LinearLayout llVertical = main.findViewById(R.id.llVertical);
		vistas(llVertical.getChildAt(llVertical.getChildCount() - 1), ImageButton.class).get(0).performClick();
		AnadirParticipantes anadir = abrir(main, AnadirParticipantes.class);
		// The menu item is chosen before typing the count, and the test passes with the count box
		// filled after it.
		elegir(anadir, R.id.action_settings);
		((EditText) anadir.findViewById(R.id.etNumeroParticipantes)).setText("2");
		// Aceptar turns the count of 2 into two name boxes inside llAnadir, which the next line
		// fills.
		pulsar(anadir, "Aceptar");
		rellenar(anadir.findViewById(R.id.llAnadir), "Luis", "Eva");
		pulsar(anadir, "Guardar");
		assertEquals("Participantes añadidos", ShadowToast.getTextOfLatestToast());
		assertTrue(anadir.isFinishing());
		// The new names are appended after Ana rather than replacing the file.
		assertEquals("Ana\nLuis\nEva\n", leer("participantes.txt"));
		elegir(main, R.id.action_refresh);
		assertEquals(Arrays.asList("Ana :  ", "Luis :  ", "Eva :  "), nombres(main));
	}

	@Test
	public void anadirParticipantesAvisaSinNumeroOSinNombre() throws Exception {
		// Built directly, with an empty count box, so Aceptar has no number to read.
		AnadirParticipantes anadir = Robolectric.buildActivity(AnadirParticipantes.class).setup().get();
		pulsar(anadir, "Aceptar");
		assertEquals("Introduzca un numero", ShadowToast.getTextOfLatestToast());
		((EditText) anadir.findViewById(R.id.etNumeroParticipantes)).setText("2");
		pulsar(anadir, "Aceptar");
		rellenar(anadir.findViewById(R.id.llAnadir), "Luis", "");
		pulsar(anadir, "Guardar");
		assertEquals("Complete todos los cuadros de texto", ShadowToast.getTextOfLatestToast());
		assertFalse(anadir.isFinishing());
		// A failed save must leave no participants file behind.
		assertFalse(Arrays.asList(app.fileList()).contains("participantes.txt"));

		AnadirParticipantes sinAceptar = Robolectric.buildActivity(AnadirParticipantes.class).setup().get();
		// Without Aceptar there are no name boxes, and Guardar still closes the screen.
		pulsar(sinAceptar, "Guardar");
		assertTrue(sinAceptar.isFinishing());
	}

	@Test
	public void ajustesPagosGuardaLasCantidadesQueUsaCalcular() throws Exception {
		escribir("participantes.txt", "Ana\nLuis\nEva\n");
		MainActivity main = arrancar();
		elegir(main, R.id.action_settings);
		AjustesPagos ajustes = abrir(main, AjustesPagos.class);
		// Three participants give four boxes: the first value followed by one amount per position,
		// saved line by line in that order.
		rellenar(ajustes.findViewById(R.id.llAjustes), "1", "10", "5", "2");
		pulsar(ajustes, "Guardar");
		assertEquals("Cantidades actualizadas", ShadowToast.getTextOfLatestToast());
		assertTrue(ajustes.isFinishing());
		assertEquals("1\n10\n5\n2\n", leer("cantidades.txt"));

		elegir(main, R.id.action_settings);
		ajustes = abrir(main, AjustesPagos.class);
		List<String> textos = new ArrayList<String>();
		for (EditText et : vistas(ajustes.findViewById(R.id.llAjustes), EditText.class)) {
			textos.add(et.getText().toString());
		}
		assertEquals(Arrays.asList("1", "10", "5", "2"), textos);

		elegir(main, R.id.action_refresh);
		// With the saved 1, 10, 5, 2: Ana at position 3 pays 2 + 1·7 = 9, Luis at 1 pays 10 + 1·20
		// = 30, Eva at 2 pays 5 + 1·0 = 5.
		rellenar(main.findViewById(R.id.llVertical), "3", "7", "1", "20", "2", "0");
		pulsar(main, "Calcular");
		assertEquals(Arrays.asList("9 €", "30 €", "5 €"), importes(main));
	}

	@Test
	public void ajustesPagosAvisaDeCuadrosVacios() throws Exception {
		escribir("participantes.txt", "Ana\n");
		MainActivity main = arrancar();
		elegir(main, R.id.action_settings);
		AjustesPagos ajustes = abrir(main, AjustesPagos.class);
		rellenar(ajustes.findViewById(R.id.llAjustes), "1", "");
		pulsar(ajustes, "Guardar");
		assertEquals("Complete todos los cuadros de texto", ShadowToast.getTextOfLatestToast());
		assertFalse(ajustes.isFinishing());
		assertFalse(Arrays.asList(app.fileList()).contains("cantidades.txt"));
	}

	@Test
	public void eliminarParticipantesQuitaLosMarcadosYSusUltimasCantidades() throws Exception {
		escribir("participantes.txt", "Ana\nLuis\nEva\n");
		escribir("cantidades.txt", "1\n10\n5\n2\n");
		MainActivity main = arrancar();
		elegir(main, R.id.action_delete);
		EliminarParticipantes eliminar = abrir(main, EliminarParticipantes.class);
		List<CheckBox> cajas = vistas(eliminar.findViewById(R.id.llEliminar), CheckBox.class);
		// One more box than participants: the first one checks every participant box, as the next
		// two lines show.
		assertEquals(4, cajas.size());
		cajas.get(0).performClick();
		assertTrue(cajas.get(1).isChecked() && cajas.get(2).isChecked() && cajas.get(3).isChecked());
		cajas.get(0).performClick();
		// Index 2 is Luis's box, since index 0 is the select-all box.
		cajas.get(2).setChecked(true);
		pulsar(eliminar, "Eliminar");
		assertEquals("Participantes eliminados", ShadowToast.getTextOfLatestToast());
		assertTrue(eliminar.isFinishing());
		assertEquals("Ana\nEva\n", leer("participantes.txt"));
		// One line is dropped from the end for each removed participant, not the line for that
		// participant's position.
		assertEquals("1\n10\n5\n", leer("cantidades.txt"));
		elegir(main, R.id.action_refresh);
		assertEquals(Arrays.asList("Ana :  ", "Eva :  "), nombres(main));
	}

	/** Starts the activity that the manifest declares as launcher. */
	private MainActivity arrancar() throws Exception {
		// Going through the launch intent makes the test fail with a cast error if the manifest's
		// launcher is not MainActivity.
		Intent i = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<? extends Activity> clase = Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class);
		return (MainActivity) Robolectric.buildActivity(clase, i).setup().get();
	}

	/** Starts the activity that the last click on the main screen asked for. */
	private <T extends Activity> T abrir(MainActivity main, Class<T> clase) {
		// Consumes the intent, so a second abrir needs a new click or menu choice first.
		Intent i = shadowOf(main).getNextStartedActivity();
		assertEquals(clase.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(clase, i).setup().get();
	}

	/** Selects the item with that id from the activity's own options menu. */
	private void elegir(Activity activity, int id) {
		RoboMenu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		// onOptionsItemSelected must return true, so an item the activity does not handle fails
		// the test.
		assertTrue(activity.onOptionsItemSelected(menu.findItem(id)));
	}

	/** Clicks the screen's button with that text. */
	private void pulsar(Activity activity, String texto) {
		// The search is depth-first from the decor view and the first exact label match wins.
		for (Button boton : vistas(activity.getWindow().getDecorView(), Button.class)) {
			if (boton.getText().toString().equals(texto)) {
				// performClick returns true only when a click listener is set, so a button with no
				// handler fails here.
				assertTrue(boton.performClick());
				return;
			}
		}
		throw new AssertionError("No button " + texto);
	}

	/**
	 * Fills boxes in tree order; extra values throw IndexOutOfBoundsException and boxes beyond the
	 * values keep their text.
	 */
	private void rellenar(View raiz, String... textos) {
		List<EditText> ets = vistas(raiz, EditText.class);
		for (int i = 0; i < textos.length; i++) {
			ets.get(i).setText(textos[i]);
		}
	}

	private List<String> nombres(MainActivity main) {
		return columna(main, 0);
	}

	private List<String> importes(MainActivity main) {
		return columna(main, 1);
	}

	/** The given column of each participant's first row on the main screen. */
	private List<String> columna(MainActivity main, int columna) {
		LinearLayout llVertical = main.findViewById(R.id.llVertical);
		List<String> textos = new ArrayList<String>();
		// Participants take two children each, so each first row sits at an even index; the bound
		// leaves out the final button row.
		for (int i = 0; i < llVertical.getChildCount() - 1; i += 2) {
			textos.add(((TextView) ((ViewGroup) llVertical.getChildAt(i)).getChildAt(columna)).getText().toString());
		}
		return textos;
	}

	private <T extends View> List<T> vistas(View raiz, Class<T> tipo) {
		List<T> encontradas = new ArrayList<T>();
		// A view that matches is returned without searching its children.
		if (tipo.isInstance(raiz)) {
			encontradas.add(tipo.cast(raiz));
		} else if (raiz instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) raiz).getChildCount(); i++) {
				encontradas.addAll(vistas(((ViewGroup) raiz).getChildAt(i), tipo));
			}
		}
		return encontradas;
	}

	private void escribir(String archivo, String contenido) throws IOException {
		// MODE_PRIVATE replaces any earlier content of the file.
		OutputStreamWriter w = new OutputStreamWriter(app.openFileOutput(archivo, Context.MODE_PRIVATE));
		w.write(contenido);
		w.close();
	}

	private String leer(String archivo) throws IOException {
		BufferedReader br = new BufferedReader(new InputStreamReader(app.openFileInput(archivo)));
		StringBuilder contenido = new StringBuilder();
		for (String linea = br.readLine(); linea != null; linea = br.readLine()) {
			// Every line gets a trailing newline, so a file without one still compares equal to
			// "…\n", and an empty file gives "".
			contenido.append(linea).append('\n');
		}
		br.close();
		return contenido.toString();
	}
}
