package com.cisco.veop.client.appcache;

import com.cisco.veop.sf_sdk.BaseApplication;
import com.cisco.veop.sf_sdk.appserver.json.AppServer;
import com.cisco.veop.sf_sdk.log.ErrorLogger;
import com.cisco.veop.sf_sdk.log.TaskRunner;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The household's parental profiles, kept by the back end: each lets the programmes up to its
 * rating play without the PIN. Keeps the back end's last answer, so reading them never waits.
 */
public class ProfileRepository {

    /** A profile, known by its id (CHILDRENS, TEENS, YOUNG_ADULTS, OFF); its texts are the app's. */
    public static class Profile {
        private final String id;
        private final int maxRating;

        private Profile(String id, int maxRating) {
            this.id = id;
            this.maxRating = maxRating;
        }

        /** The name shown on the profile slider. */
        public String getName() {
            return text("DIC_SETTINGS_PARENTAL_CONTROLS_RATING_" + id);
        }

        /** What the profile lets play without the PIN. */
        public String getLabel() {
            return text("DIC_SETTINGS_PARENTAL_CONTROLS_DESCRIPTION_" + id);
        }

        /** The highest parental rating that plays without the PIN. */
        int getMaxRating() {
            return maxRating;
        }

        private static String text(String name) {
            final BaseApplication application = BaseApplication.getInstance();
            return LocalizedStrings.getInstance().getString(application.getResources().getIdentifier(name, "string", application.getPackageName()));
        }

        @Override
        public boolean equals(Object object) {
            return object instanceof Profile && ((Profile) object).id.equals(id);
        }

        @Override
        public int hashCode() {
            return id.hashCode();
        }
    }

    /** The outcome of a change of profile, told on the main thread. */
    public interface ProfileListener {
        void onProfileChanged(Profile current, Profile previous);

        void onProfileLoadFailed(Exception exception, Profile previous);
    }

    private static final ProfileRepository instance = new ProfileRepository();

    private volatile List<Profile> profiles = Collections.emptyList();
    private volatile Profile current = null;

    public static ProfileRepository getInstance() {
        return instance;
    }

    /** The current profile; null until the profiles are loaded. */
    public Profile getCurrent() {
        return current;
    }

    /** The profiles from the least allowed up; none until they are loaded. */
    public List<Profile> getAll() {
        return new ArrayList<Profile>(profiles);
    }

    /** Loads the profiles on the calling worker thread; when that fails, the ones loaded before stay. */
    public void load() {
        try {
            apply(AppServer.getInstance().fetchProfiles());
        } catch (IOException e) {
            ErrorLogger.logException(e);
        }
    }

    /**
     * Makes the profile the current one at the back end. This is refused while the settings lock
     * holds: only the PIN lifts it (ParentalSettings).
     */
    public void selectProfile(final Profile profile, final ProfileListener listener) {
        final Profile previous = current;
        if (ParentalSettings.getInstance().getLock(ScreenRouter.PinSource.SETTINGS).active) {
            listener.onProfileLoadFailed(new IllegalStateException("The parental settings are locked"), previous);
            return;
        }
        TaskRunner.runOnWorker(new TaskRunner.Task() {
            @Override
            public void execute() {
                try {
                    apply(AppServer.getInstance().selectProfile(profile.id));
                } catch (final IOException e) {
                    TaskRunner.post(new TaskRunner.Task() {
                        @Override
                        public void execute() {
                            listener.onProfileLoadFailed(e, previous);
                        }
                    });
                    return;
                }
                TaskRunner.post(new TaskRunner.Task() {
                    @Override
                    public void execute() {
                        listener.onProfileChanged(current, previous);
                    }
                });
            }
        });
    }

    /** Takes the back end's answer; a change of the current profile moves the playback lock to its rating. */
    private void apply(JsonNode answer) {
        final Profile previous = current;
        final List<Profile> loaded = new ArrayList<Profile>();
        Profile selected = null;
        for (final JsonNode item : answer.path("profiles")) {
            final Profile profile = new Profile(item.path("id").asText(), item.path("maxRating").asInt());
            loaded.add(profile);
            if (profile.id.equals(answer.path("current").asText())) {
                selected = profile;
            }
        }
        profiles = loaded;
        current = selected;
        if (selected == null ? previous != null : !selected.equals(previous)) {
            ParentalSettings.getInstance().setProfile(selected);
        }
    }
}
