// Stand-in for the Sigmob ad SDK's GDPR consent values.
package com.sigmob.windad;

public enum WindConsentStatus {
    ACCEPT,
    DENIED
}
