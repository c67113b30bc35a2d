package org.welvelix.services.cache;

/**
 * Stand-in for the configuration of a cache: its name, size, live time in seconds and
 * implementation class. The one named "default" serves the caches that have none of their own.
 */
public class ExoCacheConfig {

  private String name;

  private int maxSize;

  private long liveTime;

  private String implementation;

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public int getMaxSize() {
    return maxSize;
  }

  public void setMaxSize(int maxSize) {
    this.maxSize = maxSize;
  }

  public long getLiveTime() {
    return liveTime;
  }

  public void setLiveTime(long liveTime) {
    this.liveTime = liveTime;
  }

  public String getImplementation() {
    return implementation;
  }

  public void setImplementation(String implementation) {
    this.implementation = implementation;
  }
}
