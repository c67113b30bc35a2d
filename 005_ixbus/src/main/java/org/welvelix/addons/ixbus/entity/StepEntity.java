/*
 * A mutable bean held by DocumentEntity as a folder's pending step.
 */
package org.welvelix.addons.ixbus.entity;

/**
 * The current step of an IXBUS folder: whom it waits for, and since when.
 */
public class StepEntity {

  private String identifiant;

  private String libelle;

  private String statut;

  /**
   * The notification job parses this as an ISO local date-time in the Paris zone. A null or
   * unparseable value means the folder is not notified.
   */
  private String dateEnAttente;

  public String getIdentifiant() {
    return identifiant;
  }

  public void setIdentifiant(String identifiant) {
    this.identifiant = identifiant;
  }

  public String getLibelle() {
    return libelle;
  }

  public void setLibelle(String libelle) {
    this.libelle = libelle;
  }

  public String getStatut() {
    return statut;
  }

  public void setStatut(String statut) {
    this.statut = statut;
  }

  public String getDateEnAttente() {
    return dateEnAttente;
  }

  public void setDateEnAttente(String dateEnAttente) {
    this.dateEnAttente = dateEnAttente;
  }
}
