/*
 * Adds a device-state request header and tracks a resume position from playback events. The header
 * is built only for streaming-session create and keep-alive requests, and only once a home base
 * has been found. Playback events reach updateResumePosition through a listener that is attached
 * by register() and detached by unregister().
 */
package com.cisco.veop.sf_sdk.client;

import com.cisco.veop.sf_sdk.appserver.json.ProximityMonitor;
import com.cisco.veop.sf_sdk.appserver.json.RequestHeaderProvider;
import com.cisco.veop.sf_sdk.core.EventBus;
import com.cisco.veop.sf_sdk.log.JsonMapper;
import com.cisco.veop.sf_sdk.log.ErrorLogger;
import com.cisco.veop.sf_sdk.player.PlaybackDescriptor;
import com.cisco.veop.sf_sdk.player.Playback;
import com.fasterxml.jackson.core.JsonGenerator;

import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

public class DeviceStateHeaderProvider extends RequestHeaderProvider {

  private static final String DEVICE_STATE_HEADER = "x-cisco-device-state";
  private static final long RESUME_THRESHOLD_MS = 5 * 60 * 1000;

  /**
   * One listener instance is kept so that unregister() removes the same object that register()
   * added.
   */
  private final EventBus.Listener listener = new EventBus.EventBusListener() {
    @Override
    public void onEvent(final EventBus eventBus, final PlaybackDescriptor playbackDescriptor) {
      updateResumePosition(eventBus, playbackDescriptor);
    }
  };

  public void register() {
    EventBus.getInstance().addListener(listener);
  }

  public void unregister() {
    EventBus.getInstance().removeListener(listener);
  }

  @Override
  protected Map<String, String> buildHeaders(final RequestType requestType, final Map<String, String> headers) {

    // For any other request type, the base result is returned unchanged, even if it is null.
    Map<String, String> customHeaders = super.buildHeaders(requestType, headers);

    switch (requestType) {

      case CREATE_STREAMING_SESSION_OBJECT:
      case KEEP_ALIVE_STREAMING_SESSION_OBJECT:

        final ProximityMonitor proximityMonitor = ProximityMonitor.getInstance();

        // If there is no monitor or no home base, nothing is added.
        if ((proximityMonitor != null) && (proximityMonitor.isHomeBaseFound())) {

          // The base provider may return null, so a map is created here before the header is put
          // into it.
          if (customHeaders == null) {
            customHeaders = new HashMap<String, String>();
          }
          try {
            final StringWriter s = new StringWriter();
            final JsonGenerator g = JsonMapper.getObjectMapper().createGenerator(s);
            g.writeStartObject();
            // The flag is written as a JSON string, not a boolean, so the header reads
            // {"inHomeNetwork":"true"} or {"inHomeNetwork":"false"}.
            g.writeStringField("inHomeNetwork", String.valueOf(proximityMonitor.isProximityValid()));
            g.writeEndObject();
            g.flush();
            g.close();

            customHeaders.put(DEVICE_STATE_HEADER, s.toString());

          } catch (final Exception exception) {
            // If JSON writing fails, the header is left out and the request still goes ahead with
            // the map as it stands.
            ErrorLogger.logException(exception);
          }
        }
        break;
    }

    return customHeaders;
  }

  // Keeps the position (in seconds) only when more than the threshold remains to be played.
  private void updateResumePosition(final EventBus eventBus, final PlaybackDescriptor playbackDescriptor) {
    final Playback.Type playbackType = eventBus.getType();
    // Events of any other playback type leave resumePosition untouched.
    if (playbackType == Playback.Type.VOD || playbackType == Playback.Type.PVR) {
      final long remainingMillis = playbackDescriptor.getDuration() - playbackDescriptor.getPosition();
      // Example: duration 3,600,000 and position 3,400,000 leave 200,000, which is under 300,000,
      // so the value is 0. At position 1,000,000 the remaining 2,600,000 is over the threshold, so
      // the value is 1000.
      resumePosition = remainingMillis > RESUME_THRESHOLD_MS ? playbackDescriptor.getPosition() / 1000 : 0;
    }
  }
}
