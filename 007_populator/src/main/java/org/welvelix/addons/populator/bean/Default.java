/*
 * Plain bean of four String properties, each preset to a fixed default and read or replaced
 * through an unchecked getter and setter, so null or empty values pass straight through.
 */
package org.welvelix.addons.populator.bean;

public class Default {
  String mary = "mary" ;
  String james = "james" ;
  String robert = "robert" ;
  String user = "benjamin" ;
  
  public String getMary() {
    return mary;
  }
  public void setMary(String mary) {
    this.mary = mary;
  }
  public String getJames() {
    return james;
  }
  public void setJames(String james) {
    this.james = james;
  }
  public String getRobert() {
    return robert;
  }
  public void setRobert(String robert) {
    this.robert = robert;
  }
  public String getUser() {
    return user;
  }
  public void setUser(String user) {
    this.user = user;
  }
  
}
