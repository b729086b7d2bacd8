/*
 * Stand-in for the Google Mobile Ads SDK's initialization status, handed to the completion
 * listener; MainActivity reads nothing from it.
 */
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
