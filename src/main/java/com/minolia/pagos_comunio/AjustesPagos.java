package com.minolia.pagos_comunio;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Iterator;
import java.util.LinkedList;

public class AjustesPagos extends Activity {

	private int width;
	private LinkedList<EditText> etsCantidades=new LinkedList<EditText>();
    private LinearLayout llAjustes;
    private LinkedList<String> cantidades=new LinkedList<String>();
    private boolean archivoCantidadesExiste=false;
    private static final String SP_NAME="mySharedPrefs";
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		//Inicializacion de variables
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ajustes_pagos);
		llAjustes=findViewById(R.id.llAjustes);
		final float scale = this.getResources().getDisplayMetrics().density;
		// Converts 100 dp to pixels for the input field width, rounding to nearest; at density 2.0
		// this gives (int)(200 + 0.5) = 200 px.
		this.width = (int) (100 * scale + 0.5f);
		leerArchivo();
		rellenarLayout();
	}
	
	public void rellenarPagoPorPuntos(){
		//Metodo que permite añadir el TextView "Pago por puntos"
		//y los dos campos del pago por puntos
		etsCantidades=new LinkedList<EditText>();
		TextView tvPagoPorPuntos = new TextView(this);
		tvPagoPorPuntos.setText("Pago por puntos :");
		tvPagoPorPuntos.setTypeface(null, Typeface.BOLD);
		LinearLayout llh=new LinearLayout(this);
		llh.setOrientation(LinearLayout.HORIZONTAL);
		EditText etPagoPorPuntos=new EditText(this);
		etPagoPorPuntos.setWidth(this.width);
		etPagoPorPuntos.setInputType(InputType.TYPE_CLASS_NUMBER);
		this.etsCantidades.addLast(etPagoPorPuntos);
		TextView tvEt=new TextView(this);
		tvEt.setText("€/punto");
		llh.addView(etPagoPorPuntos);
		llh.addView(tvEt);
		this.llAjustes.addView(tvPagoPorPuntos);
		this.llAjustes.addView(llh);
	}
	
	@SuppressWarnings("deprecation")
	public void rellenarPagoPorPosicion(){
		//Metodo que permite añadir el TextView "Pago por posicion" y los campos
		//correspondientes a cada posicion
		TextView tvPagoPorPosicion=new TextView(this);
		tvPagoPorPosicion.setText("Pago por posicion :");
		tvPagoPorPosicion.setTypeface(null, Typeface.BOLD);
		this.llAjustes.addView(tvPagoPorPosicion);
		SharedPreferences sp=getApplicationContext().getSharedPreferences(SP_NAME,
				Context.MODE_PRIVATE);
		// The number of position rows comes from the shared preferences; with no stored value it
		// is 0 and only the per-point field is shown.
		int numeroParticipantes=sp.getInt("numeroParticipantes", 0);
		for(int i=0;i<numeroParticipantes;i++){
			LinearLayout llh=new LinearLayout(this);
			llh.setOrientation(LinearLayout.HORIZONTAL);
			TextView tvPosicion=new TextView(this);
			tvPosicion.setText(String.valueOf(i+1)+"°. ");
			EditText etCantidad=new EditText(this);
			etCantidad.setWidth(this.width);
			etCantidad.setInputType(InputType.TYPE_CLASS_NUMBER);
			this.etsCantidades.addLast(etCantidad);
			TextView tvUnidad=new TextView(this);
			tvUnidad.setText("€");
			llh.addView(tvPosicion);
			llh.addView(etCantidad);
			llh.addView(tvUnidad);
			this.llAjustes.addView(llh);
		}
		
	}
	
	public void rellenarEts(){
		//En caso de que exista el archivo, se muestran las cantidades guardadas
		//en los campos de texto
		if(this.archivoCantidadesExiste){
			Iterator<String> iterString=cantidades.iterator();
			Iterator<EditText> iterEt=this.etsCantidades.iterator();
			// Line i of the file fills field i and stops at the shorter list. Extra saved lines
			// are ignored and extra fields stay empty.
			while(iterString.hasNext() && iterEt.hasNext()){
				EditText et=iterEt.next();
				String str =iterString.next();
				et.setText(str);
			}
		}
	}
	
	public void rellenarLayout(){
		//Metodo que llama a los otros metodos para formar el layout completo
		rellenarPagoPorPuntos();
		rellenarPagoPorPosicion();
		// Must run last, once every field exists in etsCantidades.
		rellenarEts();
	}
	

	private void leerArchivo(){
		//Metodo que lee el archivo en el que se guardan las cantidades
		this.cantidades=new LinkedList<String>();
		String[]archivos=fileList();
		// If the file is missing, cantidades stays empty and the flag stays false, so the fields
		// start empty.
		if(existe(archivos, "cantidades.txt")==true){
    		this.archivoCantidadesExiste=true;
    		try{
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
    		catch(IOException e){
    			System.out.println(e.getMessage());
    		}
    	}
	}
	
	public static boolean existe(String[] archivos, String buscado) {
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
	
	public boolean algunEtVacio(){
		//Metodo que devuelve si hay algun Et vacio
		boolean encontrado=false;
		Iterator<EditText> iter=this.etsCantidades.iterator();
		while(iter.hasNext()){
			EditText et=iter.next();
			// Only an exactly empty text counts as empty.
			if(et.getText().toString().equals("")==true){
				encontrado=true;
				break;
			}
		}
		return encontrado;
	}
	
	public void guardar(View v){
		//Metodo que guarda en el archivo las cantidades introducidas como pago por defecto
		if(algunEtVacio()==true){
			Toast.makeText(AjustesPagos.this, "Complete todos los cuadros de texto",
					Toast.LENGTH_SHORT).show();
		}
		else{
			try{
				// Overwrites the file with one line per field, in etsCantidades order: the
				// per-point amount first, then positions 1 to n.
				OutputStreamWriter archivo=new OutputStreamWriter
						(openFileOutput("cantidades.txt", Context.MODE_PRIVATE));
				Iterator<EditText> iter=this.etsCantidades.iterator();
				while(iter.hasNext()){
					EditText et=iter.next();
					String cantidad=et.getText().toString();
					archivo.write(cantidad);
					archivo.write("\n");
				}
				archivo.flush();
				archivo.close();
			}
			catch(IOException e){
				System.out.println(e.getMessage());
				Toast.makeText(AjustesPagos.this,"No se han podido guardar las cantidades", Toast.LENGTH_LONG).show();
				return;
			}
			Toast.makeText(AjustesPagos.this,"Cantidades actualizadas", Toast.LENGTH_SHORT).show();
			finish();
		}
	}
	
}
