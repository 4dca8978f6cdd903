/*
 * Stand-in for the radio library's listener: the callbacks a RadioManager gives its listeners.
 */
package co.mobiwise.library.radio;

public interface RadioListener {

    void onRadioLoading();

    void onRadioConnected();

    void onRadioStarted();

    void onRadioStopped();

    void onMetaDataReceived(String key, String value);

    void onError();

    void onAudioSessionId(int audioSessionId);
}
