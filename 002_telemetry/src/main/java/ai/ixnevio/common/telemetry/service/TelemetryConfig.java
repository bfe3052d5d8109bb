/*
 * An immutable settings object assembled by a mutable Builder. The builder collects each value
 * through chained setters, and build copies them into final fields that code in the same package
 * reads directly. Nothing is checked or defaulted here, so an unset string or proxy stays null and
 * an unset flag stays false.
 */
package ai.ixnevio.common.telemetry.service;

import ai.ixnevio.common.http.ProxySettings;

/**
 * Settings given to TelemetryService.init, built with builder().
 */
public final class TelemetryConfig {

  /**
   * These fields are package-private with no getters. Each holds exactly what the builder had when
   * build was called.
   */
  final String path;
  final String telemetryHost;
  final String telemetryHostProtocol;
  final String publishMessageEndpointPath;
  final ProxySettings proxySettings;
  final String pluginVersion;
  /**
   * Both flags are false unless enableLogs or enableMetrics was called with true on the builder.
   */
  final boolean enableLogs;
  final boolean enableMetrics;

  /**
   * The builder's values are copied once, so later builder calls don't affect a config already
   * built, and one builder can produce several configs with different values.
   */
  private TelemetryConfig(Builder builder) {
    this.path = builder.path;
    this.telemetryHost = builder.telemetryHost;
    this.telemetryHostProtocol = builder.telemetryHostProtocol;
    this.publishMessageEndpointPath = builder.publishMessageEndpointPath;
    this.proxySettings = builder.proxySettings;
    this.pluginVersion = builder.pluginVersion;
    this.enableLogs = builder.enableLogs;
    this.enableMetrics = builder.enableMetrics;
  }

  public static Builder builder() {
    return new Builder();
  }

  public static final class Builder {

    private String path;
    private String telemetryHost;
    private String telemetryHostProtocol;
    private String publishMessageEndpointPath;
    private ProxySettings proxySettings;
    private String pluginVersion;
    private boolean enableLogs;
    private boolean enableMetrics;

    public Builder path(String path) {
      this.path = path;
      return this;
    }

    public Builder telemetryHost(String telemetryHost) {
      this.telemetryHost = telemetryHost;
      return this;
    }

    public Builder telemetryHostProtocol(String telemetryHostProtocol) {
      this.telemetryHostProtocol = telemetryHostProtocol;
      return this;
    }

    public Builder publishMessageEndpointPath(String publishMessageEndpointPath) {
      this.publishMessageEndpointPath = publishMessageEndpointPath;
      return this;
    }

    public Builder proxySettings(ProxySettings proxySettings) {
      this.proxySettings = proxySettings;
      return this;
    }

    public Builder pluginVersion(String pluginVersion) {
      this.pluginVersion = pluginVersion;
      return this;
    }

    public Builder enableLogs(boolean enableLogs) {
      this.enableLogs = enableLogs;
      return this;
    }

    public Builder enableMetrics(boolean enableMetrics) {
      this.enableMetrics = enableMetrics;
      return this;
    }

    /**
     * Each call returns a new config, even if the builder is unchanged.
     */
    public TelemetryConfig build() {
      return new TelemetryConfig(this);
    }
  }
}
