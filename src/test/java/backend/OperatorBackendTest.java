package backend;

import static org.junit.Assert.assertEquals;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.net.URL;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class OperatorBackendTest {

    @Test
    public void computesTheEventsOfARequestedWindowFromTheSchedule() throws Exception {
        OperatorBackend backend = OperatorBackend.start(0, new File("stubs/backend"));
        try {
            long start = Instant.parse("2024-06-03T19:30:00Z").toEpochMilli();
            JsonNode answer = new ObjectMapper().readTree(new URL(backend.baseUrl()
                    + "/channels/events?start=" + start + "&duration=7200000&anchor=ch1&count=1"));

            List<String> events = new ArrayList<>();
            for (JsonNode event : answer.path("channels").path(0).path("schedule")) {
                events.add(event.path("title").asText() + " " + Instant.ofEpochMilli(event.path("startTime").asLong()));
            }
            assertEquals(List.of("Quiz Night 2024-06-03T18:00:00Z", "Evening News 2024-06-03T20:00:00Z",
                    "Late Film 2024-06-03T21:00:00Z"), events);
        } finally {
            backend.stop();
        }
    }
}
