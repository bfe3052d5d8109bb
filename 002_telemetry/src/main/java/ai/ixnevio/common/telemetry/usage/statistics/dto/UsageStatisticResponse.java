package ai.ixnevio.common.telemetry.usage.statistics.dto;

/**
 * The backend's answer about one user's use of the plugin, read by Gson.
 */
public class UsageStatisticResponse {

  private long sourceFilesTested;
  private long testCasesGenerated;
  private long testLinesAdded;

  public long getSourceFilesTested() {
    return sourceFilesTested;
  }

  public long getTestCasesGenerated() {
    return testCasesGenerated;
  }

  public long getTestLinesAdded() {
    return testLinesAdded;
  }
}
