package com.pellano.ReactNativePjSip.dto;

import java.io.Serializable;

/**
 * Settings of the SIP service itself. The app sets none, so the service keeps its defaults.
 */
public class ServiceConfigurationDTO implements Serializable {
}
