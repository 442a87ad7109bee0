/*
 * Feature flags for CMInteractor.isFeatureSupported; it declares no constants, so no feature can
 * be passed.
 */
package com.mathworks.cmlink.api;

public enum InteractorSupportedFeature {
}
