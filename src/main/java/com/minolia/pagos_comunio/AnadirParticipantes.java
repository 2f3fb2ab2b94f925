/*
 * Collects participant names and saves them to the app-private file participantes.txt, one name
 * per line. First the user enters a count and triggers validarNumeroParticipantes, which builds
 * that many name fields and records them in allEts. Then guardar refuses to write while any field
 * is blank; otherwise it appends the names, or creates the file if it is absent, and closes the
 * screen. allEts is the state these two steps share.
 */
package com.minolia.pagos_comunio;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Iterator;
import java.util.LinkedList;

public class AnadirParticipantes extends Activity {

	private LinearLayout llAnadir;
	private EditText etNumeroParticipantes;
    /**
     * Name fields in display order; guardar writes them in this same order, so the file keeps the
     * order shown on screen.
     */
    private LinkedList<EditText> allEts=new LinkedList<EditText>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_anadir_participantes);
		this.llAnadir=findViewById(R.id.llAnadir);
		this.etNumeroParticipantes=findViewById(R.id.etNumeroParticipantes);
	}
	
	
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.anadir_participantes, menu);
		return true;
	}
	
	
	/**
	 * The settings item is consumed and does nothing else; any other item falls through to the
	 * default handling.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		int id = item.getItemId();
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	public void validarNumeroParticipantes(View v){
		// Rows added by earlier calls are removed; only those of the latest call are checked and saved.
		this.allEts=new LinkedList<EditText>();
		this.llAnadir.removeAllViews();
		if(this.etNumeroParticipantes.getText().toString().equals("")==true){
			Toast.makeText(AnadirParticipantes.this, "Introduzca un numero",
					Toast.LENGTH_SHORT).show();
		}
		else{
			// A count of 0 or less skips the loop and leaves allEts empty; guardar then passes its
			// blank check and finishes without writing any name.
			int n=Integer.parseInt(this.etNumeroParticipantes.getText().toString());
			for(int i=0;i<n;i++){
				TextView tvTitulo=new TextView(this);
				tvTitulo.setText("Nombre del participante :");
				EditText etNombre=new EditText(this);
				this.allEts.addLast(etNombre);
				this.llAnadir.addView(tvTitulo);
				this.llAnadir.addView(etNombre);
			}
		}
	}
	
	/**
	 * Exact, case-sensitive match over the names given; an empty array returns false.
	 */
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

	public boolean algunEtVacio(){
		//Metodo que devuelve si hay algun et vacio
		boolean encontrado=false;
		Iterator<EditText> iter=this.allEts.iterator();
		while(iter.hasNext()){
			EditText et=iter.next();
			if(et.getText().toString().equals("")==true){
				encontrado=true;
				break;
			}
		}
		return encontrado;
	}

	public void guardar(View v){
		// One blank field blocks the whole save, so no partial list of names reaches the file.
		if(algunEtVacio()==true){
			Toast.makeText(AnadirParticipantes.this, "Complete todos los cuadros de texto",
					Toast.LENGTH_LONG).show();
		}
		else{
			String[] archivos  = fileList();
			try{
				OutputStreamWriter archivo;
				// MODE_APPEND keeps the names saved earlier, so each save adds to the list instead
				// of replacing it; a file with 3 names plus 2 new fields ends with 5 lines.
				if(existe(archivos,"participantes.txt")==true){
					archivo = new OutputStreamWriter
							(openFileOutput("participantes.txt", Context.MODE_APPEND));}
				else{
					archivo = new OutputStreamWriter
							(openFileOutput("participantes.txt", Context.MODE_PRIVATE));
				}
				Iterator<EditText> iter=this.allEts.iterator();
				while(iter.hasNext()){
					EditText et=iter.next();
					String participante=et.getText().toString();
					archivo.write(participante);
					archivo.write("\n");
				}
				archivo.flush();
				archivo.close();
			}
			catch(IOException e){
				System.out.println(e.getMessage());
				Toast.makeText(AnadirParticipantes.this,"No se han podido guardar los participantes", Toast.LENGTH_LONG).show();
				// Returning here skips the success message and finish, so the screen stays open
				// for another try.
				return;
			}
			Toast.makeText(AnadirParticipantes.this,"Participantes añadidos", Toast.LENGTH_SHORT).show();
			finish();
		}
	}
}
