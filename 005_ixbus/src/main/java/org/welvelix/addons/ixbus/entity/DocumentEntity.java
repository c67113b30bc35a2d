/*
 * A plain mutable bean with a getter and a setter per field. The connector fills and sorts lists
 * of it, the REST service returns them as JSON, and the notification job reads its step, name, id
 * and target URL.
 */
package org.welvelix.addons.ixbus.entity;

/**
 * An IXBUS folder as the add-on shows it: the target URL links to its page in the parapheur.
 */
public class DocumentEntity {

  private String id;

  /**
   * Notifications name the folder by this, or by id when it is null.
   */
  private String name;

  private String action;

  /**
   * getUserFolders overwrites this on every folder with the server's follow-up page. The job sends
   * it as the notification link.
   */
  private String targetUrl;

  /**
   * MOST_RECENT_FIRST compares this as text, with null last. The order is chronological only when
   * all dates share one sortable format.
   */
  private String creationDate;

  private String status;

  private String dueDate;

  private String referentFirstName;

  private String referentLastName;

  private String nature;

  /**
   * A folder is notified only when this step has a readable date after the last execution.
   */
  private StepEntity stepEnAttente;

  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getAction() {
    return action;
  }

  public void setAction(String action) {
    this.action = action;
  }

  public String getTargetUrl() {
    return targetUrl;
  }

  public void setTargetUrl(String targetUrl) {
    this.targetUrl = targetUrl;
  }

  public String getCreationDate() {
    return creationDate;
  }

  public void setCreationDate(String creationDate) {
    this.creationDate = creationDate;
  }

  public String getStatus() {
    return status;
  }

  public void setStatus(String status) {
    this.status = status;
  }

  public String getDueDate() {
    return dueDate;
  }

  public void setDueDate(String dueDate) {
    this.dueDate = dueDate;
  }

  public String getReferentFirstName() {
    return referentFirstName;
  }

  public void setReferentFirstName(String referentFirstName) {
    this.referentFirstName = referentFirstName;
  }

  public String getReferentLastName() {
    return referentLastName;
  }

  public void setReferentLastName(String referentLastName) {
    this.referentLastName = referentLastName;
  }

  public String getNature() {
    return nature;
  }

  public void setNature(String nature) {
    this.nature = nature;
  }

  public StepEntity getStepEnAttente() {
    return stepEnAttente;
  }

  public void setStepEnAttente(StepEntity stepEnAttente) {
    this.stepEnAttente = stepEnAttente;
  }
}
