/*
 * A serializable holder for the fields of a push message, each kept as a raw String. No field is
 * parsed or validated, so callers must convert values such as coordinates, distance and dates
 * themselves and must handle null for any field the payload left out.
 */
package br.com.zalmetro.passenger.drivermachine.obj.GCM;

import java.io.Serializable;

public class PushPayloadObj implements Serializable {

  /**
   * A fixed serialVersionUID keeps instances that were serialized earlier readable as long as the
   * fields stay compatible. Renaming or retyping a field still breaks that.
   */
  private static final long serialVersionUID = -5418400895483177023L;

  private String tipoPush;
  private String message;
  private String distanceKm;
  private String id;
  private String solicitacaoId;
  private String dateTime;
  private String tipoEvento;
  private String status;
  private String registroCorrida;
  /**
   * The coordinates are plain text, so they are not checked to be numeric.
   */
  private String latitude;
  private String longitude;
  private String ticketStatus;
  private String tipoFinalizacao;
  /**
   * Stored exactly as received. Nothing here compares it with the current time.
   */
  private String pushExpirationDate;
  private String cid;
  private String ultimoSequencial;
  private String mensagemNaoLidas;


  public String getMessage() {
    return message;
  }

  public void setMessage(final String message) {
    this.message = message;
  }

  public String getDistanceKm() {
    return distanceKm;
  }

  public void setDistanceKm(final String distanceKm) {
    this.distanceKm = distanceKm;
  }

  public String getPushExpirationDate() {
    return pushExpirationDate;
  }

  public void setPushExpirationDate(final String pushExpirationDate) {
    this.pushExpirationDate = pushExpirationDate;
  }

  public String getId() {
    return id;
  }

  public void setId(final String id) {
    this.id = id;
  }

  public String getSolicitacaoId() {
    return solicitacaoId;
  }

  public void setSolicitacaoId(final String solicitacaoId) {
    this.solicitacaoId = solicitacaoId;
  }

  public String getDateTime() {
    return dateTime;
  }

  public void setDateTime(final String dateTime) {
    this.dateTime = dateTime;
  }

  public String getTipoEvento() {
    return tipoEvento;
  }

  public void setTipoEvento(final String tipoEvento) {
    this.tipoEvento = tipoEvento;
  }

  public String getStatus() {
    return status;
  }

  public void setStatus(final String status) {
    this.status = status;
  }

  public String getRegistroCorrida() {
    return registroCorrida;
  }

  public void setRegistroCorrida(final String registroCorrida) {
    this.registroCorrida = registroCorrida;
  }

  public String getLatitude() {
    return latitude;
  }

  public void setLatitude(final String lattitude) {
    this.latitude = lattitude;
  }

  public String getLongitude() {
    return longitude;
  }

  public void setLongitude(final String longitude) {
    this.longitude = longitude;
  }

  public String getTicketStatus() {
    return ticketStatus;
  }

  public void setTicketStatus(final String ticketStatus) {
    this.ticketStatus = ticketStatus;
  }

  public String getTipoFinalizacao() {
    return tipoFinalizacao;
  }

  public void setTipoFinalizacao(final String tipoFinalizacao) {
    this.tipoFinalizacao = tipoFinalizacao;
  }

  /**
   * The getter is named getPushType but reads tipoPush, the same field that setTipoPush writes.
   */
  public String getPushType() {
    return tipoPush;
  }

  public void setTipoPush(final String tipoPush) {
    this.tipoPush = tipoPush;
  }

  public String getCid() {
    return cid;
  }

  public void setCid(final String cid) {
    this.cid = cid;
  }

  public void setUltimoSequencial(final String ultimoSequencial) {
    this.ultimoSequencial = ultimoSequencial;
   }

  public String getUltimoSequencial() {
    return ultimoSequencial;
  }

  public void setMensagemNaoLidas(final String mensagemNaoLidas) {
    this.mensagemNaoLidas = mensagemNaoLidas;
  }

  public String getMensagemNaoLidas() {
    return mensagemNaoLidas;
  }
}
