/*
 * Lets the user pick participants to remove, then rewrites two app-private files to match.
 * onCreate reads participantes.txt and cantidades.txt into lists and builds one row per name. Each
 * row has a CheckBox stored in allCb in the same order as participantes, and a select-all box
 * copies its own state to every row box. eliminar writes back the unchecked names and cuts as many
 * trailing lines from cantidades.txt as there are checked boxes, then closes the screen. A missing
 * file leaves its list empty.
 */
package com.minolia.pagos_comunio;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Iterator;
import java.util.LinkedList;

public class EliminarParticipantes extends Activity {

	private LinearLayout llEliminar;
    /**
     * Row checkboxes only, index-aligned with participantes; the select-all box is kept apart, so
     * it is never counted or mapped to a name.
     */
    private LinkedList<CheckBox> allCb=new LinkedList<CheckBox>();
    private LinkedList<String> participantes=new LinkedList<String>();
    private LinkedList<String> cantidades=new LinkedList<String>();
    private CheckBox cbSeleccionarTodos;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		//Inicializacion de variables
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_eliminar_participantes);
		this.llEliminar=findViewById(R.id.llEliminar);
		// Created before the layout is built because the listener and anadirPrimeraLinea both use
		// this same instance.
		this.cbSeleccionarTodos=new CheckBox(this);
		this.cbSeleccionarTodos.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Reads the state after the click has toggled it and copies it to every row box.
				boolean checked=cbSeleccionarTodos.isChecked();
				Iterator<CheckBox> iter=allCb.iterator();
				while(iter.hasNext()){
					iter.next().setChecked(checked);
				}
			}

		});
		// Both files are read before rellenarLayout, which draws its rows from participantes.
		leerArchivoParticipantes();
		leerArchivoCantidades();
		rellenarLayout();

	}

	public void rellenarLayout(){
		//Metodo que llama a los otros para crear el layout de manera completa
		anadirTvExplicacion();
		anadirLineasCheckBoxes();
	}

	public void anadirTvExplicacion(){
		//Metodo que añade el mensaje inicial para guiar al usuario
		TextView tvExplicacion=new TextView(this);
		tvExplicacion.setText("Seleccione los participantes a eliminar");
		this.llEliminar.addView(tvExplicacion);
	}

	public void anadirPrimeraLinea(){
		//Metodo que dibuja el CheckBox Seleccionar todos
		LinearLayout llh=new LinearLayout(this);
		llh.setOrientation(LinearLayout.HORIZONTAL);
		TextView tvSeleccionarTodos=new TextView(this);
		tvSeleccionarTodos.setText("Seleccionar todos");
		llh.addView(this.cbSeleccionarTodos);
		llh.addView(tvSeleccionarTodos);
		this.llEliminar.addView(llh);

	}

	/**
	 * One row per stored line, in file order, so row i matches participantes index i.
	 */
	public void anadirLineasCheckBoxes(){
		//Metodo que crea el checkBox Seleccionar todos y todos los demás
		anadirPrimeraLinea();
		Iterator<String> iter=this.participantes.iterator();
		while(iter.hasNext()){
			LinearLayout llh=new LinearLayout(this);
			dibujarLinea(llh,iter.next());
		}
	}


	public void dibujarLinea(LinearLayout ll, String nombre){
		//Metodo que dibuja la linea con el CheckBox y el nombre de un participante
		ll.setOrientation(LinearLayout.HORIZONTAL);
		CheckBox cb=new CheckBox(this);
		this.allCb.addLast(cb);
		TextView tv=new TextView(this);
		tv.setText(nombre);
		ll.addView(cb);
		ll.addView(tv);
		this.llEliminar.addView(ll);
	}

	/**
	 * If the file is missing, participantes stays empty and only the select-all row is drawn; a
	 * read error keeps the lines read so far.
	 */
	public void leerArchivoParticipantes(){
		String[] archivos=fileList();
		boolean existe=existe(archivos,"participantes.txt");
		try{
			if(existe==true){
				InputStreamReader archivo=new InputStreamReader(openFileInput("participantes.txt"));
				BufferedReader br=new BufferedReader(archivo);
				String linea=br.readLine();
				while(linea!=null){
					this.participantes.addLast(linea);
					linea=br.readLine();
				}
				br.close();
				archivo.close();
			}

		}
		catch(IOException e){
			System.out.println(e.getMessage());
		}
	}


	/**
	 * The lines are kept as raw strings and are only copied back, never parsed.
	 */
	public void leerArchivoCantidades(){
		String[] archivos=fileList();
		boolean existe=existe(archivos,"cantidades.txt");
		try{
			if(existe==true){
				InputStreamReader archivo=new InputStreamReader(openFileInput("cantidades.txt"));
				BufferedReader br=new BufferedReader(archivo);
				String linea=br.readLine();
				while(linea!=null){
					this.cantidades.addLast(linea);
					linea=br.readLine();
				}
				br.close();
				archivo.close();
			}

		}
		catch(IOException e){
			System.out.println(e.getMessage());
		}
	}



	private boolean existe(String[] archivos, String buscado) {
		//Metodo que devuelve si el nombre de un archivo (buscado) ya ha sido utilizado
		boolean encontrado=false;
		for(int i=0;i<archivos.length;i++){
			if(archivos[i].equals(buscado)){
				encontrado=true;
				break;
			}
		}
		return encontrado;
	}



	/**
	 * A running index i maps each box to the name at the same position; boxes [checked, unchecked,
	 * unchecked] over names A, B, C keep B and C.
	 */
	public LinkedList<String> obtenerNombresAConservar(){
		LinkedList<String> nombresAConservar=new LinkedList<String>();
		Iterator<CheckBox> iter=allCb.iterator();
		int i=0;
		while(iter.hasNext()){
			CheckBox cb=iter.next();
			if(cb.isChecked()==false){
				nombresAConservar.addLast(this.participantes.get(i));
			}
			i+=1;
		}
		return nombresAConservar;
	}



	/**
	 * MODE_PRIVATE overwrites the file, so it ends up holding only the names passed in; an empty
	 * list leaves an empty file.
	 */
	public void crearArchivoConNombres(LinkedList<String> nombres){
		try{
			OutputStreamWriter archivo=new OutputStreamWriter
					(openFileOutput("participantes.txt", Context.MODE_PRIVATE));
			Iterator<String> iter=nombres.iterator();
			while(iter.hasNext()){
				String nombre=iter.next();
				archivo.write(nombre);
				archivo.write("\n");
			}
			archivo.flush();
			archivo.close();
		}
		catch(IOException e){
			System.out.println(e.getMessage());
		}
	}



	public int numeroCheckBoxSeleccionados(){
		Iterator<CheckBox> iter=this.allCb.iterator();
		int n=0;
		while(iter.hasNext()){
			CheckBox cb=iter.next();
			if(cb.isChecked()==true){
				n+=1;
			}
		}
		return n;
	}

	public void crearNuevoArchivoCantidades(){
		//Se reescribe el archivo de cantidades quitando tantas lineas finales
		//como participantes se han eliminado
		try{
			OutputStreamWriter archivo=new OutputStreamWriter
					(openFileOutput("cantidades.txt", Context.MODE_PRIVATE));
			int size=this.cantidades.size();
			int n=numeroCheckBoxSeleccionados();
			for(int i=0;i<size-n;i++){
				String cantidad=this.cantidades.get(i);
				archivo.write(cantidad);
				archivo.write("\n");
			}
			archivo.flush();
			archivo.close();
		}
		catch(IOException e){
			System.out.println(e.getMessage());
		}
	}

	/**
	 * Both files are rewritten even when no box is checked, and in that case their content stays
	 * the same.
	 */
	public void eliminar(View v){
		LinkedList<String> nombresAConservar=obtenerNombresAConservar();
		crearArchivoConNombres(nombresAConservar);
		crearNuevoArchivoCantidades();
		Toast.makeText(EliminarParticipantes.this,"Participantes eliminados", Toast.LENGTH_SHORT).show();
		finish();
	}



}
