/*
 * Builds a user-agent string of the form name/version (Android) from a caller-given name and a
 * fixed version.
 */
package be.jalrato.daisyonlineandroid.app.core.service;

public class UserAgent {
  private String agentName;
  private String versionName;

  public UserAgent(String agentName)
  { this.agentName = agentName;
    this.versionName = "5.11.4";
  }

  @Override
  public String toString()
  { return String.format("%s/%s (Android)", agentName, versionName);
  }
}
