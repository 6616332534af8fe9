/*
 * Keeps one in-memory copy of a client's request details (id, type, name, surname, phone, contact,
 * e-mail, address, neighbourhood) and stores it in the app's "SHARED_PREFS" preferences file under
 * keys prefixed with the class name. carregar builds the single instance from storage on its first
 * call and afterwards returns that same object, so setters change only memory until salvar writes
 * every field back. apagar blanks all fields and saves, so the stored state matches a fresh
 * install.
 */
package br.com.zalmetro.passenger.drivermachine.obj.shared;

import android.content.Context;
import android.content.SharedPreferences;

public class ClienteSolicitacaoSetupObj {
	private String id;
	private String tipo_cliente;
	private String nome_razao;
	private String sobrenome;
	private String telefone;
	private String nome_contato;
	private String email;
	private String endereco;
	private String bairro;
	
	/**
	 * Shared cached instance that is never reset, so values written to the preferences by other
	 * code after the first carregar are not read again.
	 */
	private static ClienteSolicitacaoSetupObj instance = null;

	private ClienteSolicitacaoSetupObj() {
	}

	/**
	 * Writes all nine fields through one editor and commits synchronously, so the values are on
	 * disk when the method returns; putString with a null value removes that key, which then reads
	 * back as the "" default.
	 */
	public void salvar(Context context) {
		SharedPreferences sharedPref = context.getSharedPreferences("SHARED_PREFS", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		
		editor.putString("ClienteSolicitacaoSetupObj_id", id);
		editor.putString("ClienteSolicitacaoSetupObj_tipo_cliente", tipo_cliente);
		editor.putString("ClienteSolicitacaoSetupObj_nome_razao", nome_razao);
		editor.putString("ClienteSolicitacaoSetupObj_sobrenome", sobrenome);
		editor.putString("ClienteSolicitacaoSetupObj_telefone", telefone);
		editor.putString("ClienteSolicitacaoSetupObj_nome_contato", nome_contato);
		editor.putString("ClienteSolicitacaoSetupObj_email", email);
		editor.putString("ClienteSolicitacaoSetupObj_endereco", endereco);
		editor.putString("ClienteSolicitacaoSetupObj_bairro", bairro);
		editor.commit();
	}

	public void apagar(Context context) {		
		// Uses "" rather than null so the in-memory state equals what carregar reads back from
		// missing keys.
		this.id = "";
		this.tipo_cliente = "";
		this.nome_razao = "";
		this.sobrenome = "";
		this.telefone = "";
		this.nome_contato = "";
		this.email = "";
		this.endereco = "";
		this.bairro = "";
		salvar(context);
	}
	
	public static ClienteSolicitacaoSetupObj carregar(Context context) {
		// Only the first call reads storage; later calls ignore the context and return the cached
		// object, including any unsaved edits.
		if (instance == null) {
			instance = new ClienteSolicitacaoSetupObj();

			SharedPreferences sharedPref = context.getSharedPreferences("SHARED_PREFS", Context.MODE_PRIVATE);			
			instance.id = sharedPref.getString("ClienteSolicitacaoSetupObj_id", "");
			instance.tipo_cliente = sharedPref.getString("ClienteSolicitacaoSetupObj_tipo_cliente", "");
			instance.nome_razao = sharedPref.getString("ClienteSolicitacaoSetupObj_nome_razao", "");
			instance.sobrenome = sharedPref.getString("ClienteSolicitacaoSetupObj_sobrenome", "");
			instance.telefone = sharedPref.getString("ClienteSolicitacaoSetupObj_telefone", "");
			instance.nome_contato = sharedPref.getString("ClienteSolicitacaoSetupObj_nome_contato", "");
			instance.email = sharedPref.getString("ClienteSolicitacaoSetupObj_email", "");
			instance.endereco = sharedPref.getString("ClienteSolicitacaoSetupObj_endereco", "");
			instance.bairro = sharedPref.getString("ClienteSolicitacaoSetupObj_bairro", "");
		}
		return instance;
	}
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getTipo_cliente() {
		return tipo_cliente;
	}
	public void setTipo_cliente(String tipo_cliente) {
		this.tipo_cliente = tipo_cliente;
	}
	public String getNome_razao() {
		return nome_razao;
	}
	public void setNome_razao(String nome_razao) {
		this.nome_razao = nome_razao;
	}
	public String getSobrenome() {
		return sobrenome;
	}
	public void setSobrenome(String sobrenome) {
		this.sobrenome = sobrenome;
	}
	public String getTelefone() {
		return telefone;
	}
	public void setTelefone(String telefone) {
		this.telefone = telefone;
	}
	public String getNome_contato() {
		return nome_contato;
	}
	public void setNome_contato(String nome_contato) {
		this.nome_contato = nome_contato;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public String getEndereco() {
		return endereco;
	}
	public void setEndereco(String endereco) {
		this.endereco = endereco;
	}
	public String getBairro() {
		return bairro;
	}
	public void setBairro(String bairro) {
		this.bairro = bairro;
	}
}
