/*
 * Adds nothing to DefaultObj beyond giving it its own type.
 */
package br.com.zalmetro.passenger.drivermachine.obj.json;

import br.com.zalmetro.passenger.drivermachine.obj.DefaultObj;

public class ModeloObj extends DefaultObj {

	public ModeloObj() {
		super();
	}
}
