/*
 * Holds the user, client and address ids for deleting a saved address. All three are transient, so
 * they are left out of Java serialization and default Gson output and are read through their
 * getters.
 */
package br.com.zalmetro.passenger.drivermachine.obj.json;

import br.com.zalmetro.passenger.drivermachine.obj.DefaultObj;

public class ExcluirEnderecoObj extends DefaultObj {

	private static final long serialVersionUID = -791962282054831955L;
	private transient String user_id;
	private transient String cliente_id;
	private transient String id;
	
	/**
	 * Sets all three ids at once; the no-arg constructor leaves them null until the setters run.
	 */
	public ExcluirEnderecoObj(String user_id, String cliente_id, String id) {
		this.user_id = user_id;
		this.cliente_id = cliente_id;
		this.id = id;
	}

	public ExcluirEnderecoObj() {
		super();
	}
	
	public String getUser_id() {
		return user_id;
	}

	public String getCliente_id() {
		return cliente_id;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public void setCliente_id(String cliente_id) {
		this.cliente_id = cliente_id;
	}
}
