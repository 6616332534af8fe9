/*
 * Callbacks for the three action buttons of ReviewModalFullScreenActivity.
 */
package br.com.zalmetro.passenger.drivermachine;

interface ReviewModalFullScreenAcoes {
    void pressionouBotaoAcaoColorido();
    void pressionouBotaoAcaoTransparente();
    void pressionouBotaoAcaoSublinhado();
}
