/*
 * Callback contract with one method per incoming message kind, each given its payload as a String;
 * NewIMService implements it and sets itself as a NewImAPIClient delegate.
 */
package com.alvolio.pos.services.newim;

public interface INewImAPIClientDelegate {

 void onDeviceConfigurationRequest(String data);
 void OnDeviceUpdateRequest(String data);
 void onUserAssignmentRequest(String data);
 void onShiftRequest(String data);
 void onJobConfirmation(String data);
 void onShiftLogoutRequest(String data);
 void onTripRequest(String data);
 void onFineRequest(String data);
 void onSuspensionRequestReceive(String data);
 void onSuspensionReleaseReceive(String data);
 void onSuspensionAlertReceive(String data);
 void onCancelCall(String data);
 void onCardVerificationResponseReceive(String data);
 void onBiddingReceive(String data);
 void onUpdateConfigurationNode(String data);

}
