/*
 * A chat message with public fields: its date is shown as text or parsed into a Date, and messages
 * sort in descending order of sq.
 */
package br.com.zalmetro.passenger.drivermachine.obj.json;

import br.com.zalmetro.passenger.drivermachine.util.Util;

import java.util.Date;

public class MensagemJson implements Comparable<MensagemJson> {

    public String sq;
    public String tx;
    public String au;
    public String tu;
    public String dt;
    //O campo eu identifica se é do usuário app
    public boolean eu;

    public String getDataStr() {
        return (Util.getDataExtenso(dt));
    }

    /**
     * Parses dt through Util.getDateFromString with the fixed pattern given here.
     */
    public Date getData() {
        return (Util.getDateFromString(dt, "yyyy-MM-dd HH:mm:SS"));
    }

    @Override
    public int compareTo(MensagemJson mensagemJson) {
        // Compares sq as text and negates the result, so "b" sorts before "a". Both sq values must
        // be non-null, or this throws NullPointerException.
        return sq.compareTo(mensagemJson.sq)*-1;
    }
}
