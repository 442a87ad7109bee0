/*
 * Declares the lifecycle shared by adapters and repositories: feature queries, wiring of
 * terminator, progress indicator and status listener, readiness, name and version strings, and
 * connect and disconnect.
 */
package com.mathworks.cmlink.api;

public interface CMInteractor {
    boolean isFeatureSupported(InteractorSupportedFeature feature);

    void setTerminator(Terminator terminator);

    void registerProgressIndicator(ProgressIndicator progressIndicator);

    void registerStatusListener(StatusListener listener);

    boolean isReady();

    String getVersion();

    String getSystemName();

    String getShortSystemName();

    String getSystemVersion();

    void connect() throws ConfigurationManagementException;

    void disconnect() throws ConfigurationManagementException;
}
